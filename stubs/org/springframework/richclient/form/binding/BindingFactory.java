// Stand-in for Spring Rich Client: BindingFactory, makes bindings for the properties of a form model.
package org.springframework.richclient.form.binding;

import java.util.Map;

import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;

public interface BindingFactory {

    FormModel getFormModel();

    Binding createBinding(String propertyPath);

    Binding createBinding(String propertyPath, Map context);

    Binding createBinding(Class controlType, String propertyPath);

    Binding createBinding(Class controlType, String propertyPath, Map context);

    Binding bindControl(JComponent control, String propertyPath);

    Binding bindControl(JComponent control, String propertyPath, Map context);
}
