// Stand-in for Spring Rich Client: Binder, makes the binding (and, if not given, the control) for a property.
package org.springframework.richclient.form.binding;

import java.util.Map;

import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;

public interface Binder {

    Binding bind(FormModel formModel, String formPropertyPath, Map context);

    Binding bind(JComponent control, FormModel formModel, String formPropertyPath, Map context);
}
