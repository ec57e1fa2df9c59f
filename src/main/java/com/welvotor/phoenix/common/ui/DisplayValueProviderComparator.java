/*
 * Sorts DisplayValueProviders by their display values with DisplayValueComparator, treating a null
 * provider as an empty string.
 */
package com.welvotor.phoenix.common.ui;

import com.welvotor.phoenix.model.DisplayValueProvider;

public class DisplayValueProviderComparator extends DisplayValueComparator<DisplayValueProvider> {

    @Override
    protected String convertToString(DisplayValueProvider obj) {
        return (obj != null) ? obj.getDisplayValue() : "";
    }

}
