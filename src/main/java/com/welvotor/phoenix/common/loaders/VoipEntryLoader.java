/*
 * Builds the list of enabled VoIP numbers across all active boxes so they can be offered as
 * display choices. For each active box it probes three number slots per VoIP trunk, reads each
 * slot's digits and enabled flag, and keeps only the enabled ones, each shown as VoIP followed by
 * its digits. fetchModel replaces the caller's list with this result on every call.
 */
package com.welvotor.phoenix.common.loaders;

import com.welvotor.phoenix.common.model.TSBox;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;
import com.welvotor.phoenix.model.DisplayValueProvider;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VoipEntryLoader extends AbstractModelLoader<List<DisplayValueProvider>> {
	private static class VoipEntry implements DisplayValueProvider {

		private final int boxId;
		private final int voipId;
		private String digits;
		private boolean enabled;

		private VoipEntry(int boxId, int voipId) {
			this.boxId = boxId;
			this.voipId = voipId;
		}

		public String getDigits() {
			return digits;
		}

		@Override
		public String getDisplayValue() {
			return VOIP_DISPLAYVALUE.format(new Object[] {digits});
		}
		
		public boolean isEnabled() {
			return enabled;
		}

		public void setDigits(String digits) {
			this.digits = digits;
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		@Override
		public String toString() {
			return VOIP_LISTING.format(new Object[] {boxId, voipId});
		}
		
	}

	private static final MessageFormat VOIP_DISPLAYVALUE = new MessageFormat("VoIP - {0}");

	/**
	 * Slot {0} is the box id and {1} the VoIP number, as loadModelObject is passed boxId then
	 * voipId; box 2, number 5 gives /db/VoIP/number[5]/box[2]/digits.
	 */
	private static final MessageFormat VOIP_DIGITS = new MessageFormat("/db/VoIP/number[{1}]/box[{0}]/digits");
	private static final MessageFormat VOIP_ENABLED = new MessageFormat("/db/VoIP/number[{1}]/box[{0}]/enabled");
	private static final MessageFormat VOIP_LISTING = new MessageFormat("VOIPNUM_BOX{0}_POS{1}_INSTANCE0");
	private DataAccessProperties[] accessProperties;
	
	public VoipEntryLoader() {
		accessProperties = new DataAccessProperties[] {
				new DataAccessProperties("digits", VOIP_DIGITS, DataAccessType.STRING),
				new DataAccessProperties("enabled", VOIP_ENABLED, DataAccessType.BOOLEAN),
		};
	}	
	
	private List<VoipEntry> getActiveVoIPNumbers() {
		try {
			List<VoipEntry> activeVoipNumbers = new ArrayList<VoipEntry>();
			ArrayList<TSBox> activeBoxes = TSPropertiesLoader.getSystemProperties(getCommunicationManager()).getActiveBoxes();			
			for (TSBox box : activeBoxes) {
				int boxId = box.getId();
				int voIPTrunks = box.getVoIPTrunks();		
				if (0 == voIPTrunks) {
					continue;
				}			
				// Three numbers per trunk with ids starting at 1: 2 trunks give an exclusive bound
				// of 7, so ids 1 to 6 are read.
				int maxVoipNumbers = voIPTrunks * 3 + 1;
				for (int voipId = 1; voipId < maxVoipNumbers; voipId++) {
					VoipEntry voipNumber = new VoipEntry(boxId, voipId);
					loadModelObject(accessProperties, voipNumber, boxId, voipId);
					if (voipNumber.enabled) {
						activeVoipNumbers.add(voipNumber);
					}
				}
			}
			return activeVoipNumbers;
		} catch (TSDataAccessException e) {
			// A data access failure anywhere discards the entries already collected and returns an
			// empty, unmodifiable list.
			return Collections.emptyList();
		}
	}

	@Override
	protected void fetchModel(List<DisplayValueProvider> model) throws TSDataAccessException {
		// Clearing first leaves the caller's list holding only the current enabled numbers.
		model.clear();
		model.addAll(getActiveVoIPNumbers());
	}

	@Override
	protected void saveModel(List<DisplayValueProvider> modelObject) throws TSDataAccessException {
	}

}
