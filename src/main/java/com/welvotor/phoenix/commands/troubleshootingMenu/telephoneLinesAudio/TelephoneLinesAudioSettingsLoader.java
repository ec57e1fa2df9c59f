/*
 * Reads and writes per-line settings for the analog trunks of each active box. Fetching fills an
 * ObjectListHolder with one PSTN per connected trunk, reading connection, number, impedance and
 * gain through path patterns. Saving and defaulting touch only the gain. Each call passes the line
 * position and then the box id, matching the order of PSTN[{0}] and box[{1}] in the patterns.
 */
package com.welvotor.phoenix.commands.troubleshootingMenu.telephoneLinesAudio;

import com.welvotor.phoenix.common.model.TSBox;
import com.welvotor.phoenix.common.model.TSProperties;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.EnumDataAccessType;
import com.welvotor.phoenix.data.accesstypes.IndexAccessType;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;
import com.welvotor.phoenix.model.ObjectListHolder;

import java.text.MessageFormat;
import java.util.Arrays;

public class TelephoneLinesAudioSettingsLoader extends AbstractModelLoader<ObjectListHolder<PSTN>> {

	/**
	 * Read-only values; the number path reads dist[1] for every line.
	 */
	DataAccessProperties[] accessProperties = { 
			new DataAccessProperties("connected", new MessageFormat("/db/PSTN[{0}]/box[{1}]/isConnected"), DataAccessType.BOOLEAN), 
			new DataAccessProperties("number", new MessageFormat("/db/PSTN[{0}]/box[{1}]/dist[1]/number"), DataAccessType.STRING),
			new DataAccessProperties("calibrateImpedance", new MessageFormat("/db/PSTN[{0}]/box[{1}]/calibrateImpedance"), new IndexAccessType()) 
	};

	/**
	 * calibrateGain is the only property saveModel writes and defaultModel resets.
	 */
	DataAccessProperties[] editableProperties = { 
			new DataAccessProperties("calibrateGain",
					new MessageFormat("/db/PSTN[{0}]/box[{1}]/calibrateGain"),
					new EnumDataAccessType(CalibrateGain.class)) 
	};

	@Override
	protected void fetchModel(ObjectListHolder<PSTN> model) throws TSDataAccessException {
		// Cleared first, so a reload replaces the lines instead of appending to them.
		model.getList().clear();
		
		// Load the editable property together with the read-only ones.
		DataAccessProperties[] ap = Arrays.copyOf(accessProperties, accessProperties.length + 1);
		// Copying leaves accessProperties unchanged; the gain entry goes into the single extra
		// slot at the end.
		ap[ap.length - 1] = editableProperties[0]; 

		TSProperties systemProps = TSPropertiesLoader.getSystemProperties(getCommunicationManager());
		for (TSBox box : systemProps.getActiveBoxes()) {
			
			// Adds the connected analog trunks to the model.
			for(int i = 1; i <= box.getAnalogTrunks(); i++) {
				// Positions run from 1 to the box's analog trunk count, so a box with 4 trunks
				// yields positions 1 to 4, each with distId 1.
				PSTN pstn = new PSTN(i, box.getId(), 1);
				loadModelObject(ap, pstn, pstn.getId(), pstn.getBoxId());
				// Every trunk is loaded first, and those read as not connected are then dropped,
				// so the list holds only connected lines.
				if(pstn.isConnected())
					model.getList().add(pstn);
			}
		}
	}

	@Override
	protected void saveModel(ObjectListHolder<PSTN> modelObject) throws TSDataAccessException {
		for(PSTN pstn : modelObject.getList()) {
			// Only lines in the list are written, so trunks dropped as unconnected are never
			// saved.
			saveModelObject(editableProperties, pstn, pstn.getId(), pstn.getBoxId());
		}
	}

	@Override
	public void defaultModel(ObjectListHolder<PSTN> model) throws TSDataAccessException {
		for(PSTN pstn : model.getList()) {
			defaultModelObject(editableProperties, pstn, pstn.getId(), pstn.getBoxId());
		}
	}
}
