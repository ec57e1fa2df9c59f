// Stand-in for Spring Rich Client: Assert, argument checks that throw IllegalArgumentException.
package org.springframework.richclient.util;

public abstract class Assert {

    public static void notNull(Object object) {
        notNull(object, "The argument must not be null");
    }

    public static void notNull(Object object, String message) {
        if (object == null) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void noNullElements(Object[] array) {
        if (array != null) {
            for (Object element : array) {
                if (element == null) {
                    throw new IllegalArgumentException("The array must not contain null elements");
                }
            }
        }
    }

    public static void isInstanceOf(Class type, Object object, String message) {
        notNull(type, "The type to check against must not be null");
        if (!type.isInstance(object)) {
            throw new IllegalArgumentException(message + ": object of class "
                    + (object != null ? object.getClass().getName() : "null") + " is not an instance of " + type.getName());
        }
    }
}
