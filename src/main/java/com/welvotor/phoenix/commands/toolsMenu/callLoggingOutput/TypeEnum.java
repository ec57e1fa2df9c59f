/*
 * Lists three output types. values(true) returns all of them in declaration order, and
 * values(false) leaves out CDR_REALTIME.
 */
package com.welvotor.phoenix.commands.toolsMenu.callLoggingOutput;

public enum TypeEnum
{
    CDR_DEACTIVATED,
    CDR_REALTIME,
    CDR_FILE;

    public static TypeEnum[] values(boolean serialAvailable)
    {

        if (serialAvailable)
        {
            return TypeEnum.values();
        }
        else
        {
            return new TypeEnum[] {CDR_DEACTIVATED, CDR_FILE};
        }
    }
}
