/*
 * Accepts a character when the text with it inserted still parses as a URI, so for example a space
 * is refused; backspace always is.
 */
package com.welvotor.phoenix.common.ui.filters;

import java.net.URI;

public class URITextComponentFilter extends BaseTextComponentFilter {

    @Override
    public boolean isValidInput(char input, String currentText, int offset) {
        if (input == '\b') return false;
        try {
            new URI(constructFullString(input, currentText, offset));
            return true;
        } catch (Exception ex) {
            return false;
        }
    }
}
