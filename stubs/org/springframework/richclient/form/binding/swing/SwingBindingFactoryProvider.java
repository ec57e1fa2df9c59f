// Stand-in for Spring Rich Client: SwingBindingFactoryProvider, a SwingBindingFactory for each form model.
package org.springframework.richclient.form.binding.swing;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.form.binding.BindingFactory;
import org.springframework.richclient.form.binding.BindingFactoryProvider;

public class SwingBindingFactoryProvider implements BindingFactoryProvider {

    public BindingFactory getBindingFactory(FormModel formModel) {
        return new SwingBindingFactory(formModel);
    }
}
