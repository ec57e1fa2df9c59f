package com.welvotor.phoenix.application;

/**
 * This class is identical to EqualsRuleComparator, but employs the logical NOT
 * of what EqualsRuleComparator will return.
 */
public final class NotEqualsRuleComparator implements RuleComparator {
    
    /**
     * Determines if two values meet the criteria for this Rule.
     * 
     * @return <code>false</code> If (value == null && fieldValue == null) </br>
     *         <code>true</code> If fieldValue == null </br>
     *         <code>true</code> If (fieldValue != null &&
     *         !fieldValue.equals(value))
     */
    @Override
    public boolean accept(Object value, Object fieldValue) {
        // Two nulls are equal, so they do not count as a match; a null field against a non-null
        // value does.
        if ((null == value) && (null == fieldValue)) {
            return false;
        }
        if (null == fieldValue) {
            return true;
        }
        // Reaches here only with a non-null fieldValue, so equals cannot throw; a null value gives
        // true.
        return !fieldValue.equals(value);
    }
    
    // Singleton implementation
    
    private NotEqualsRuleComparator() {
    }
    
    private static final RuleComparator INSTANCE = new NotEqualsRuleComparator();
    
    public static final RuleComparator getInstance() {
        return INSTANCE;
    }
    
}// End NotEqualsRuleComparator class
