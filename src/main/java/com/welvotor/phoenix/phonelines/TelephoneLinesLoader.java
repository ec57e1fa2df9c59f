/*
 * Loads and saves telephone lines through path-based data access: fetchModel builds one
 * TelephoneLine per analog trunk of each active box, each with three Dist entries, and saveModel
 * or saveChangeModel writes them back. Paths are MessageFormat patterns filled with the box id as
 * {0}, the line id as {1} and the dist id as {2}. Call routing for each dist goes through a nested
 * CallRoutingLoader, which shares this loader's CommunicationManager and has its listeners removed
 * along with this loader's.
 */
package com.welvotor.phoenix.phonelines;

import com.welvotor.phoenix.common.loaders.CallRoutingLoader;
import com.welvotor.phoenix.common.model.CallRouting;
import com.welvotor.phoenix.common.model.TSBox;
import com.welvotor.phoenix.common.model.TSProperties;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.CountryInfoDataAccessType;
import com.welvotor.phoenix.data.accesstypes.EnumDataAccessType;
import com.welvotor.phoenix.data.accesstypes.StringSetDataAccessType;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;
import com.welvotor.phoenix.model.ChangeModel;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TelephoneLinesLoader extends AbstractModelLoader<List<TelephoneLine>> {
	
	private static final Log LOG = LogFactory.getLog(TelephoneLinesLoader.class);
	
	private static final MessageFormat PREFIX = new MessageFormat("/db/PSTN[{1}]/box[{0}]/dist[{2}]");

	/**
	 * Its path has no placeholders, so it is loaded with null arguments.
	 */
	private DataAccessProperties[] countryCodeAccessProperty = {
			new DataAccessProperties("countryInfo", new MessageFormat("/db/countryInfo/countryCode"), CountryInfoDataAccessType.instance()),
	};
	private DataAccessProperties[] distAccessProperties = {
			new DataAccessProperties("active", new MessageFormat("/db/PSTN[{1}]/box[{0}]/dist[{2}]/active"), DataAccessType.BOOLEAN),
			new DataAccessProperties("number", new MessageFormat("/db/PSTN[{1}]/box[{0}]/dist[{2}]/number"), DataAccessType.STRING)
	};
	
	private DataAccessProperties[] lineAccessProperties = {
			new DataAccessProperties("holidayModeEnabled", "/db/mode/info[3]/active", DataAccessType.BOOLEAN),
			new DataAccessProperties("carrierIndex", new MessageFormat("/db/PSTN[{1}]/box[{0}]/carrierIndex"), CarrierIndexAccessType.getInstance()),
			new DataAccessProperties("options", new MessageFormat("/db/PSTN[{1}]/box[{0}]/options"), new StringSetDataAccessType()),
			new DataAccessProperties("lineReversal", new MessageFormat("/db/PSTN[{1}]/box[{0}]/reversalEnabled"), DataAccessType.BOOLEAN),
			new DataAccessProperties("outgoingLineReversalPattern", new MessageFormat("/db/PSTN[{1}]/box[{0}]/outgoingReversalPattern"), new EnumDataAccessType(LineReversalPattern.class)),
			new DataAccessProperties("incomingLineReversalPattern", new MessageFormat("/db/PSTN[{1}]/box[{0}]/incomingReversalPattern"), new EnumDataAccessType(LineReversalPattern.class)),
	};
	/**
	 * Read at load time and then watched for changes through addPropertyChangeListeners;
	 * saveModelObject never writes these.
	 */
	private DataAccessProperties[] listenProperties = {
			new DataAccessProperties("connectedFlag", new MessageFormat("/db/PSTN[{1}]/box[{0}]/isConnected"), DataAccessType.BOOLEAN),
	}; 

	private CallRoutingLoader callRoutingLoader = new CallRoutingLoader();
	
	/**
	 * Keeps the nested call routing loader on the same CommunicationManager as this loader.
	 */
	public void setCommunicationManager(CommunicationManager communicationManager) {
		super.setCommunicationManager(communicationManager);
		callRoutingLoader.setCommunicationManager(communicationManager);
	}
	@Override
    protected void removeChildPropertyChangeListeners() {
		callRoutingLoader.removeAllPropertyChangeListeners();
    }
    
	@Override
	protected void fetchModel(List<TelephoneLine> t)
			throws TSDataAccessException {
		// Cleared first, so if the system properties can't be read the caller is left with an
		// empty list rather than stale lines.
		t.clear();
		final TSProperties tsProperties;
		try {
			tsProperties = TSPropertiesLoader.getSystemProperties(getCommunicationManager());
		} catch (TSDataAccessException exception) {
			LOG.error("fetchModel(List<TelephoneLine>)", exception);
			return;
		}
		// Sets the static file-mode flag that the detail form checks when deciding whether to show
		// the connection label.
		TelephoneLine.setFileMode(getCommunicationManager().isFile());
		for(TSBox box: tsProperties.getActiveBoxes()){
			final int boxId = box.getId();
			
			final int pstnLines = box.getAnalogTrunks();
			// Line ids run from 1 to the box's analog trunk count; a count of 0 adds no lines for
			// that box.
			for(int lineId = 1; lineId < pstnLines+1; lineId++){
				TelephoneLine line = new TelephoneLine();
				loadModelObject(countryCodeAccessProperty, line, (Object[]) null);
				line.setBoxId(boxId);
				line.setLineId(lineId);
				loadModelObject(lineAccessProperties, line, boxId, lineId);
				loadModelObject(listenProperties, line, boxId, lineId);
				// Dist ids 1 to 3, matching the three ring tabs of the detail form.
				for(int distId = 1; distId < 4; distId++){
					Dist dist = new Dist(distId);
					loadModelObject(distAccessProperties, dist, boxId, lineId, distId);
				
					addPropertyChangeListener(
							dist,
							"/db/PSTN[" + lineId + "]/box[" + boxId + "]/dist[" + distId + "]/active",
							"active",
							DataAccessType.BOOLEAN);
				
					dist.getCallHandling().setPrefix(PREFIX.format( new Object[] {boxId, lineId, distId}));
					callRoutingLoader.load(dist.getCallHandling());
				
					// Uses List.set at distId - 1, so the line's dist list must already hold three
					// slots.
					line.getDist().set(distId-1, dist);
				}
				
				t.add(line);
				// Added after the line's ids are set, since the listen paths are formatted from
				// them.
				addPropertyChangeListeners(line);
			}
		}
		
	}

	private void addPropertyChangeListeners(TelephoneLine line) {
		for (DataAccessProperties prop: listenProperties) {
			// Listen paths are resolved with the line's box and line ids, which fill the {0} and {1}
			// placeholders.
			addPropertyChangeListener(line, prop.getSavePath(line.getBoxId(), line.getLineId()), prop.getField(), prop.getAccessType());
		}
    }
	
	@Override
	protected void saveModel(List<TelephoneLine> t)
			throws TSDataAccessException {
		for(TelephoneLine line: t){
			saveModelObject(line);
		}
	}

	/**
	 * Writes line-level properties, then each dist's active flag and number; call routing, country
	 * info and the listen properties are not written here.
	 */
	private void saveModelObject(TelephoneLine line) throws TSDataAccessException {
		if (LOG.isDebugEnabled()) {
			LOG.debug("saveModelObject(" + line + ") - enter");
		}

		saveModelObject(lineAccessProperties, line, line.getBoxId(), line.getLineId());
		for(Dist dist: line.getDist()){
			saveModelObject(distAccessProperties, dist, line.getBoxId(), line.getLineId(), dist.getDistId());
		}
		
		if (LOG.isDebugEnabled()) {
			LOG.debug("saveModelObject(" + line + ") - exit");
		}
	}
	
	@Override
	protected void saveChangeModel(ChangeSetProvider changeSetProvider)
			throws TSDataAccessException {
		if (LOG.isDebugEnabled()) {
			LOG.debug("saveChangeModel() - enter");
		}
		Iterable<ChangeModel> changes = changeSetProvider.getDetailChanges();
		
		for (ChangeModel change : changes) {
			Collection<Object> models = change.getModels();
			
			for (Object model : models) {
				if (model instanceof TelephoneLine) {
					saveModelObject((TelephoneLine) model);
				}
				// Not an else branch: a model is checked against both types, so call routing
				// changes from addChange are saved through the nested loader.
				if (model instanceof CallRouting) {
					callRoutingLoader.saveModel((CallRouting) model);
				}
			}
		}
		
		if (LOG.isDebugEnabled()) {
			LOG.debug("saveChangeModel() - exit");
		}
	}
	
}
