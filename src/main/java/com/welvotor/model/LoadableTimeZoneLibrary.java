/*
 * Stores a TimeZoneLibrary in the database as its index string and turns that string back into a
 * time zone through TimeZoneLibrary.getTimeZone.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableValue;

public class LoadableTimeZoneLibrary extends LoadableValue<TimeZoneLibrary> {

    public LoadableTimeZoneLibrary(final Context context,
            final String propertyName) {
        super(context, propertyName);
    }

    public LoadableTimeZoneLibrary(final Context context,
            final String propertyName,
            final WeakChangeSupport changeSupport,
            final String baseProperty) {
        super(context, propertyName, changeSupport, baseProperty);
    }

    @Override
    public String buildDbValue(final TimeZoneLibrary modelValue) {
        // Calls getIndex on the model value without a null check.
        return modelValue.getIndex();
    }

    @Override
    public TimeZoneLibrary parseModelValue(final String dbValue) {
        return TimeZoneLibrary.getTimeZone(dbValue);
    }
}
