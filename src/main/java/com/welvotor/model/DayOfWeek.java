/*
 * The seven weekdays, which resolve as Spring messages under the code "DayOfWeek_" plus the
 * constant name, falling back to that name.
 */
package com.welvotor.model;

import org.springframework.context.MessageSourceResolvable;

public enum DayOfWeek implements MessageSourceResolvable {
	MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY, SUNDAY;

    public String[] getCodes() {
        return new String[] { "DayOfWeek_" + toString() };
    }

    public Object[] getArguments() {
        return null;
    }

    public String getDefaultMessage() {
        return toString();
    }
}
