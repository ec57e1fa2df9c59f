// Stand-in for Spring Rich Client: AbstractControlFactory, makes its Swing control once (from the subclass) and
// gives subclasses the application's services (messages, images, component factory).
package org.springframework.richclient.factory;

import javax.swing.JComponent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.application.ApplicationWindow;
import org.springframework.richclient.application.ApplicationServicesLocator;
import org.springframework.richclient.application.config.ApplicationObjectConfigurer;
import org.springframework.richclient.command.config.CommandConfigurer;
import org.springframework.richclient.image.ImageSource;

public abstract class AbstractControlFactory {

    protected final Log logger = LogFactory.getLog(getClass());

    private JComponent control;

    private ComponentFactory componentFactory;

    /** Creates the control on first use; later calls return the same control. */
    public final JComponent getControl() {
        // This stub always keeps and returns the first control. The library class instead makes a
        // new control on each call when its singleton property is turned off.
        if (control == null) {
            control = createControl();
            if (control == null) {
                throw new IllegalStateException(getClass().getName() + ".createControl() returned null");
            }
        }
        return control;
    }

    public final boolean isControlCreated() {
        return control != null;
    }

    protected abstract JComponent createControl();

    public ComponentFactory getComponentFactory() {
        if (componentFactory == null) {
            componentFactory = (ComponentFactory) getService(ComponentFactory.class);
        }
        return componentFactory;
    }

    public void setComponentFactory(ComponentFactory componentFactory) {
        this.componentFactory = componentFactory;
    }

    protected Object getService(Class serviceType) {
        return ApplicationServicesLocator.services().getService(serviceType);
    }

    protected MessageSourceAccessor getMessages() {
        return (MessageSourceAccessor) getService(MessageSourceAccessor.class);
    }

    /** The message of the code, or the code itself when the message source has none. */
    protected String getMessage(String messageCode) {
        return getMessages().getMessage(messageCode, (Object[]) null, messageCode);
    }

    protected String getMessage(String messageCode, Object... args) {
        return getMessages().getMessage(messageCode, args, messageCode);
    }

    protected ImageSource getImageSource() {
        return (ImageSource) getService(ImageSource.class);
    }

    protected CommandConfigurer getCommandConfigurer() {
        return (CommandConfigurer) getService(CommandConfigurer.class);
    }

    protected ApplicationWindow getActiveWindow() {
        return Application.instance().getActiveWindow();
    }

    protected ApplicationContext getApplicationContext() {
        return Application.instance().getApplicationContext();
    }

    protected ApplicationObjectConfigurer getObjectConfigurer() {
        return (ApplicationObjectConfigurer) getService(ApplicationObjectConfigurer.class);
    }
}
