/*
 * Cleans up after a VoIP service provider is deactivated. When the provider's active flag becomes
 * false, onChange first writes ReservedLines_Shared to that provider's reserved lines, passing the
 * event context with the entry. It then runs four reset actions that match entries naming the
 * provider by its SP_n identifier. A failure of the first write is logged and does not stop the
 * resets.
 */
package com.welvotor.phoenix.data.sideEffects;

import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.DataBunch;
import com.welvotor.phoenix.data.impl.DataEntry;

import java.text.MessageFormat;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VoIPSysDisabled extends SideEffect<Boolean>
{

    private static Log logger = LogFactory.getLog(VoIPSysDisabled.class);
    /**
     * Provider identifier, e.g. provider index 1 formats to SP_1.
     */
    private static final String VOIP_SP_IDENT = "SP_{0}";

    /**
     * Each action searches the path given first for this provider's identifier and resets the
     * second path to the given value. Hunt groups get an empty type and an active flag of "0";
     * VoIP numbers get an enabled flag of "0" and service provider SP_TS.
     */
    private ResetAction[] resetActions = new ResetAction[] {
        new VoIPSysResetAction(
            "/db/huntGroups/huntGroup/type",
            "/db/huntGroups/huntGroup/type",
            ""
        ),
        new VoIPSysResetAction(
            "/db/huntGroups/huntGroup/type",
            "/db/huntGroups/huntGroup/active",
            "0"
        ),
        new VoIPSysResetAction(
            "/db/VoIP/number/box/serviceProvider",
            "/db/VoIP/number/box/enabled",
            "0"
        ),
        new VoIPSysResetAction(
            "/db/VoIP/number/box/serviceProvider",
            "/db/VoIP/number/box/serviceProvider",
            "SP_TS"
        ),
    };

    public VoIPSysDisabled()
    {
        super(DataAccessType.BOOLEAN);
    }

    @Override
    public String getDependantPath()
    {
        return "/db/VoIP/sys/sp/active";
    }

    @Override
    public void onChange(Map<String, Integer> context, Boolean value)
    {
        if (!value.booleanValue())
        {
            DataBunch bunch = new DataBunch();
            DataEntry entry = new DataEntry("/db/VoIP/sys/sp/reservedLines", "ReservedLines_Shared");
            // The reserved-lines path carries no index, so the event context, which holds the
            // provider index used below, goes with the entry.
            entry.setContext(context);
            bunch.add(entry);

            try
            {
                getDataManager().set(bunch);
            } catch (TSDataAccessException e)
            {
                logger.error("Failed to release VoIP reserved lines", e);

                // TODO: should "reset" the lines based on the entries
                // that failed to set
            }

            // Do all the reset actions
            processResetActions(context, resetActions);
        }
    }

    /**
     * Reset action whose single search value is the identifier of the provider at the
     * /db/VoIP/sys/sp index in the context.
     */
    private class VoIPSysResetAction extends ResetValueAction
    {

        public VoIPSysResetAction(String searchPath, String resetPath, String resetValue)
        {
            super(searchPath, resetPath, resetValue);
        }

        @Override
        public String[] getSearchValues(Map<String, Integer> context)
        {
            int spId = context.get("/db/VoIP/sys/sp");
            return new String[] { MessageFormat.format(VOIP_SP_IDENT, spId) };
        }
    }
}
