/*
 * Handles changes to a local voicemail activation type. It copies the voicemail box and position
 * into the local extension context and builds the identifiers to search for: extension and queue
 * identifiers when the owner is disabled, and the voicemail identifier when the mailbox is
 * disabled. With the owner disabled, it also marks the extension handset as not configured and,
 * unless skipLLA is set, clears matching line appearance keys before the superclass onChange runs.
 */
package com.welvotor.data.sideEffects;

import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.DataEntry;
import com.welvotor.model.ActivationType;
import com.welvotor.model.LocalVM;
import com.welvotor.model.Voicemail;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LocalVMActivationTypeChange extends AbstractVMActivationTypeChanged
{

    private static Log logger = LogFactory
            .getLog(LocalVMActivationTypeChange.class);

    /**
     * Instance state that updateSearchStrings writes on each change and getSearchValues returns.
     * It holds the strings from the last change until the next one.
     */
    private String[] searchStrings = new String[0];

    /**
     * While set, a change leaves the line appearance keys of the extension as they are.
     */
    private static boolean skipLLA = false;

    public static void setSkipLLA(boolean skip)
    {
        skipLLA = skip;
    }

    @Override
    public String getDependantPath()
    {
        return "/db/localVM/box/activationType";
    }

    /**
     * The patterns take the box id and then the position, so box 2 at position 5 gives
     * LEXT_BOX2_POS5. MessageFormat groups ids of 1000 or more by locale.
     */
    private static final String LEXT_IDENT = "LEXT_BOX{0}_POS{1}";
    private static final String QUEUE_LEXT_IDENT = "QUEUE-EXT_BOX{0}_POS{1}";
    private static final String LVM_IDENT = "LVM_BOX{0}_POS{1}";

    public LocalVMActivationTypeChange()
    {
    }

    /**
     * Resets line appearance key values that match this extension's plain or queue identifier to
     * empty, using the local voicemail ids from the context.
     */
    private ResetAction lineApperanceAction = new ResetValueAction(
            "/db/localExt/box/lineAppearanceKey/value", "")
    {
        @Override
        public String[] getSearchValues(Map<String, Integer> aContext)
        {
            Integer lextId = aContext.get("/db/localVM");
            Integer boxId = aContext.get("/db/localVM/box");
            return new String[] {
                    MessageFormat.format(LEXT_IDENT, boxId, lextId),
                    MessageFormat.format(QUEUE_LEXT_IDENT, boxId, lextId) };
        }
    };

    /**
     * Copies the local voicemail box and position ids into the local
     * extension context.
     */
    public final void updateContext(Map<String, Integer> aContext)
    {
        // Must run before the handset write, so that the write's context targets the matching
        // extension.
        aContext.put("/db/localExt", aContext.get("/db/localVM"));
        aContext.put("/db/localExt/box", aContext.get("/db/localVM/box"));
    }

    public final void updateSearchStrings(Map<String, Integer> aContext,
            ActivationType aActivationType)
    {
        List<String> strings = new ArrayList<String>();
        Integer lextId = aContext.get("/db/localVM");
        Integer boxId = aContext.get("/db/localVM/box");
        // Owner disabled with mailbox enabled, for box 1 at position 3, gives only LEXT_BOX1_POS3
        // and QUEUE-EXT_BOX1_POS3.
        if (!aActivationType.isOwnerEnabled())
        {
            strings.add(MessageFormat.format(LEXT_IDENT, boxId, lextId));
            strings.add(MessageFormat.format(QUEUE_LEXT_IDENT, boxId, lextId));
        }
        if (!aActivationType.isMailboxEnabled())
        {
            strings.add(MessageFormat.format(LVM_IDENT, boxId, lextId));
        }
        searchStrings = strings.toArray(new String[0]);
    }

    @Override
    public void onChange(Map<String, Integer> aContext, String aNewValue)
    {
        ActivationType activationType = getActivationType(aNewValue);
        updateContext(aContext);
        updateSearchStrings(aContext, activationType);
        if (!activationType.isOwnerEnabled())
        {
            DataEntry entry = new DataEntry("/db/localExt/box/handsetID",
                    "HANDSET_ID_NOT_CONFIGURED");
            entry.setContext(aContext);
            try
            {
                getDataManager().set(entry);
            }
            catch (TSDataAccessException e)
            {
                logger.error("Failed to update lext hand set id", e);
            }
            if (!skipLLA)
            {
                processResetActions(aContext, lineApperanceAction);
            }
        }
        // Runs after the handset and line appearance updates, with searchStrings already set for
        // this change.
        super.onChange(aContext, aNewValue);
    }

    @Override
    public boolean isCheckRequired(String value)
    {
        ActivationType activationType = getActivationType(value);
        // Mirrors updateSearchStrings: a check is required exactly when at least one search string
        // would be produced.
        return !activationType.isOwnerEnabled()
                || !activationType.isMailboxEnabled();
    }

    @Override
    public String[] getSearchValues(Map<String, Integer> context)
    {
        return searchStrings;
    }

    @Override
    protected Class<? extends Voicemail> getActivationTypeClass()
    {
        return LocalVM.class;
    }

}
