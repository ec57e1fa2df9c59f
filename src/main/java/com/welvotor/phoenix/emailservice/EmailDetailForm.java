/*
 * Swing detail form for one email entry, laid out with MiGLayout. Its constructors pass straight
 * to the base form, and createFormControl builds the editing panel.
 */
package com.welvotor.phoenix.emailservice;

import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.forms.AbstractPhoenixDetailForm;

import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;

public class EmailDetailForm extends AbstractPhoenixDetailForm {

    public EmailDetailForm(FormModel formModel, String formId, ObservableList masterListSelectionListener) {
        super(formModel, formId, masterListSelectionListener);
    }

    public EmailDetailForm(HierarchicalFormModel parentFormModel, String osgiKey, ValueModel childFormObjectValueModel, ObservableList masterListSelectionListener) {
        super(parentFormModel, osgiKey, childFormObjectValueModel, masterListSelectionListener);
    }

    @Override
	public void setSelectedIndex(int index) {
        super.setSelectedIndex(index);
    }

    @Override
    protected JComponent createFormControl() {

        // Lays out label, emailAddress and attachmentType as three right-aligned rows, with
        // 10-unit insets and a 10lp vertical gap. It then wraps them in a border titled by a
        // message key and linked to help ID Help_Email_Notification.
        MiGLayoutFormBuilder formBuilder = new MiGLayoutFormBuilder(getBindingFactory(), "insets 10 10 10 10, gapy 10lp");
        formBuilder.add("label", "align right", "");
        formBuilder.row();
        formBuilder.add("emailAddress", "align right", "");
        formBuilder.row();
        formBuilder.add("attachmentType", "align right", "");

        formBuilder.addHelpBorder("email.notification.settings.title", "Help_Email_Notification");

        return formBuilder.getForm();
    }

}
