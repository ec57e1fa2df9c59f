/*
 * Shows a warning dialog that also lets the user enter the WAN FQDN, bound to
 * "system.ipConfig.wanIpFQDN" in the given form model. Finish simply closes the dialog, while
 * cancel reverts that value model before closing.
 */
package com.welvotor.ui.view.voipconfiguration;

import com.welvotor.ui.dialog.GenericWarningDialog;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixFormHelper;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.form.binding.BindingFactory;
import org.springframework.richclient.form.binding.BindingFactoryProvider;

public class NoFQDNDialog extends GenericWarningDialog {

  private BindingFactory bindingFactory;
  
  public NoFQDNDialog(FormModel formModel) {
    super("FQDN_ERROR_TEXT", 350);
    // The binding factory is obtained for the caller's form model, so the text field edits that
    // model directly.
    BindingFactoryProvider factoryProvider = (BindingFactoryProvider)getService(BindingFactoryProvider.class);
    this.bindingFactory = factoryProvider.getBindingFactory(formModel);
  }
  
  @Override
  protected JComponent createDialogContentPane() {
    MiGLayoutFormBuilder fb = new MiGLayoutFormBuilder(bindingFactory, "gapy 10");
    // The standard warning content is nested with zero insets, and the FQDN entry is added below
    // it.
    fb.add(super.createDialogContentPane("ins 0"));    
    fb.row("20");
    
    fb.add(FormHelper.createHTMLLabel(getMessage("FQDN_ERROR_TEXT_ENTRY"), getMessageWidth()));
    fb.row("20");
    
    fb.add(getComponentFactory().createLabel("FQDN_LABEL"));
    fb.row();
    fb.addSingle("system.ipConfig.wanIpFQDN", "growx");

    return fb.getForm();
  }

  @Override
  protected Object[] getCommandGroupMembers() {
    // Only the finish and cancel buttons are offered.
    return new AbstractCommand[] { getFinishCommand(), getCancelCommand() };
  }

  @Override
  protected boolean onFinish() {
    // There is nothing extra to save: the field is bound straight to the form model.
    return true;
  }
  
  @Override
  protected void onCancel() {
    // The FQDN value model is reverted before the normal cancel handling runs.
    PhoenixFormHelper.revertValueModel(bindingFactory.getFormModel().getValueModel("system.ipConfig.wanIpFQDN"));
    super.onCancel();
  }
  
  
}
