/*
 * Lists the seven weekdays. Each one's display key is "DayOfWeek_" plus its constant name, for
 * example "DayOfWeek_MONDAY".
 */
package com.welvotor.phoenix.commands.toolsMenu.callLoggingOutput;

import com.welvotor.phoenix.model.DisplayValueProvider;

public enum DayEnum implements DisplayValueProvider
{
    MONDAY,
    TUESDAY,
    WEDNESDAY,
    THURSDAY,
    FRIDAY,
    SATURDAY,
    SUNDAY;

    @Override
    public String getDisplayValue()
    {
        return "DayOfWeek_" + toString();
    }
}
