/*
 * Loads and saves auto-attendant settings stored under /db/autoAttendant paths, in two stages.
 * fetchInitial builds the list holder with only the active flag and name of each candidate index.
 * fetchDetail later fills in one attendant's key actions, prompt languages, fax and timeout
 * handling, and greeting statistics. In the path templates, {0} stands for the attendant index and
 * {1} for the connected box number. A nested AdminLanguageLoader gets the same communication
 * manager and has its listeners removed along with this loader's child listeners.
 */
package com.welvotor.phoenix.autoattendants;

import com.welvotor.phoenix.administration.AdminLanguageLoader;
import com.welvotor.phoenix.common.Constants;
import com.welvotor.phoenix.common.callcascade.CallCascadeDataAccessType;
import com.welvotor.phoenix.common.model.DelayedLoadable;
import com.welvotor.phoenix.common.model.TSBox;
import com.welvotor.phoenix.common.model.TSProperties;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.CountryInfoDataAccessType;
import com.welvotor.phoenix.data.accesstypes.EnumDataAccessType;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractDelayedModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;
import com.welvotor.phoenix.model.ChangeModel;
import com.welvotor.phoenix.model.ObjectListHolder;
import com.welvotor.phoenix.onhold.FileTimeStampDataAccessType;

public class AutoAttendantLoader extends AbstractDelayedModelLoader<ObjectListHolder<AutoAttendant>> {
	
	/**
	 * Editable per-attendant settings: six key slots, each with an action and a prompt language,
	 * plus fax and timeout handling. They are read in fetchDetail and written back in
	 * saveAutoAttendant. The timeout is mapped through an enum access type, so stored values
	 * correspond to TimeoutValue constants.
	 */
	private static DataAccessProperties[] accessProperties = new DataAccessProperties[] {
		new DataAccessProperties("dtmfAction[0]", "/db/autoAttendant[{0}]/dtmf[0]/action", CallCascadeDataAccessType.getInstance()),
		new DataAccessProperties("dtmfLanguage[0]", "/db/autoAttendant[{0}]/dtmf[0]/promptLang", DataAccessType.STRING),
		new DataAccessProperties("dtmfAction[1]", "/db/autoAttendant[{0}]/dtmf[1]/action", CallCascadeDataAccessType.getInstance()),
		new DataAccessProperties("dtmfLanguage[1]", "/db/autoAttendant[{0}]/dtmf[1]/promptLang", DataAccessType.STRING),
		new DataAccessProperties("dtmfAction[2]", "/db/autoAttendant[{0}]/dtmf[2]/action", CallCascadeDataAccessType.getInstance()),
		new DataAccessProperties("dtmfLanguage[2]", "/db/autoAttendant[{0}]/dtmf[2]/promptLang", DataAccessType.STRING),
		new DataAccessProperties("dtmfAction[3]", "/db/autoAttendant[{0}]/dtmf[3]/action", CallCascadeDataAccessType.getInstance()),
		new DataAccessProperties("dtmfLanguage[3]", "/db/autoAttendant[{0}]/dtmf[3]/promptLang", DataAccessType.STRING),
		new DataAccessProperties("dtmfAction[4]", "/db/autoAttendant[{0}]/dtmf[4]/action", CallCascadeDataAccessType.getInstance()),
		new DataAccessProperties("dtmfLanguage[4]", "/db/autoAttendant[{0}]/dtmf[4]/promptLang", DataAccessType.STRING),
		new DataAccessProperties("dtmfAction[5]", "/db/autoAttendant[{0}]/dtmf[5]/action", CallCascadeDataAccessType.getInstance()),
		new DataAccessProperties("dtmfLanguage[5]", "/db/autoAttendant[{0}]/dtmf[5]/promptLang", DataAccessType.STRING),

		new DataAccessProperties("fax", "/db/autoAttendant[{0}]/fax/action", CallCascadeDataAccessType.getInstance()),
		new DataAccessProperties("timeoutAction", "/db/autoAttendant[{0}]/timeout/action", CallCascadeDataAccessType.getInstance()),
		new DataAccessProperties("timeout", "/db/autoAttendant[{0}]/timeout/time", new EnumDataAccessType(TimeoutValue.class)),
	};
	
	/**
	 * Greeting statistics that are loaded but never saved. The greeting-time path also needs {1},
	 * the box number, which is why fetchDetail and refreshModel pass the box as an extra argument.
	 */
	private static DataAccessProperties[] readonlyProperties = new DataAccessProperties[] {
		new DataAccessProperties("musicFileTime", "/db/memoryStats/box[{1}]/autoAttendantStats[{0}]/greetingTime", DataAccessType.INTEGER),
		new DataAccessProperties("musicFileDate", "/db/autoAttendant[{0}]/fileDate", new FileTimeStampDataAccessType()),
	};
	
	/**
	 * Read for every index in fetchInitial, so that the list can show names and the active flag
	 * can decide inclusion. They are also written back on save.
	 */
	private static DataAccessProperties[] initialProperties = new DataAccessProperties[] {
		new DataAccessProperties("active", "/db/autoAttendant[{0}]/active", DataAccessType.BOOLEAN),
		new DataAccessProperties("name", "/db/autoAttendant[{0}]/name", DataAccessType.STRING),

	};
	
	/**
	 * Loaded onto the list holder itself rather than onto an attendant. The master form reads the
	 * country information back from this valueMap[countryInfo] property.
	 */
	private static DataAccessProperties[] listReadOnlyProperties = new DataAccessProperties[] {
		new DataAccessProperties("valueMap[countryInfo]", "/db/countryInfo/countryCode", CountryInfoDataAccessType.instance())
	};
	
	private final AdminLanguageLoader languageLoader = new AdminLanguageLoader();

	public AutoAttendantLoader() {
	}
	
