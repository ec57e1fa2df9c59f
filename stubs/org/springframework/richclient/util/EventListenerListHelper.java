// Stand-in for Spring Rich Client: EventListenerListHelper, a list of listeners of one type; fire(name, args...)
// calls the listener method of that name on each of them.
package org.springframework.richclient.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventListenerListHelper {

    private final Class listenerClass;

    private final List<Object> listeners = new CopyOnWriteArrayList<Object>();

    public EventListenerListHelper(Class listenerClass) {
        Assert.notNull(listenerClass, "The listener class must not be null");
        this.listenerClass = listenerClass;
    }

    public boolean add(Object listener) {
        Assert.isInstanceOf(listenerClass, listener, "Listener of the wrong type");
        if (listeners.contains(listener)) {
            return false;
        }
        return listeners.add(listener);
    }

    public boolean remove(Object listener) {
        return listeners.remove(listener);
    }

    public void fire(String methodName, Object arg1, Object arg2) {
        fire(methodName, new Object[] { arg1, arg2 });
    }

    public void fire(String methodName, Object[] args) {
        Method method = findMethod(methodName, args.length);
        for (Object listener : listeners) {
            try {
                method.invoke(listener, args);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("Cannot call " + methodName + " on " + listener, e);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new IllegalStateException("Listener method " + methodName + " failed", cause);
            }
        }
    }

    private Method findMethod(String methodName, int argCount) {
        for (Method method : listenerClass.getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterTypes().length == argCount) {
                return method;
            }
        }
        throw new IllegalArgumentException("No method " + methodName + " with " + argCount + " arguments in "
                + listenerClass.getName());
    }
}
