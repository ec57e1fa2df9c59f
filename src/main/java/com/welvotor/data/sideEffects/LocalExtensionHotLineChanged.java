/*
 * Registers for changes to local extension hot-line actions but takes no action when one changes.
 */
package com.welvotor.data.sideEffects;

import java.util.Map;

public class LocalExtensionHotLineChanged extends SideEffect
{

    @Override
    public String getDependantPath()
    {
        return "/db/localExt/box/hotLineAction";
    }

    @Override
    public void onChange(Map<String, Integer> context, String newValue)
    {
    }

}
