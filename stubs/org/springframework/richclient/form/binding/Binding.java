// Stand-in for Spring Rich Client: Binding, a Swing control bound to one property of a form model.
package org.springframework.richclient.form.binding;

import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;

public interface Binding {

    FormModel getFormModel();

    String getProperty();

    JComponent getControl();
}
