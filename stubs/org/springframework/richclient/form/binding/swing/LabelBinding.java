// Stand-in for Spring Rich Client: LabelBinding, a label showing the property's value as text.
package org.springframework.richclient.form.binding.swing;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.form.binding.support.CustomBinding;

public class LabelBinding extends CustomBinding {

    private final JLabel label;

    public LabelBinding(JLabel label, FormModel formModel, String formPropertyPath) {
        super(formModel, formPropertyPath, null);
        this.label = label;
    }

    protected JComponent doBindControl() {
        valueModelChanged(getValue());
        return label;
    }

    protected void valueModelChanged(Object newValue) {
        label.setText(newValue == null ? "" : String.valueOf(newValue));
    }

    protected void enabledChanged() {
        label.setEnabled(isEnabled());
    }

    protected void readOnlyChanged() {
    }
}
