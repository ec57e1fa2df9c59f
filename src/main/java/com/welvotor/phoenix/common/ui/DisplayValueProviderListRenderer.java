/*
 * Lists DisplayValueProvider items by their display value; any other value is passed to
 * PropertiesListRenderer unchanged.
 */
package com.welvotor.phoenix.common.ui;

import com.welvotor.phoenix.model.DisplayValueProvider;

public class DisplayValueProviderListRenderer extends PropertiesListRenderer {

    @Override
    protected String getTextValue(Object value) {
        if (value instanceof DisplayValueProvider) {
            value = ((DisplayValueProvider) value).getDisplayValue();
        }
        return super.getTextValue(value);
    }

}
