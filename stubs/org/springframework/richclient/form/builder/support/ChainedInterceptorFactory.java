// Stand-in for Spring Rich Client: ChainedInterceptorFactory, applies the interceptors of several factories in turn
// (declare it in the application context with the list of interceptor factories).
package org.springframework.richclient.form.builder.support;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.form.builder.FormComponentInterceptor;
import org.springframework.richclient.form.builder.FormComponentInterceptorFactory;

public class ChainedInterceptorFactory implements FormComponentInterceptorFactory {

    private List<FormComponentInterceptorFactory> interceptorFactories = new ArrayList<FormComponentInterceptorFactory>();

    public void setInterceptorFactories(List<FormComponentInterceptorFactory> interceptorFactories) {
        this.interceptorFactories = interceptorFactories;
    }

    public FormComponentInterceptor getInterceptor(FormModel formModel) {
        final List<FormComponentInterceptor> interceptors = new ArrayList<FormComponentInterceptor>();
        for (FormComponentInterceptorFactory factory : interceptorFactories) {
            FormComponentInterceptor interceptor = factory.getInterceptor(formModel);
            if (interceptor != null) {
                interceptors.add(interceptor);
            }
        }
        return new FormComponentInterceptor() {
            public void processLabel(String propertyName, JComponent label) {
                for (FormComponentInterceptor interceptor : interceptors) {
                    interceptor.processLabel(propertyName, label);
                }
            }

            public void processComponent(String propertyName, JComponent component) {
                for (FormComponentInterceptor interceptor : interceptors) {
                    interceptor.processComponent(propertyName, component);
                }
            }
        };
    }
}
