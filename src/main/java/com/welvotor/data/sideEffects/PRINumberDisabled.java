/*
 * Resets settings tied to one digital-line number when the enabled flag at
 * "/db/digitalLines/number/box/enabled" changes to anything but "1". The change context is passed
 * to the inherited processResetActions together with two actions. Each action builds its search
 * value from the box and number ids in that context, using PRI_NUM_IDENT. The first action targets
 * e1t1CallerId entries with reset value "PRICallerID_DEFAULT". The second action clears
 * lineAppearanceKey values and matches by prefix.
 */
package com.welvotor.data.sideEffects;

import java.text.MessageFormat;
import java.util.Map;

public class PRINumberDisabled extends SideEffect{
    private static final String PRI_NUM_TRIGGER_IDENT = "PRINUM_POS{0}";
    private static final String PRI_NUM_IDENT = "E1T1_BOX{0}_POS{1}";
    
    /**
     * Both actions derive the same single search value from the context, so they act on the same
     * box and number; only the path, the reset value and the match rule differ.
     */
    private ResetValueAction[] resetActions = new ResetValueAction[] {
            new ResetValueAction("/db/localExt/box/e1t1CallerId",
                    "PRICallerID_DEFAULT") {
                @Override
                public String[] getSearchValues(Map<String, Integer> context) {
                    Integer numberId = context.get("/db/digitalLines/number");
                    Integer boxId = context.get("/db/digitalLines/number/box");

                    // With box 2 and number 5 in the context, the search value is E1T1_BOX2_POS5;
                    // a missing key gives a null argument, which MessageFormat prints as the text
                    // null.
                    return new String[] { MessageFormat.format(PRI_NUM_IDENT, boxId, numberId) };
                }

            },
            new ResetValueAction("/db/localExt/box/lineAppearanceKey/value", "") {
                @Override
                public String[] getSearchValues(Map<String, Integer> context) {
                    Integer numberId = context.get("/db/digitalLines/number");
                    Integer boxId = context.get("/db/digitalLines/number/box");

                    return new String[] { MessageFormat.format(PRI_NUM_IDENT, boxId, numberId) };
                }

                @Override
                public boolean checkValue(String searchValue, String entryValue) {
                    // Prefix match: with search value E1T1_BOX2_POS5, any entry value that begins
                    // with that text counts.
                    return entryValue.startsWith(searchValue);
                }
            } };

    @Override
    public String getDependantPath() {
        return "/db/digitalLines/number/box/enabled";
    }

    @Override
    public void onChange(Map<String, Integer> context, String value) {
        // Any value other than the exact string 1, including null, triggers the resets; a value of
        // 1 leaves the entries alone.
        if (!"1".equals(value)) {
            processResetActions(context, resetActions);
        }
    }

}
