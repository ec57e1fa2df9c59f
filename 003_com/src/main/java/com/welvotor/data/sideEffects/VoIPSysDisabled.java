/*
 * Runs cleanup when the active flag of a VoIP service provider is set to any value other than "1".
 * It first writes "ReservedLines_Shared" to that provider's reservedLines entry through the data
 * manager. It then hands the reset actions to processResetActions from SideEffect. Each reset
 * action's search value is "SP_<n>", where n is the provider index taken from the change context,
 * so only hunt groups and number boxes tied to this provider are matched.
 */
package com.welvotor.data.sideEffects;

import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.DataBunch;
import com.welvotor.data.impl.DataEntry;

import java.text.MessageFormat;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VoIPSysDisabled extends SideEffect {

	private static Log logger = LogFactory.getLog(VoIPSysDisabled.class);
	private static final String VOIP_SP_IDENT = "SP_{0}";
	
	/**
	 * Each entry pairs a search path with a reset path and the value to write there; the value
	 * searched for comes from getSearchValues in the inner class below.
	 */
	private ResetAction resetActions[] = new ResetAction[] {
		new VoIPSysResetAction("/db/huntGroups/huntGroup/type", "/db/huntGroups/huntGroup/type", ""),
		new VoIPSysResetAction("/db/huntGroups/huntGroup/type", "/db/huntGroups/huntGroup/active", "0"),
		new VoIPSysResetAction("/db/VoIP/number/box/serviceProvider", "/db/VoIP/number/box/enabled", "0"),
		new VoIPSysResetAction("/db/VoIP/number/box/serviceProvider", "/db/VoIP/number/box/serviceProvider", "SP_TS"),
	};
	
	@Override
	public String getDependantPath() {
		return "/db/VoIP/sys/sp/active";
	}

	@Override
	public void onChange(Map<String, Integer> context, String value) {
		// Any value other than "1", including null, starts the cleanup, because "1".equals(null)
		// is false; a value of "1" does nothing.
		if(!"1".equals(value)) {
			DataBunch bunch = new DataBunch();
			
			DataEntry reservedLines = new DataEntry("/db/VoIP/sys/sp/reservedLines","ReservedLines_Shared");
			// The context supplies the provider index, so the entry addresses this provider's
			// reservedLines and not another's.
			reservedLines.setContext(context);
			bunch.add(reservedLines);
			
			try {
				getDataManager().set(bunch);
			} catch (TSDataAccessException e) {
				logger.error("Failed to release VoIP reserved lines",e);
			}
			processResetActions(context, resetActions);
		}
	}
	
	private class VoIPSysResetAction extends ResetValueAction {

		public VoIPSysResetAction(String searchPath, String resetPath,
				String resetValue) {
			super(searchPath, resetPath, resetValue);
		}
		
		@Override
		public String[] getSearchValues(Map<String, Integer> ctx) {
			// The context value is unboxed to int, so a context without this key throws
			// NullPointerException; with index 2 the search value is "SP_2".
			int sp = ctx.get("/db/VoIP/sys/sp");
			return new String[] {MessageFormat.format(VOIP_SP_IDENT,sp)};
		}
	}
}
