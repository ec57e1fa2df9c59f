/*
 * Reacts when a PSTN box distribution's active flag turns false by clearing the settings that
 * point at it. Disabling dist 1 also writes active "0" for dists 2 and 3 of the same PSTN and box
 * in one batch, then clears matching local extension line appearance keys. Every disabled dist
 * then resets the callback box whose trigger line names that PSTN and dist. Failing to write the
 * extra dists is logged and does not stop the reset actions.
 */
package com.welvotor.phoenix.data.sideEffects;

import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.DataBunch;
import com.welvotor.phoenix.data.impl.DataEntry;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PSTNDisabled extends SideEffect<Boolean> {
	
	private static Log logger = LogFactory.getLog(PSTNDisabled.class);
	
	/**
	 * Finds callback trigger lines that equal the disabled PSTN/dist identifier and, for each
	 * match, writes "0" to the callback box's active flag using the matched entry's context.
	 */
	private ResetAction callbackTriggerLineAction = new ResetValueAction("/db/callback/auto/box[{0}]/triggerLine", "/db/callback/auto/box/active", "0") {
		private static final String CO_ACTION_FORMAT = "CO_POS{0}_DR{1}";

		@Override
		public String getSearchPath(Map<String, Integer> context) {
			// Puts the PSTN box index into the "[{0}]" slot, so box 3 searches
			// "/db/callback/auto/box[3]/triggerLine" only.
			int boxId = context.get("/db/PSTN/box");
			return MessageFormat.format(super.getSearchPath(context), boxId);
		}
		
		@Override
		public String[] getSearchValues(Map<String, Integer> context) {
			Integer pstnId = context.get("/db/PSTN");
			Integer distId = context.get("/db/PSTN/box/dist");
			// PSTN 2, dist 1 gives "CO_POS2_DR1".
			return new String[] { MessageFormat.format(CO_ACTION_FORMAT, pstnId, distId) };
		}
	};
	
	/**
	 * With the two-argument constructor the reset path equals the search path, so each matching
	 * line appearance key value is itself cleared to "".
	 */
	private ResetAction lineApperanceAction = new ResetValueAction("/db/localExt/box/lineAppearanceKey/value", "") {
		private static final String CO_ACTION_FORMAT = "CO_BOX{0}_POS{1}";

		@Override
		public String[] getSearchValues(Map<String, Integer> context) {
			Integer pstnId = context.get("/db/PSTN");
			Integer boxId = context.get("/db/PSTN/box");
			// The box comes first here, unlike the trigger line format: box 1, PSTN 2 gives
			// "CO_BOX1_POS2".
			return new String[] { MessageFormat.format(CO_ACTION_FORMAT, boxId, pstnId) };
		}
	};
	
	public PSTNDisabled() {
		super(DataAccessType.BOOLEAN);
	}

	@Override
	public String getDependantPath() {
		return "/db/PSTN/box/dist/active";
	}

	@Override
	public void onChange(Map<String, Integer> context, Boolean value) {
		if (!value) {
			// Disabling the first dist also disables dists 2 and 3
			if (context.get("/db/PSTN/box/dist") == 1) {
				try {
					DataBunch bunch = new DataBunch();
					// Copies the context so the caller's map keeps dist 1 for the reset actions
					// run below.
					Map<String, Integer> ctx = new HashMap<String, Integer>(context);
					ctx.put("/db/PSTN/box/dist", 2);
					DataEntry entry = new DataEntry("/db/PSTN/box/dist/active","0");
					entry.setContext(ctx);
					bunch.add(entry);
					
					ctx.put("/db/PSTN/box/dist", 3);
					entry = new DataEntry("/db/PSTN/box/dist/active","0");
					entry.setContext(ctx);
					bunch.add(entry);
					
					getDataManager().set(bunch);
				} catch (TSDataAccessException e) {
					logger.error("Failed to disable PSTN dists", e);
				}
				// Line appearances are cleared only when dist 1 goes off, since that takes the
				// whole box's dists down.
				processResetActions(context, lineApperanceAction);
			}
			processResetActions(context, callbackTriggerLineAction);
		}
	}

}
