/*
 * Reacts to changes at "/db/VoIP/sys/sp/active" when the new value is anything but "1". It first
 * writes "ReservedLines_Shared" to the reserved-lines entry, using the context of the change, and
 * then runs four reset actions. Every action searches for the provider identifier SP_n, with n
 * taken from the context. Hunt groups whose type matches get their type cleared and active set to
 * 0. VoIP numbers using that provider get enabled set to 0 and their provider set to SP_1.
 */
package com.welvotor.data.sideEffects;

import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.DataBunch;
import com.welvotor.data.impl.DataEntry;

import java.text.MessageFormat;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VoIPSysDisabled extends SideEffect{   

    private static Log logger = LogFactory.getLog(VoIPSysDisabled.class);

    private static final String VOIP_SP_IDENT = "SP_{0}";
    
    /**
     * Each entry gives the path searched for SP_n, the path written and the value written; pairs
     * share a search path so one matched item receives two writes.
     */
    private ResetAction[] resetActions = new ResetAction[] {
            new VoIPSysResetAction("/db/huntGroups/huntGroup/type",
                    "/db/huntGroups/huntGroup/type", ""),
            new VoIPSysResetAction("/db/huntGroups/huntGroup/type",
                    "/db/huntGroups/huntGroup/active", "0"),
            new VoIPSysResetAction("/db/VoIP/number/box/serviceProvider",
                    "/db/VoIP/number/box/enabled", "0"),
            new VoIPSysResetAction("/db/VoIP/number/box/serviceProvider",
                    "/db/VoIP/number/box/serviceProvider", "SP_1")
            };

    @Override
    public String getDependantPath() {
        return "/db/VoIP/sys/sp/active";
    }

    @Override
    public void onChange(Map<String, Integer> context, String value) {
        if (!"1".equals(value)) {
            
            //release all VoIP reserved lines
            DataBunch bunch = new DataBunch();
            DataEntry entry = new DataEntry("/db/VoIP/sys/sp/reservedLines",
                    "ReservedLines_Shared");
            // The entry carries the same context map the change arrived with, so it refers to the
            // same provider and positions.
            entry.setContext(context);
            bunch.add(entry);
            try {
                getDataManager().set(bunch);
            } catch (TSDataAccessException e) {
                // A failed write is only logged; the reset actions below still run.
                logger.error("Failed to release VoIP reserved lines", e);
            }

            //process other reset actions
            processResetActions(context, resetActions);
        }
    }

    /**
     * Supplies the one search value used by all four actions; matching and writing stay with
     * ResetValueAction.
     */
    private class VoIPSysResetAction extends ResetValueAction {

        public VoIPSysResetAction(String searchPath, String resetPath,
                String resetValue) {
            super(searchPath, resetPath, resetValue);
        }

        @Override
        public String[] getSearchValues(Map<String, Integer> context) {
            // Unboxing to int throws NullPointerException when the context lacks this key; with
            // spId 3 the search value is SP_3.
            int spId = context.get("/db/VoIP/sys/sp");
            return new String[] {
                MessageFormat.format(VOIP_SP_IDENT, spId)
            };
        }
    }

}
