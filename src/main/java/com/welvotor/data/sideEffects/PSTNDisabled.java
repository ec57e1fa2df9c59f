/*
 * Reacts to a PSTN distribution's active flag being cleared, meaning any value other than "1". It
 * always resets callback trigger lines that name this PSTN and distribution. When distribution 1
 * is the one cleared, it first writes "0" to the active flag of distributions 2 and 3 in the same
 * box, then clears the matching line appearance keys. Both resets go through processResetActions,
 * which reads the entries under each action's search path and writes the reset entries produced.
 */
package com.welvotor.data.sideEffects;

import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.DataBunch;
import com.welvotor.data.impl.DataEntry;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PSTNDisabled extends SideEffect {
	
	private static Log logger = LogFactory.getLog(PSTNDisabled.class);
	
	public String getDependantPath() {
		return "/db/PSTN/box/dist/active";
	}

	/**
	 * Searches the trigger lines of the PSTN's own box and writes "0" to the auto callback active
	 * flag of each entry naming this PSTN and distribution; for example, PSTN 2 and distribution 1
	 * give "CO_POS2_DR1".
	 */
	private ResetAction callbackTriggerLineAction = new ResetValueAction("/db/callback/auto/box[{0}]/triggerLine", "/db/callback/auto/box/active", "0") {
		private static final String CO_ACTION_FORMAT = "CO_POS{0}_DR{1}";
		public String getSearchPath(Map<String, Integer> context) {
			int boxId = context.get("/db/PSTN/box");
			return MessageFormat.format(super.getSearchPath(context), boxId);
		}
		public String[] getSearchValues(Map<String, Integer> context) {
			Integer pstnId = context.get("/db/PSTN");
			Integer distId = context.get("/db/PSTN/box/dist");
			return new String[]{MessageFormat.format(CO_ACTION_FORMAT, pstnId, distId)};
		}
	};
	
	/**
	 * Sets each local extension line appearance key equal to "CO_BOX{box}_POS{pstn}" to the empty
	 * string, searching and resetting the same path; for example, box 1 and PSTN 3 give
	 * "CO_BOX1_POS3".
	 */
	private ResetAction lineApperanceAction = new ResetValueAction("/db/localExt/box/lineAppearanceKey/value", "") {
		private static final String CO_ACTION_FORMAT = "CO_BOX{0}_POS{1}";
		public String[] getSearchValues(Map<String, Integer> context) {
			Integer pstnId = context.get("/db/PSTN");
			Integer boxId = context.get("/db/PSTN/box");
			return new String[]{ MessageFormat.format(CO_ACTION_FORMAT, boxId, pstnId) };
		}
	};
	
	public void onChange(Map<String, Integer> context, String value) {
		if (!"1".equals(value)) {
			if (context.get("/db/PSTN/box/dist") == 1) {
				try {
					DataBunch bunch = new DataBunch();
					// Works on a copy so that distribution indices 2 and 3 can be set without
					// altering the caller's map, which is later passed to processResetActions.
					Map<String, Integer> ctx = new HashMap<String, Integer>(context);
					ctx.put("/db/PSTN/box/dist", 2);
					DataEntry entry = new DataEntry("/db/PSTN/box/dist/active", "0");
					entry.setContext(ctx);
					bunch.add(entry);
					
					ctx.put("/db/PSTN/box/dist", 3);
					entry = new DataEntry("/db/PSTN/box/dist/active", "0");
					entry.setContext(ctx);
					bunch.add(entry);
					
					getDataManager().set(bunch);
				}
				catch (TSDataAccessException e) {
					logger.error("Failed to disable PSTN dists", e);
				}
				
				// Runs even if writing distributions 2 and 3 failed, because that failure is only
				// logged.
				processResetActions(context, lineApperanceAction);
			}
			
			processResetActions(context, callbackTriggerLineAction);
		}
	}
}
