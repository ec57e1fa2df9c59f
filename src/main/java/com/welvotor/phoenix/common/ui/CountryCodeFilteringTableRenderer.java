/*
 * Table renderer text that trims the value and removes one leading "--" or "-". For example, "
 * --US " becomes "US" and "---X" becomes "-X". A null value stays null.
 */
package com.welvotor.phoenix.common.ui;

import com.welvotor.phoenix.forms.TextValueTableCellRenderer;

public class CountryCodeFilteringTableRenderer extends TextValueTableCellRenderer {

    @Override
    protected String getTextValue(Object value) {
        
        String textValue = (null == value)
            ? null
            : value.toString().trim();
            
        if(null != textValue) {
            if(textValue.startsWith("--")) {
                textValue = textValue.substring(2);
            } else if(textValue.startsWith("-")) {
                textValue = textValue.substring(1);
            }
        }
        
        return textValue;
    }
}
