package com.welvotor.ui.constraints;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.springframework.binding.PropertyAccessStrategy;

/**
 * Used to verify a phone number is "valid". A phone number is considered
 * invalid if it is empty or consists only of control characters. The
 * following are considered as control characters: #,',',w,*. Furthermore,
 * a valid phone number should not contain 2 or more 'w' in a row
 * (illegal combination).
 */
public class PhoneNumberConstraint extends AbstractPhoenixConstraint {

    private static final Pattern TWO_WS = Pattern.compile("w{2,}");
    
    private List<Character> controlCharacters = 
            Arrays.asList('#', ',', 'w', '*');
    
    public PhoneNumberConstraint(String propertyName) {
        super(propertyName);
    }

    /**
     * Null or empty fails at once. After trimming, any run such as "ww" fails, and a number made
     * only of control characters, such as "#*", fails as well.
     */
    @Override
    protected boolean test(PropertyAccessStrategy accessStrategy) {
        String phoneNumber = (String) accessStrategy.getPropertyValue(getPropertyName());
        if (null == phoneNumber || phoneNumber.length() == 0)
            return false;
        // The length check runs before the trim, so "   " becomes "" here. The count below then
        // equals the length of 0, and the number fails.
        phoneNumber = phoneNumber.trim();
        // check for > 1 ws together.
        if (TWO_WS.matcher(phoneNumber).find())
            return false;
        int ctrlCount = 0;
        for (char numChar : phoneNumber.toCharArray()) {
            if (controlCharacters.contains(numChar)) {
                ctrlCount++;
            }
        }
        return (ctrlCount != phoneNumber.length());
    }
}
