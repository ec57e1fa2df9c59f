// Stand-in for Spring Rich Client: ToggleButtonBinding, a check box, radio or toggle button selected when the
// (boolean) property is true, both ways.
package org.springframework.richclient.form.binding.swing;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JToggleButton;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.form.binding.support.CustomBinding;

public class ToggleButtonBinding extends CustomBinding implements ItemListener {

    private final JToggleButton toggleButton;

    public ToggleButtonBinding(JToggleButton toggleButton, FormModel formModel, String formPropertyPath) {
        super(formModel, formPropertyPath, Boolean.class);
        this.toggleButton = toggleButton;
    }

    protected JComponent doBindControl() {
        toggleButton.setSelected(Boolean.TRUE.equals(getValue()));
        toggleButton.addItemListener(this);
        return toggleButton;
    }

    public void itemStateChanged(ItemEvent e) {
        controlValueChanged(Boolean.valueOf(toggleButton.isSelected()));
    }

    protected void valueModelChanged(Object newValue) {
        boolean selected = Boolean.TRUE.equals(newValue);
        if (toggleButton.isSelected() != selected) {
            toggleButton.removeItemListener(this);
            toggleButton.setSelected(selected);
            toggleButton.addItemListener(this);
        }
    }

    protected void enabledChanged() {
        toggleButton.setEnabled(isEnabled() && !isReadOnly());
    }

    protected void readOnlyChanged() {
        toggleButton.setEnabled(isEnabled() && !isReadOnly());
    }
}
