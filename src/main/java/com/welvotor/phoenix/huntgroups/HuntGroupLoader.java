/*
 * Loads and saves the hunt group screen's data. fetchModel gives a HuntGroupEnumSubLoader the
 * communication manager and loads each hunt group in the settings list. It then fills every
 * HuntGroupType except CO with service provider fields, a VoIP flag and a line count. Last, it
 * reads the overflow tone flag into the settings. saveChangeModel writes that flag for each
 * HuntGroupSettings change and then hands the same change set to the sub loader. The type values
 * are stored on the enum constants, so every user of HuntGroupType shares them.
 */
package com.welvotor.phoenix.huntgroups;

import com.welvotor.phoenix.common.loaders.HuntGroupEnumSubLoader;
import com.welvotor.phoenix.common.model.HuntGroupEnum;
import com.welvotor.phoenix.common.model.HuntGroupType;
import com.welvotor.phoenix.common.model.TSBox;
import com.welvotor.phoenix.common.model.TSProperties;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.DataManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.DataBunch;
import com.welvotor.phoenix.data.impl.DataEntry;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;
import com.welvotor.phoenix.model.ChangeModel;

import java.text.MessageFormat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HuntGroupLoader extends AbstractModelLoader<HuntGroupSettings> {
	public static final int MAX_HUNT_GROUP = 9;	
	private static Log logger = LogFactory.getLog(HuntGroupLoader.class);
	/**
	 * Settings-level fields, used both to load and to save HuntGroupSettings.
	 */
	private DataAccessProperties[] settingsAccessProperties = { 
			new DataAccessProperties("overflowToneEnabled", new MessageFormat("/db/huntGroups/overflowToneEnabled"), DataAccessType.BOOLEAN), 
		};
		
	/**
	 * Per-provider fields. {0} is filled with a HuntGroupType id, so each type reads its own
	 * sp[id] node.
	 */
	private DataAccessProperties[] spAccessProperties = { 
			new DataAccessProperties("active", new MessageFormat("/db/VoIP/sys/sp[{0}]/active"), DataAccessType.BOOLEAN), 
			new DataAccessProperties("providerName", new MessageFormat("/db/VoIP/sys/sp[{0}]/providerName"), DataAccessType.STRING),
			new DataAccessProperties("reservedLinesString", new MessageFormat("/db/VoIP/sys/sp[{0}]/reservedLines"), DataAccessType.STRING) };



	HuntGroupEnumSubLoader huntGroupLoader = new HuntGroupEnumSubLoader();
	
	@Override
	protected void fetchModel(HuntGroupSettings huntGroupSettings) throws TSDataAccessException {
		// Set on each fetch before any load call, so the sub loader works through this loader's
		// current communication manager.
		this.huntGroupLoader.setCommunicationManager(this.getCommunicationManager());
		
		for(HuntGroupEnum hg : huntGroupSettings.getHuntGroups()){			
			this.huntGroupLoader.load(hg);
		}		
		
		this.fetchAvailableTypes();
		this.loadModelObject(this.settingsAccessProperties, huntGroupSettings);
	}
	
	private void fetchAvailableTypes() throws TSDataAccessException {
		int availableLines = getNumberAvailableLines();
		boolean voipEnabled = isVoIPEnabled();
		
		for (HuntGroupType type: HuntGroupType.values()) {
			// CO is skipped and keeps whatever VoIP flag and line count it already had.
			if ((type != HuntGroupType.CO)) {
				loadModelObject(spAccessProperties, type, type.getId());
				type.setVoIPEnabled(voipEnabled);
				// A type may use the shared free lines plus the lines reserved for itself. For
				// example, 6 free lines and 2 reserved for the type gives 8.
				type.setAvailableLines(availableLines + type.getReservedLines());
			}
		}
	}
	
	private static final MessageFormat VOIP_TRUNKS = new MessageFormat("/db/platform/box[{0}]/VoIPTrunks"); 
	/**
	 * Issues one request for each of boxes 1 to 4. It returns true if any VoIPTrunks value is not
	 * the string "0", and a null value also counts.
	 */
	private boolean isVoIPEnabled() throws TSDataAccessException {
		DataManager dataManager = getDataManager();
		boolean hasVoIP = false;
		
		Integer[] args = new Integer[1];
		for (int ix = 1; ix < 5; ix ++) {
			args[0] = ix;
			DataEntry voipTrunks = new DataEntry(VOIP_TRUNKS.format(args));
			DataBunch dataBunch = new DataBunch();
			dataBunch.add(voipTrunks);
			dataManager.get(dataBunch);
			if (! "0".equals(voipTrunks.getValue())) {
				hasVoIP = true;
			}
		}

		return hasVoIP;
	}
	
	/**
	 * Sums the VoIP trunks of all active boxes, then subtracts the counts written after an
	 * underscore in two database values. For example, 8 trunks with ReservedLines_2 and
	 * ReservedLines_1 gives 5. ReservedLines_Shared, and values without an underscore, subtract
	 * nothing.
	 */
	private int getNumberAvailableLines() throws TSDataAccessException {
		TSProperties prop = TSPropertiesLoader.getSystemProperties(getCommunicationManager());
		int totalPorts = 0;
		for (TSBox box : prop.getActiveBoxes()) {
			totalPorts += box.getVoIPTrunks();
		}
				
		int freePorts = totalPorts;
		DataBunch bunch = new DataBunch();
		bunch.add(new DataEntry("/db/VoIP/sys/sp/reservedLines"), true);
		bunch.add(new DataEntry("/db/VoIP/sys/tsReservedExternalLines"), true);
		getDataManager().get(bunch);
		
		for (DataEntry entry: bunch.getEntries()) {
			String value = entry.getValue();
			if ("ReservedLines_Shared".equals(value)) {
				continue;
			}
			String[] str = value.split("_");
			if (str.length >= 2) {
				try {
					freePorts -= Integer.parseInt(str[1]);
				} catch (Exception ex) {
					logger.error("Failed to parse " + entry);
				}
			}
		}
			
		return freePorts;
	}
		
	
	@Override
	protected void saveChangeModel(ChangeSetProvider changeSetProvider) throws TSDataAccessException {
		// Only HuntGroupSettings models are written here. HuntGroupMasterForm.addChange queues one
		// when any settings field is dirty.
		for(ChangeModel change : changeSetProvider.getDetailChanges()){
			Object model = change.getModel();
			if(model instanceof HuntGroupSettings){				
				this.saveModelObject(this.settingsAccessProperties, model);
			}
		}
		// Every other change in the provider is left to the sub loader.
		this.huntGroupLoader.save( changeSetProvider);
	}
}
