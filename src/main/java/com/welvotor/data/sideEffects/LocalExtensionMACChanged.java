/*
 * Registers for changes to local extension phone types, but its change handler does nothing.
 */
package com.welvotor.data.sideEffects;

import java.util.Map;

public class LocalExtensionMACChanged extends SideEffect
{

    @Override
    public String getDependantPath()
    {
        return "/db/localExt/box/phoneType";
    }

    @Override
    public void onChange(Map<String, Integer> context, String newValue)
    {
    }

}
