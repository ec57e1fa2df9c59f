/*
 * Clears references to a VoIP number once that number is disabled on a box. It watches the per-box
 * enabled flag, and when that flag becomes false it passes three reset actions to
 * processResetActions. The actions locate entries holding this number's identifier and write a
 * neutral value back. The identifiers are built from the context map, which carries the box and
 * number indices of the changed entry.
 */
package com.welvotor.phoenix.data.sideEffects;

import com.welvotor.phoenix.data.DataAccessType;

import java.text.MessageFormat;
import java.util.Map;

public class VoIPNumberDisabled extends SideEffect<Boolean>
{

    /**
     * Box goes in {0} and number in {1}, so box 2, number 3 formats to VOIPNUM_BOX2_POS3.
     */
    private static final String VOIP_NUM_IDENT = "VOIPNUM_BOX{0}_POS{1}";
    /**
     * Callback trigger lines name only the number position, e.g. number 3 gives VOIPNUM_POS3.
     */
    private static final String VOIP_NUM_TRIGGER_IDENT = "VOIPNUM_POS{0}";

    /**
     * Caller IDs naming this number revert to VoIPCallerID_DEFAULT, and line appearance keys
     * naming it are emptied. The third action searches the auto callback trigger line of this box
     * and writes "0" to its active flag.
     */
    private ResetValueAction[] resetActions = new ResetValueAction[] {
        new ResetValueAction(
            "/db/localExt/box/callerId",
            "VoIPCallerID_DEFAULT")
        {
            @Override
            public String[] getSearchValues(Map<String, Integer> context)
            {
                Integer numberId = context.get("/db/VoIP/number");
                Integer boxId = context.get("/db/VoIP/number/box");
                return new String[] { MessageFormat.format(VOIP_NUM_IDENT, boxId, numberId) };
            }
        },
        new ResetValueAction(
            "/db/localExt/box/lineAppearanceKey/value",
            "")
        {
            @Override
            public String[] getSearchValues(Map<String, Integer> context)
            {
                Integer numId = context.get(
                    "/db/VoIP/number");
                Integer boxId = context.get(
                    "/db/VoIP/number/box");
                return new String[] { MessageFormat.format(VOIP_NUM_IDENT, boxId, numId) };
            }
        },
        new ResetValueAction(
            "/db/callback/auto/box[{0}]/triggerLine",
            "/db/callback/auto/box/active",
            "0")
        {
            @Override
            public String getSearchPath(Map<String, Integer> context)
            {
                // Fills the {0} in the search path with the box index, so only that box's callback
                // is searched, e.g. box 2 gives /db/callback/auto/box[2]/triggerLine.
                int boxId = context.get("/db/VoIP/number/box");
                return MessageFormat.format(super.getSearchPath(context), boxId);
            }

            @Override
            public String[] getSearchValues(Map<String, Integer> context)
            {
                Integer numberId = context.get("/db/VoIP/number");
                return new String[] { MessageFormat.format(VOIP_NUM_TRIGGER_IDENT, numberId) };
            }
        },

    };

    public VoIPNumberDisabled()
    {
        super(DataAccessType.BOOLEAN);
    }

    @Override
    public String getDependantPath()
    {
        return "/db/VoIP/number/box/enabled";
    }

    @Override
    public void onChange(Map<String, Integer> context, Boolean value)
    {
        // Only a change to false runs the resets; enabling a number does nothing.
        if (!value.booleanValue())
        {
            processResetActions(context, resetActions);
        }
    }
}