	@Override
	public void fetchDetail(DelayedLoadable dlm) throws TSDataAccessException {
		TSProperties props = TSPropertiesLoader.getSystemProperties(getCommunicationManager());
		int box = props.getConnectedBox();

		AutoAttendant aa = (AutoAttendant) dlm;
		
		languageLoader.fetchModel(aa.getAdminLanguages());
		
		int index = aa.getIndex();
		
		loadModelObject(accessProperties, aa, index);
		
		loadModelObject(readonlyProperties, aa, index, box);

		// Listeners are registered only for the eight action paths and the greeting-time path. The
		// prompt-language, timeout and file-date paths get none.
		addPropertyChangeListener(aa, "/db/autoAttendant[" + index + "]/dtmf[0]/action", "dtmfAction[0]", CallCascadeDataAccessType.getInstance());
		addPropertyChangeListener(aa, "/db/autoAttendant[" + index + "]/dtmf[1]/action", "dtmfAction[1]", CallCascadeDataAccessType.getInstance());
		addPropertyChangeListener(aa, "/db/autoAttendant[" + index + "]/dtmf[2]/action", "dtmfAction[2]", CallCascadeDataAccessType.getInstance());
		addPropertyChangeListener(aa, "/db/autoAttendant[" + index + "]/dtmf[3]/action", "dtmfAction[3]", CallCascadeDataAccessType.getInstance());
		addPropertyChangeListener(aa, "/db/autoAttendant[" + index + "]/dtmf[4]/action", "dtmfAction[4]", CallCascadeDataAccessType.getInstance());
		addPropertyChangeListener(aa, "/db/autoAttendant[" + index + "]/dtmf[5]/action", "dtmfAction[5]", CallCascadeDataAccessType.getInstance());
		addPropertyChangeListener(aa, "/db/autoAttendant[" + index + "]/fax/action", "fax", CallCascadeDataAccessType.getInstance());
		addPropertyChangeListener(aa, "/db/autoAttendant[" + index + "]/timeout/action", "timeoutAction", CallCascadeDataAccessType.getInstance());
		addPropertyChangeListener(aa, "/db/memoryStats/box[" + box + "]/autoAttendantStats[" + index + "]/greetingTime", "musicFileTime", DataAccessType.INTEGER);
	}
	
	@Override
	public void fetchInitial(ObjectListHolder<AutoAttendant> props) throws TSDataAccessException {
		
		props.getList().clear();
		
		String connectedBoxStr;
		if (getCommunicationManager().isSystem()) {
			connectedBoxStr = getDataManager().get("/db/System/connectedBox");
		}
		else {
			connectedBoxStr = getDataManager().get("/db/System/ipConfig/proxy");
		}
		// The box identifier comes from connectedBox in system mode and from the proxy setting
		// otherwise. Text such as "UNIT_3" becomes 3. Any other non-numeric text makes parseInt
		// throw NumberFormatException.
		int connectedBox = Integer.parseInt(connectedBoxStr.replace("UNIT_", ""));
		
		TSProperties properties = TSPropertiesLoader.getSystemProperties(getCommunicationManager());
		TSBox box = properties.getBox(connectedBox);

		loadModelObject(listReadOnlyProperties, props);
		
		int availableAutoAttendants = box.getAvailableAutoAttendants();
		
	    for (int i = Constants.MIN_AUTO_ATTENDANT; i <= Constants.MAX_AUTO_ATTENDANT; i++) {
	    	AutoAttendant aa = new AutoAttendant(i);
	    	// The active flag must be loaded before the check below, because attendants beyond the
	    	// box's allowance are kept only when active. For example, with 4 available, index 3 is
	    	// listed even when inactive, but index 6 is listed only when active.
	    	loadModelObject(initialProperties, aa, aa.getIndex());
	    	if (i <= availableAutoAttendants) {
	    		props.getList().add(aa);
	    	}
	    	else {
	    		if (aa.isActive()) {
	    			props.getList().add(aa);
	    		}
	    	}
	    }
	    
	}

	@Override
	protected void removeChildPropertyChangeListeners() {
		languageLoader.removeAllPropertyChangeListeners();
	}
	
	@Override
	public void setCommunicationManager(CommunicationManager cm) {
		super.setCommunicationManager(cm);
		languageLoader.setCommunicationManager(cm);
	}
	
	@Override
	protected void saveChangeModel(ChangeSetProvider props)	throws TSDataAccessException {
		for (ChangeModel cm: props.getDetailChanges()) {
			for (Object obj: cm.getModels()) {
				if (obj instanceof AutoAttendant) {
					saveAutoAttendant((AutoAttendant) obj);
				}
			}
		}
	}

	@Override
	protected void saveModel(ObjectListHolder<AutoAttendant> props)	throws TSDataAccessException {
		for (AutoAttendant aa: props.getList()) {
			saveAutoAttendant(aa);
		}
	}
	
	/**
	 * The name and active flag are written first, then the editable settings. The read-only
	 * statistics are never written.
	 */
	private void saveAutoAttendant(AutoAttendant aa) throws TSDataAccessException {
		saveModelObject(initialProperties, aa, aa.getIndex());
		saveModelObject(accessProperties, aa, aa.getIndex());
	}

	/**
	 * Runs the clearXMLCache command before reloading only the greeting time and file date for the
	 * connected box. The editable settings are left as they are.
	 */
	public void refreshModel(AutoAttendant aa) throws TSDataAccessException {
		
		getDataManager().execute("/db/System/clearXMLCache");
		TSProperties props = TSPropertiesLoader.getSystemProperties(getCommunicationManager());
		int box = props.getConnectedBox();
		
		int index = aa.getIndex();
		
		loadModelObject(readonlyProperties, aa, index, box);
	}

}
