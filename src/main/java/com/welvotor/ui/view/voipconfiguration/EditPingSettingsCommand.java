/*
 * Opens a dialog for editing the ping (keep-alive) settings of the parent model's form object,
 * using a new form model over that object. The form shows a combo for the ping type and a field
 * for the ping frequency, placed on two rows.
 */
package com.welvotor.ui.view.voipconfiguration;

import com.welvotor.model.VoIPPingType;
import com.welvotor.ui.component.renderer.TranslatedListRenderer;
import com.welvotor.ui.dialog.NoLoadingDialog;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class EditPingSettingsCommand extends ActionCommand {

  /**
   * Parent form model; only its form object is read, when the dialog builds its own model.
   */
  private final HierarchicalFormModel formModel;
  
  public EditPingSettingsCommand(HierarchicalFormModel formModel) {
    super("Button_Settings");
    this.formModel = formModel;
  }
  
  @Override
  protected void doExecuteCommand() {

    AWTEventThreadHelper.showDialogLater(new NoLoadingDialog("VoIPCFG_KeepAlive_DialogTitle") {

      @Override
      protected ValidatingFormModel createFormModel() {
        // A new form model over the same form object as the parent.
        return FormModelHelper.createFormModel(formModel.getFormObject());
      }

      @Override
      protected Form createForm() {
        return new EditPingSettingsForm(getFormModel());
      }

      
    });
  }

  private static class EditPingSettingsForm extends PhoenixForm {
    
    public EditPingSettingsForm(FormModel formModel) {
      super(formModel);
    }
    
    @Override
    protected JComponent createFormControl() {
      BindingFactory bindingFactory = getBindingFactory();
      MiGLayoutFormBuilder formBuilder = new MiGLayoutFormBuilder(bindingFactory);
      
      // PingSupported
      Map<String, Object> context = new HashMap<>();
      // The combo offers exactly these two values, each shown through the translated renderer.
      Object[] pingOptions = new Object[] { VoIPPingType.SIMPLE_PING_ENABLED, VoIPPingType.NORTEL_PING_ENABLED };
      context.put("selectableItems", pingOptions);
      context.put("renderer", new TranslatedListRenderer());
      Binding binding = bindingFactory.createBinding(JComboBox.class, "pingSupported", context);
      // "sgx 1" puts this control in the same size group as the frequency field, so both get the
      // same width.
      formBuilder.add(binding, "", "sgx 1");
      
      formBuilder.row();
      formBuilder.add("pingFrequency", "sgx 1");

      
      return formBuilder.getForm();
    }
  }
}
