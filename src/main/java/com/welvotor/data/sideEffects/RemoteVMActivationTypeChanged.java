/*
 * Handles a remote voicemail activation type change. It copies the remote VM indices onto the
 * remote extension keys in the context and works out which identifiers to search for, then hands
 * over to the shared voicemail handling. isCheckRequired and getSearchValues reflect the same
 * decision: a check is needed only when the owner or the mailbox is disabled.
 */
package com.welvotor.data.sideEffects;

import com.welvotor.model.ActivationType;
import com.welvotor.model.RemoteVM;
import com.welvotor.model.Voicemail;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RemoteVMActivationTypeChanged extends AbstractVMActivationTypeChanged {

	private static final String REXT_IDENT = "REXT_BOX{0}_POS{1}";
	private static final String RVM_IDENT = "RVM_BOX{0}_POS{1}";
	
	/**
	 * Set by each onChange call and returned unchanged by getSearchValues, so it always reflects
	 * the most recent change.
	 */
	private String[] searchStrings = new String[0];
	
	public String getDependantPath() {
		return "/db/remoteVM/box/activationType";
	}
	
	private void updateContext(Map<String, Integer> context) {
		// Changes the caller's map itself, so the remote extension keys are present for the rest
		// of this call chain.
		context.put("/db/remoteExt", context.get("/db/remoteVM"));
		context.put("/db/remoteExt/box", context.get("/db/remoteVM/box"));
	}
	
	/**
	 * Example: box 2 and position 5 with the owner disabled and the mailbox enabled give only
	 * "REXT_BOX2_POS5"; if both are enabled, the array is empty.
	 */
	private void updateSearchStrings(Map<String, Integer> context, ActivationType value) {
		List<String> strings = new ArrayList<String>();
		Integer rextId = context.get("/db/remoteVM");
		Integer boxId = context.get("/db/remoteVM/box");

		if (!value.isOwnerEnabled()) {
			strings.add(MessageFormat.format(REXT_IDENT, boxId, rextId));
		}
		if (!value.isMailboxEnabled()) {
			strings.add(MessageFormat.format(RVM_IDENT, boxId, rextId));
		}
		
		searchStrings = strings.toArray(new String[0]);
	}
	
	public void onChange(Map<String, Integer> context, String value) {
		updateContext(context);
		updateSearchStrings(context, getActivationType(value));
		super.onChange(context, value);
	}
	
	public boolean isCheckRequired(String value) {
		ActivationType activationType = getActivationType(value);
		return !activationType.isOwnerEnabled() || !activationType.isMailboxEnabled();
	}
	
	public String[] getSearchValues(Map<String, Integer> context) {
		return searchStrings;
	}

	protected Class<? extends Voicemail> getActivationTypeClass() {
		return RemoteVM.class;
	}

}
