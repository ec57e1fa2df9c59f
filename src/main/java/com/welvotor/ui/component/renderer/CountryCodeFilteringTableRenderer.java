/*
 * Renders a cell's value as trimmed text with one leading "--" or "-" removed.
 */
package com.welvotor.ui.component.renderer;

import com.welvotor.ui.form.TextValueTableCellRenderer;

public class CountryCodeFilteringTableRenderer extends TextValueTableCellRenderer {

    @Override
    protected String getTextValue(Object value) {
        String textValue = (null == value) ? null : value.toString().trim();
        if (null != textValue) {
            // E.g. " --DE " becomes "DE" and "-US" becomes "US"; only one prefix is stripped, so
            // "---X" keeps "-X", and a null value stays null.
            if (textValue.startsWith("--")) {
                textValue = textValue.substring(2);
            } else if (textValue.startsWith("-")) {
                textValue = textValue.substring(1);
            }
        }
        return textValue;
    }
}
