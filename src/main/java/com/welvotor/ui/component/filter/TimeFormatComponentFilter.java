/*
 * Decides, one typed character at a time, whether inserting it keeps the field on its way to a
 * 12-hour time such as 12:30:45 PM. Digits are range-checked once hours, minutes, seconds and a
 * suffix are all present, while colons and the letters A, P and M pass by position.
 */
package com.welvotor.ui.component.filter;

public class TimeFormatComponentFilter extends BaseTextComponentFilter {
    String cacheString = null;

    @Override
    public boolean isValidInput(char input, String currentText, int offset) {
        if ((input == '\n') || (input == '\177')) {
            return false;
        }
        // Builds the candidate text, which can be at most 11 characters long, the length of a text
        // such as 12:30:45 PM.
        String cat = currentText.substring(0, offset) + input + currentText.substring(offset, currentText.length());
        if (cat.length() > 11) {
            return false;
        }
        try {
            // Throws for any character that is not a digit, which sends separators and letters to
            // the catch block.
            Integer.parseInt("" + input);
            String[] parse = cat.split(":");
            if (parse.length != 3) {
                return true;
            }
            String[] parse2 = parse[2].split(" ");
            if (parse2.length != 2) {
                return true;
            }
            int h = Integer.parseInt(parse[0]);
            int m = Integer.parseInt(parse[1]);
            int s = Integer.parseInt(parse2[0]);
            // E.g. 12:30:45 PM splits into 12, 30 and 45 and is accepted, while 13:30:45 PM is
            // rejected.
            return (h >= 1 && h <= 12 && m >= 0 && m <= 59 && s >= 0 && s <= 59);

        } catch (Exception ex) {
            if (input == ':' || input == 'P' || input == 'M' || input == 'A') {
                String[] parse = cat.split(":");
                if (parse.length <= 3) {
                    if (input == ':') return true;
                }
                if (offset < 9)
                    return false;
                return true;
            } else if (input == ' ') {
                String[] parse = cat.split(" ");
                if (parse.length > 2) return false;
                if (parse[0].length() > 0)
                    return true;
            }
            return false;
        }
    }
}
