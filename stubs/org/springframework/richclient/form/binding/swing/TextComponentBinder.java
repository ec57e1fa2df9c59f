// Stand-in for Spring Rich Client: TextComponentBinder, binds text components (a text field when none is given).
package org.springframework.richclient.form.binding.swing;

import java.util.Map;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.support.AbstractBinder;

public class TextComponentBinder extends AbstractBinder {

    public TextComponentBinder() {
        super(null);
    }

    protected JComponent createControl(Map context) {
        return getComponentFactory().createTextField();
    }

    protected Binding doBind(JComponent control, FormModel formModel, String formPropertyPath, Map context) {
        return new TextComponentBinding((JTextComponent) control, formModel, formPropertyPath);
    }
}
