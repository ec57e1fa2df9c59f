/*
 * Orders values by a display string that subclasses supply. Strings that begin with a non-digit
 * come before strings that begin with a digit and before empty ones. After that, shorter first
 * words sort first.
 */
package com.welvotor.ui.comparator;

import java.util.Comparator;

public abstract class DisplayValueComparator<T> implements Comparator<T> {
    protected abstract String convertToString(T o);
    
    @Override
    public int compare(T o1, T o2) {
        String str1 = convertToString(o1);
        String str2 = convertToString(o2);
        
        if (str1 == null)
            str1 = "";
        if (str2 == null)
            str2 = "";
        
        /* length of the first word */
        Integer spaceIndex = str1.indexOf(' ');
        // The first word runs up to the first space, or is the whole string. Example: "10 ports"
        // vs "9 ports" are both digit-led, with lengths 2 and 1, so "9 ports" sorts first.
        Integer len1 = spaceIndex == -1 ? str1.length() : spaceIndex;
        spaceIndex = str2.indexOf(' ');
        Integer len2 = spaceIndex == -1 ? str2.length() : spaceIndex;
        
        boolean is1Alhpa = len1 > 0 ? isAlpha(str1.charAt(0)) : false;
        boolean is2Alhpa = len2 > 0 ? isAlpha(str2.charAt(0)) : false;
        
        /* sort just by alpha */
        if (is1Alhpa != is2Alhpa)
            return is1Alhpa ? -1 : 1;
        
        /* equal first word length: lexical order, otherwise shorter first */
        if (len1.intValue() == len2.intValue())
            return str1.compareTo(str2);
        else
            return len1.compareTo(len2);
    }

    private boolean isAlpha(char c) {
        // Any non-digit counts here, including spaces and punctuation.
        return !Character.isDigit(c);
    }
}
