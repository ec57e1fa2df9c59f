/*
 * Turns a remote VM activation type change into a set of identifiers for the inherited check.
 * Before delegating, it copies the remoteVM indices into remoteExt keys of the context and builds
 * the identifiers to search for, kept in a field that getSearchValues returns. The field must be
 * filled before super.onChange runs, so the order in onChange matters.
 */
package com.welvotor.phoenix.data.sideEffects;

import com.welvotor.phoenix.lext.ActivationType;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RemoteVMActivationTypeChanged extends AbstractVMActivationTypeChanged {

	private static final String REXT_IDENT = "REXT_BOX{0}_POS{1}";
	private static final String RVM_IDENT = "RVM_BOX{0}_POS{1}";
	/**
	 * Holds the result of the most recent onChange; it is empty before the first change.
	 */
	private String[] searchStrings = new String[0];
	
	@Override
	public String getDependantPath() {
		return "/db/remoteVM/box/activationType";
	}
	
	private void updateContext(Map<String, Integer> context) {
		// Writes into the caller's map, so later code reading the remoteExt keys sees the remoteVM
		// indices.
		context.put("/db/remoteExt", context.get("/db/remoteVM"));
		context.put("/db/remoteExt/box", context.get("/db/remoteVM/box"));
	}
	
	private void updateSearchStrings(Map<String, Integer> context, ActivationType value) {
		List<String> strings = new ArrayList<String>();
		Integer rextId = context.get("/db/remoteVM");
		Integer boxId = context.get("/db/remoteVM/box");
		if (!value.isOwnerEnabled()) {
			// Box 2, remote VM 4 with owner disabled gives "REXT_BOX2_POS4"; a disabled VM adds
			// "RVM_BOX2_POS4".
			strings.add(MessageFormat.format(REXT_IDENT, boxId, rextId));
		}
		if (!value.isVmEnabled()) {
			strings.add(MessageFormat.format(RVM_IDENT, boxId, rextId));
		}
		searchStrings = strings.toArray(new String[0]);
	}
	
	@Override
	public void onChange(Map<String, Integer> context, ActivationType value) {
		updateContext(context);
		updateSearchStrings(context, value);
		super.onChange(context, value);
	}
	
	@Override
	public boolean isCheckRequired(ActivationType value) {
		// True exactly when at least one identifier was added, matching updateSearchStrings.
		return !value.isOwnerEnabled() || !value.isVmEnabled();
	}

	@Override
	public String[] getSearchValues(Map<String, Integer> context) {
		return searchStrings;
	}

}
