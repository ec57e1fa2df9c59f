// Stand-in for Spring Rich Client: FormComponentInterceptorFactory, gives the interceptor for a form model (or null).
package org.springframework.richclient.form.builder;

import org.springframework.binding.form.FormModel;

public interface FormComponentInterceptorFactory {

    FormComponentInterceptor getInterceptor(FormModel formModel);
}
