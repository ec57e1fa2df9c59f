// Stand-in for Spring Rich Client: AbstractFormComponentInterceptor, an interceptor that does nothing unless the
// subclass overrides; getInnerComponent looks inside scroll panes.
package org.springframework.richclient.form.builder.support;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.form.builder.FormComponentInterceptor;

public abstract class AbstractFormComponentInterceptor implements FormComponentInterceptor {

    private final FormModel formModel;

    protected AbstractFormComponentInterceptor() {
        this(null);
    }

    protected AbstractFormComponentInterceptor(FormModel formModel) {
        this.formModel = formModel;
    }

    protected FormModel getFormModel() {
        return formModel;
    }

    public void processLabel(String propertyName, JComponent label) {
    }

    public void processComponent(String propertyName, JComponent component) {
    }

    /** The component itself, or the view of a scroll pane. */
    protected JComponent getInnerComponent(JComponent component) {
        if (component instanceof JScrollPane) {
            Component view = ((JScrollPane) component).getViewport().getView();
            if (view instanceof JComponent) {
                return (JComponent) view;
            }
        }
        return component;
    }
}
