/*
 * One tab's call cascade: three handlers and three ring counts kept in parallel lists by position,
 * plus an announcement that only the answered tab may read or set.
 */
package com.welvotor.phoenix.common.model;

import com.welvotor.phoenix.common.callcascade.CallCascadeItem;
import com.welvotor.phoenix.common.callcascade.CallCascadeManager;
import com.welvotor.phoenix.common.model.CallHandlingOptions.CallHandlingTab;

import java.util.ArrayList;
import java.util.List;

public class CallHandlingPage {

    /**
     * Fixes the default length of both lists; the three positions match those used for the rule
     * paths in CallHandlingOptions.
     */
    private int lineCount = 3;
    private AnsweredAction announcement;
    private CallHandlingTab tab;
    private List<CallCascadeItem> handlers = new ArrayList<CallCascadeItem>();
    private List<Integer> ringCounts = new ArrayList<Integer>();

    public CallHandlingPage(CallHandlingTab tab) {
        this.tab = tab;
        CallCascadeItem nothing = CallCascadeManager.getInstance().findItemForKey("NOTHING");
        CallCascadeItem hup = CallCascadeManager.getInstance().findItemForKey("HUP");
        for (int i = 0; i < lineCount; ++i) {
            // dnd starts every position at the "HUP" item and other tabs at "NOTHING". One item
            // object is repeated in each slot, and each ring count defaults to 4.
            CallCascadeItem cci = CallHandlingTab.dnd.equals(tab) ? hup : nothing;
            handlers.add(cci);
            ringCounts.add(4);
        }
    }

    public AnsweredAction getAnnouncement() {
        // Throws IllegalStateException for any tab other than answered, and so does the setter.
        if (!CallHandlingTab.answered.equals(tab)) {
            throw new IllegalStateException("annoucement only appropriate for Answered tab");
        }

        return announcement;
    }
    public List<CallCascadeItem> getHandlers() {
        return handlers;
    }
    public void setAnnouncement(AnsweredAction announcement) {
        if (!CallHandlingTab.answered.equals(tab)) {
            throw new IllegalStateException("annoucement only appropriate for Answered tab");
        }

        this.announcement = announcement;
    }
    public void setHandlers(List<CallCascadeItem> handlers) {
        // Stores the given list as is, with no size check against the three-entry default or the
        // ring-count list.
        this.handlers = handlers;
    }

    /**
     * @return the ringCounts
     */
    public List<Integer> getRingCounts() {
        return ringCounts;
    }

    /**
     * @param ringCounts the ringCounts to set
     */
    public void setRingCounts(List<Integer> ringCounts) {
        this.ringCounts = ringCounts;
    }
}
