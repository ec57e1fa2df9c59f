/*
 * Removes references to a local extension when its local voicemail activation type turns off owner
 * or voicemail use. onChange first copies the localVM indices into localExt context keys and
 * rebuilds the identifiers to search for. When the owner flag is off, it also resets the handset
 * id and clears line appearance keys that name the extension, then hands over to the base class.
 * getSearchValues returns the identifiers left by the last updateSearchStrings call.
 */
package com.welvotor.phoenix.data.sideEffects;

import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.DataEntry;
import com.welvotor.phoenix.lext.ActivationType;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LocalVMActivationTypeChange extends
        AbstractVMActivationTypeChanged {
    private static Log logger = LogFactory
            .getLog(LocalVMActivationTypeChange.class);

    private static final String LEXT_IDENT = "LEXT_BOX{0}_POS{1}";
    private static final String QUEUE_LEXT_IDENT = "QUEUE-EXT_BOX{0}_POS{1}";
    private static final String LVM_IDENT = "LVM_BOX{0}_POS{1}";

    private String[] searchStrings = new String[0];

 

    /**
     * For box 2 and position 5, this action searches for LEXT_BOX2_POS5 and QUEUE-EXT_BOX2_POS5.
     */
    private ResetAction lineApperanceAction = new ResetValueAction(
            "/db/localExt/box/lineAppearanceKey/value", "") {

        public String[] getSearchValues(Map<String, Integer> context) {
            Integer lextId = context.get("/db/localVM");
            Integer boxId = context.get("/db/localVM/box");

            return new String[] { MessageFormat.format(LEXT_IDENT, boxId,
                    lextId), MessageFormat.format(QUEUE_LEXT_IDENT, boxId,
                    lextId) };
        }
    };

    @Override
    public String getDependantPath() {
        return "/db/localVM/box/activationType";
    }

    /**
     * The caller's map is changed, so the handset write and the base class see the same box and
     * position under localExt keys.
     */
    public final void updateContext(Map<String, Integer> context) {
        context.put("/db/localExt", context.get("/db/localVM"));
        context.put("/db/localExt/box", context.get("/db/localVM/box"));
    }

    public final void updateSearchStrings(Map<String, Integer> context,
            ActivationType value) {
        List<String> strings = new ArrayList<String>();
        Integer lextId = context.get("/db/localVM");
        Integer boxId = context.get("/db/localVM/box");
        // Owner off adds the two extension identifiers and voicemail off adds the LVM one. With
        // both on, the array is empty.
        if (!value.isOwnerEnabled()) {
            strings.add(MessageFormat.format(LEXT_IDENT, boxId, lextId));
            strings.add(MessageFormat.format(QUEUE_LEXT_IDENT, boxId, lextId));
        }
        if (!value.isVmEnabled()) {
            strings.add(MessageFormat.format(LVM_IDENT, boxId, lextId));
        }

        searchStrings = strings.toArray(new String[0]);
    }

    public void onChange(Map<String, Integer> context, ActivationType value) {
        // The context must be updated before the handset entry takes it, and the search strings
        // must be rebuilt before the base class runs.
        updateContext(context);
        updateSearchStrings(context, value);

        // Update the LEXT handset id
        if (!value.isOwnerEnabled()) {
           
            DataEntry handsetEntry = new DataEntry("/db/localExt/box/handsetID",
                    "HANDSET_ID_NOT_CONFIGURED");
            handsetEntry.setContext(context);
            try {
                // A failed write is only logged, and the line appearance reset still runs.
                getDataManager().set(handsetEntry);
            } catch (TSDataAccessException e) {
                logger.error("Failed to update lext hand set id", e);
            }

            //Remove any references to this LEXT in the line appearance key
            processResetActions(context, lineApperanceAction);
            
           
        }
        
        
        super.onChange(context, value);
    }

    public boolean isCheckRequired(ActivationType type) {
        // Returns true exactly when updateSearchStrings leaves a non-empty array.
        return !type.isOwnerEnabled() || !type.isVmEnabled();
    }

    public String[] getSearchValues(Map<String, Integer> context) {
        return searchStrings;
    }
}
