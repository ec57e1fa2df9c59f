/*
 * Makes the combo box binder create FixedComboBoxBinding instances, so bound combo boxes get its
 * optional empty entry and its refresh behaviour. The control passed in must be a JComboBox.
 */
package com.welvotor.phoenix.common.ui.binding;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.form.binding.swing.AbstractListBinding;
import org.springframework.richclient.form.binding.swing.ComboBoxBinder;

public class FixedComboBoxBinder extends ComboBoxBinder {

    @Override
    protected AbstractListBinding createListBinding(JComponent control, FormModel formModel, String formPropertyPath) {
        return new FixedComboBoxBinding((JComboBox)control, formModel, formPropertyPath, getRequiredSourceClass());
    }

}
