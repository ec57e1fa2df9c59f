// Stand-in for Spring Rich Client: BindingFactoryProvider, gives the binding factory of a form model.
package org.springframework.richclient.form.binding;

import org.springframework.binding.form.FormModel;

public interface BindingFactoryProvider {

    BindingFactory getBindingFactory(FormModel formModel);
}
