// Stand-in for Spring Rich Client: FormComponentInterceptor, sees each label and component a form builder makes.
package org.springframework.richclient.form.builder;

import javax.swing.JComponent;

public interface FormComponentInterceptor {

    void processLabel(String propertyName, JComponent label);

    void processComponent(String propertyName, JComponent component);
}
