// Stand-in for Spring Rich Client: ToggleButtonBinder, binds toggle buttons (a check box when none is given).
package org.springframework.richclient.form.binding.swing;

import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JToggleButton;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.support.AbstractBinder;

public class ToggleButtonBinder extends AbstractBinder {

    public ToggleButtonBinder() {
        super(Boolean.class);
    }

    protected JComponent createControl(Map context) {
        return getComponentFactory().createCheckBox("");
    }

    protected Binding doBind(JComponent control, FormModel formModel, String formPropertyPath, Map context) {
        return new ToggleButtonBinding((JToggleButton) control, formModel, formPropertyPath);
    }
}
