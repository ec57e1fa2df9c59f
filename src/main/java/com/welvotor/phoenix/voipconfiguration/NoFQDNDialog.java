/*
 * Warns that an FQDN is missing and lets the user enter one in a field bound to the tsWanIpFQDN
 * property of the binding factory's form model. Finish closes the dialog and leaves the entered
 * value in the form model; cancel reverts just that value model before closing.
 */
package com.welvotor.phoenix.voipconfiguration;

import com.welvotor.phoenix.common.forms.FormHelper;
import com.welvotor.phoenix.common.forms.ValueModelHelper;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.GenericWarningDialog;

import javax.swing.JComponent;

import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.form.binding.BindingFactory;

public class NoFQDNDialog extends GenericWarningDialog {

    private BindingFactory bindingFactory;

    public NoFQDNDialog(BindingFactory bindingFactory) {
        super("FQDN_ERROR_TEXT", Integer.valueOf(350), new Object[0]);
        this.bindingFactory = bindingFactory;
    }

    @Override
    protected JComponent createDialogContentPane() {
        MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10");

        builder.add(super.createDialogContentPane("ins 0"));
        builder.row("20");
        // The entry text is wrapped to the same message width as the warning text above it.
        builder.add(FormHelper.createHTMLLabel(getMessage("FQDN_ERROR_TEXT_ENTRY"), getMessageWidth().intValue()));
        builder.row("20");
        builder.add(getComponentFactory().createLabel("FQDN_LABEL"));
        builder.row();
        builder.addSingle("tsWanIpFQDN", "growx");
        return builder.getForm();
    }

    @Override
    protected Object[] getCommandGroupMembers() {
        // Only Finish and Cancel are offered.
        return new AbstractCommand[]{getFinishCommand(), getCancelCommand()};
    }

    @Override
    protected boolean onFinish() {
        return true;
    }

    @Override
    protected void onCancel() {
        ValueModelHelper.revertValueModel(
            bindingFactory.getFormModel().getValueModel("tsWanIpFQDN"));
        super.onCancel();
    }
}
