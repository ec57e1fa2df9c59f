// Stand-in for Spring Rich Client: LabelBinder, binds labels (a new label when none is given).
package org.springframework.richclient.form.binding.swing;

import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.support.AbstractBinder;

public class LabelBinder extends AbstractBinder {

    public LabelBinder() {
        super(null);
    }

    protected JComponent createControl(Map context) {
        return new JLabel();
    }

    protected Binding doBind(JComponent control, FormModel formModel, String formPropertyPath, Map context) {
        return new LabelBinding((JLabel) control, formModel, formPropertyPath);
    }
}
