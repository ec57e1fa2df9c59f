package com.welvotor.phoenix.common.ui;

import java.util.Comparator;

/**
 * Orders values by their display strings: non-digit starts compare against digit starts, then by
 * first word length, then lexically.
 */
public abstract class DisplayValueComparator<T> implements Comparator<T> {

    protected abstract String convertToString(T obj);

    public int compare(T o1, T o2) {
        String str1 = convertToString(o1);
        String str2 = convertToString(o2);

        // Null strings are treated as empty, and empty strings count as starting with a digit.
        str1 = (str1 == null) ? "" : str1;
        str2 = (str2 == null) ? "" : str2;

        Integer fs;
        Integer len1;
        Integer len2;

        fs = str1.indexOf(' ');
        len1 = (fs == -1) ? str1.length() : fs; // IndexOf returns -1 if space
                                                // character not found
        fs = str2.indexOf(' ');
        len2 = (fs == -1) ? str2.length() : fs; // IndexOf returns -1 if space
                                                // character not found

        boolean is1Alhpa = (len1 > 0) ? isAlpha(str1.charAt(0)) : false;
        boolean is2Alhpa = (len2 > 0) ? isAlpha(str2.charAt(0)) : false;

        if (is1Alhpa != is2Alhpa) { // scenario where strings begin with alpha
                                    // differently
            return (is1Alhpa) ? -1 : 1;
        } else { // scenario where strings begin with alpha alike
            if (len1.intValue() == len2.intValue()) { // scenario where strings begin with alpha alike
                                // and have first words of equal length
                return str1.compareTo(str2);
            }

            // A shorter first word sorts first, so "9 x" comes before "10 a".
            return len1.compareTo(len2);
        }
    }

    private boolean isAlpha(char c) {
        return !Character.isDigit(c);
    }

}
