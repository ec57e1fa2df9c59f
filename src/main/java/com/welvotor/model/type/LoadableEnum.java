/*
 * Stores an enum constant by its text, optionally passing that text through static
 * translateForModel and translateForDB methods found by reflection on the enum class when
 * translateStrings is set. Text that names no constant is logged and read as defaultValue, which
 * is null unless a constructor supplies it. Constructors come in pairs with and without change
 * support, each adding an optional default and flag.
 */
package com.welvotor.model.type;

import com.welvotor.model.Context;
import com.welvotor.model.WeakChangeSupport;

import java.lang.reflect.Method;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LoadableEnum<T> extends LoadableValue<T> {

    private static Log logger = LogFactory.getLog(LoadableEnum.class);
    @SuppressWarnings("unchecked")
    private Class enumClass;
    private T defaultValue = null;
    private boolean translateStrings = false;

    public LoadableEnum(Context context, String path, WeakChangeSupport changeSupport, String propertyName, Class<T> enumClass) {
        super(context, path, changeSupport, propertyName);
        this.enumClass = enumClass;
    }

    public LoadableEnum(Context context, String path, WeakChangeSupport changeSupport, String propertyName, Class<T> clazz, T defaultValue) {
        this(context, path, changeSupport, propertyName, clazz);
        this.defaultValue = defaultValue;
    }

    public LoadableEnum(Context context, String path, WeakChangeSupport changeSupport, String propertyName, Class<T> clazz, boolean translateStrings) {
        this(context, path, changeSupport, propertyName, clazz);
        this.translateStrings = translateStrings;
    }

    public LoadableEnum(Context context, String path, WeakChangeSupport changeSupport, String propertyName, Class<T> clazz, T defaultValue, boolean translateStrings) {
        this(context, path, changeSupport, propertyName, clazz);
        this.defaultValue = defaultValue;
        this.translateStrings = translateStrings;
    }

    public LoadableEnum(Context context, String path, Class<T> enumClass) {
        super(context, path);
        this.enumClass = enumClass;
    }

    public LoadableEnum(Context context, String path, Class<T> clazz, T defaultValue) {
        this(context, path, clazz);
        this.defaultValue = defaultValue;
    }

    public LoadableEnum(Context context, String path, Class<T> clazz, boolean translateStrings) {
        this(context, path, clazz);
        this.translateStrings = translateStrings;
    }

    public LoadableEnum(Context context, String path, Class<T> clazz, T defaultValue, boolean translateStrings) {
        this(context, path, clazz);
        this.defaultValue = defaultValue;
        this.translateStrings = translateStrings;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T parseModelValue(String dbValue) {
        // The method is looked up on every parse and invoked with a null target, so it must be
        // static; if it is missing or fails, the error is logged and the untranslated text is
        // used.
        if (translateStrings) {
            try {
                Method method = enumClass.getMethod("translateForModel", String.class);
                dbValue = (String) method.invoke(null, new Object[]{dbValue});
            } catch (Exception e) {
                logger.error("Failed to call translateForModel for class: " + enumClass.getName() + " with value: " + dbValue, e);
            }
        }

        try {
            // Enum.valueOf needs the exact, case-sensitive constant name: for a constant ON,
            // stored "on" falls to the default; a null text also lands in the catch.
            return (T) Enum.valueOf(enumClass, dbValue);
        } catch (Exception e) {
            logger.error("Could not convert " + dbValue + " to enum " + enumClass.getName() + " defaulting to "
                    + defaultValue, e);
            return defaultValue;
        }
    }

    @Override
	public String buildDbValue(T modelValue) {
        String dbVal;
        if (modelValue == null) {
            // A null value becomes empty text, still passed to translateForDB when translating.
            dbVal = "";
        } else {
            // toString gives the constant name unless the enum overrides it.
            dbVal = modelValue.toString();
        }

        if (translateStrings) {
            // As in parsing, a lookup or call failure is logged and the untranslated text is
            // written.
            try {
                @SuppressWarnings("unchecked")
                Method method = enumClass.getMethod("translateForDB", String.class);
                dbVal = (String) method.invoke(null, new Object[]{dbVal});
            } catch (Exception e) {
                logger.error("Failed to call translateForDB for class: " + enumClass.getName() + " with value: " + dbVal);
            }
        }

        return dbVal;
    }
}
