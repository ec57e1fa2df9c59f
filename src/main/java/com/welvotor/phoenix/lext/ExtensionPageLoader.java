/*
 * Builds and maintains the whole extension page. fetchInitial creates one Extension per box and
 * local extension number and fills its summary and voicemail fields. It then collects each one
 * into the holder's list, a static all-extensions list and a shared display-name list. fetchDetail
 * and defaultDetail complete a single extension through ExtensionLoader and the voicemail loader,
 * and saveChangeModel writes extension changes before voicemail changes. Extensions whose phone
 * model needs a MAC address but lack a usable one are disabled.
 */
package com.welvotor.phoenix.lext;

import com.welvotor.phoenix.common.Constants;
import com.welvotor.phoenix.common.loaders.HuntGroupEnumSubLoader;
import com.welvotor.phoenix.common.loaders.VoicemailLoader;
import com.welvotor.phoenix.common.model.DelayedLoadable;
import com.welvotor.phoenix.common.model.DialPlanMode;
import com.welvotor.phoenix.common.model.TSBox;
import com.welvotor.phoenix.common.model.TSProperties;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.dialplan.DisplayNameType;
import com.welvotor.phoenix.dialplan.UniqueDisplayNameLoader;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractDelayedModelLoader;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;
import com.welvotor.phoenix.model.ObjectListHolder;
import com.welvotor.phoenix.voipconfiguration.ServiceProviderLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExtensionPageLoader extends AbstractDelayedModelLoader<ObjectListHolder<Extension>> {

	private static final Log LOG = LogFactory.getLog(ExtensionPageLoader.class);
	
	private static final String MISSING_MACADDRESS_ERROR = "IP extension was missing its MAC address";
	
	private final ExtensionLoader extensionLoader = new ExtensionLoader();
	private HuntGroupEnumSubLoader huntGroupEnumLoader = new HuntGroupEnumSubLoader();
	private ServiceProviderLoader serviceProviderLoader= new ServiceProviderLoader();
	
	private final VoicemailLoader vmLoader = new VoicemailLoader();
	private final VoIPNumberEntryLoader voipNumberEntryLoader = new VoIPNumberEntryLoader();
	
	/**
	 * Collects LEXT display names for uniqueness checks. Its list is filled at the start of
	 * fetchInitial and then extended with each new extension.
	 */
	private final UniqueDisplayNameLoader uniqueDisplayNameLoader = new UniqueDisplayNameLoader(DisplayNameType.LEXT);

	@Override
	public void fetchDetail(DelayedLoadable model) throws TSDataAccessException {
		Extension extension = (Extension) model;
		// The extension is loaded first, so the phone model and MAC checked below are the values
		// just read.
		extensionLoader.fetchDetail(extension);
		vmLoader.fetchDetail(extension.getVoicemail());
		
		if (extension.getPhoneModel().isMacRequired()) {
			String macAddress = extension.getIpExtensionDetails().getMacAddress();
			// Here only a null or empty MAC disables the extension, whereas fetchInitial rejects
			// any length other than 12.
			if (null == macAddress || macAddress.length() == 0) {
				extension.setEnabled(false);
			}
		}
	}

	@Override
	public void defaultDetail(DelayedLoadable model) throws TSDataAccessException {
		Extension extension = (Extension) model;
		extensionLoader.defaultDetail(extension);
		vmLoader.defaultDetail(extension.getVoicemail());
		
		// Runs after the defaults are applied, so a default phone model that needs a MAC, with no
		// MAC set, disables the extension.
		if (extension.getPhoneModel().isMacRequired()) {
			String macAddress = extension.getIpExtensionDetails().getMacAddress();
			if (null == macAddress || macAddress.length() == 0) {
				extension.setEnabled(false);
			}
		}		
		
	}

	
	
	@Override
	public void fetchInitial(ObjectListHolder<Extension> extensions) throws TSDataAccessException {
		
		// System properties supply each box's extension counts, VoIP flag and active state for the
		// loop below.
		TSProperties tsProperties = TSPropertiesLoader.getSystemProperties(getCommunicationManager());
		String dialPlanModeStr = getDataManager().get("/db/System/dialPlanMode"); //$NON-NLS-1$		
		// The raw dial plan mode string is translated to the model type with no model context. It
		// is then stored in the holder's map under dialPlanMode, where the master form's message
		// arguments read it.
		DialPlanMode dialPlanMode=  DialPlanMode.getDataAccessType().translateValueForModel(null, dialPlanModeStr);
		huntGroupEnumLoader.loadAllHuntGroupEnum();
		
		serviceProviderLoader.fetchServiceProviderEnum();
		
		extensions.addValueToMap("dialPlanMode",dialPlanMode);
		List<Extension> allExtensions = new ArrayList<Extension>();
		
		List<Object> uniqueDisplayNameList = new ArrayList<Object>();
		// The display-name list is loaded once. Every extension built below both references it and
		// is appended to it, so all extensions share one list that ends up holding every extension
		// of the page.
		uniqueDisplayNameLoader.load(uniqueDisplayNameList);
		// Every box id and every local extension id in the constant ranges gets an Extension,
		// whatever the box's analog and IP counts; those counts are only stored on each extension.
		// For example, 8 analog and 4 IP give numTotalExtensions 12 for every extension of that
		// box.
		for (int boxId = Constants.MIN_BOX; boxId <= Constants.MAX_BOX; boxId++) {
			TSBox box = tsProperties.getBox(boxId);
			boolean boxHasVoip = tsProperties.isVoipEnabled(boxId);
			int analogExts = box.getExtensions();
			int ipExts = box.getIpExtensions();
			int totalExts = analogExts + ipExts;
			int extCounter = 0;
			for (int lextId = Constants.MIN_LOCAL_EXTENSION; lextId <= Constants.MAX_LOCAL_EXTENSION; lextId++) {
				extCounter++;
								
				Extension extension = new Extension(boxId, lextId);
				extension.setNumAnalogExtensions(analogExts);
				extension.setNumTotalExtensions(totalExts);
				extension.setVoipEnabled(boxHasVoip);
				extension.setBoxActive(box.isActive());
				// Only summary and voicemail fields are read here; the details wait for
				// fetchDetail or defaultDetail.
				extensionLoader.fetchInitial(extension);
				vmLoader.fetchInitial(extension.getVoicemail());
				extension.setDialPlanMode(dialPlanMode);

				extension.setUniqueDisplayNameList(uniqueDisplayNameList);
				// Register this extension for the display name uniqueness checks.
				uniqueDisplayNameList.add(extension);				
				
				
				// Disable phones with a missing or malformed MAC address
				if (extension.getPhoneModel().isMacRequired()) {
					String macAddress = extension.getIpExtensionDetails().getMacAddress();
					
					// A MAC must be exactly 12 characters here. A null, empty or, for example,
					// 11-character value disables both the extension and its voicemail owner flag.
					if (null == macAddress || macAddress.length() != 12) {
						LOG.fatal("The following IP extension was missing its MAC address: " + extension);
						LOG.fatal("The following IP extension was missing its MAC address: " + extension.getDisplayValue());
						extension.setEnabled(false);
						extension.getVoicemail().getActivationType().setOwnerEnabled(false);
					}
				}
				
				
				allExtensions.add(extension);
				extensions.getList().add(extension);
			}
		}
		
		// Publishes the complete list on a static field once all boxes are done; the holder's list
		// was filled in the same order.
		Extension.setAllExtensions(allExtensions);
		
		
	}
	
	@Override
	public void setCommunicationManager(CommunicationManager communicationManager) {
		// The manager is passed to all six child loaders, and their fetch and save calls use it.
		super.setCommunicationManager(communicationManager);
		extensionLoader.setCommunicationManager(communicationManager);
		vmLoader.setCommunicationManager(communicationManager);
		voipNumberEntryLoader.setCommunicationManager(communicationManager);
		huntGroupEnumLoader.setCommunicationManager(communicationManager);
		serviceProviderLoader.setCommunicationManager(communicationManager);
		uniqueDisplayNameLoader.setCommunicationManager(communicationManager);
	}

	@Override
	protected void removeChildPropertyChangeListeners() {
		extensionLoader.removeAllPropertyChangeListeners();
		vmLoader.removeAllPropertyChangeListeners();
		voipNumberEntryLoader.removeAllPropertyChangeListeners();
		huntGroupEnumLoader.removeAllPropertyChangeListeners();
		serviceProviderLoader.removeAllPropertyChangeListeners();
	}

	@Override
	protected void saveChangeModel(ChangeSetProvider changeSetProvider) throws TSDataAccessException {
		// Extension changes are written before voicemail changes from the same change set.
		extensionLoader.saveChangeModel(changeSetProvider);
		vmLoader.saveChangeModel(changeSetProvider);
	}

}
