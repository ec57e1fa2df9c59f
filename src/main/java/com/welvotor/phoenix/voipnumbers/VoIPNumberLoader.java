/*
 * Loads and saves the VoIP numbers in two stages. fetchInitial creates the numbers if the list is
 * empty, three per VoIP trunk on each active box, and reads their basic properties. fetchDetail
 * later fills in call routing and SIP registration state for one number. Every path is built from
 * the box id as {0} and the number index as {1}. Saving writes the basic properties of fully
 * loaded numbers and then their call routing. setCommunicationManager must run before any load or
 * save, because it hands the manager on to the child loaders.
 */
package com.welvotor.phoenix.voipnumbers;

import com.welvotor.phoenix.commands.voipConfiguration.RegistrationLoader;
import com.welvotor.phoenix.commands.voipConfiguration.SIPRegistration;
import com.welvotor.phoenix.commands.voipConfiguration.SimpleVoIPNumber;
import com.welvotor.phoenix.commands.voipConfiguration.SipRegistrationStatus;
import com.welvotor.phoenix.common.loaders.CallRoutingLoader;
import com.welvotor.phoenix.common.model.DelayedLoadable;
import com.welvotor.phoenix.common.model.ServiceProviderEnum;
import com.welvotor.phoenix.common.model.TSBox;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.EnumDataAccessType;
import com.welvotor.phoenix.dialplan.DisplayNameType;
import com.welvotor.phoenix.dialplan.UniqueDisplayNameLoader;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractDelayedModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;
import com.welvotor.phoenix.model.ChangeDetails;
import com.welvotor.phoenix.model.ChangeModel;
import com.welvotor.phoenix.model.ObjectListHolder;
import com.welvotor.phoenix.voipconfiguration.ServiceProviderLoader;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VoIPNumberLoader
		extends AbstractDelayedModelLoader<ObjectListHolder<VoIPNumber>> {
	private static final Log LOG = LogFactory.getLog(VoIPNumberLoader.class);

	/**
	 * Callers always pass box first and index second, so box 2 and index 5 give
	 * "/db/VoIP/number[5]/box[2]".
	 */
	private static final MessageFormat PREFIX = new MessageFormat(
			"/db/VoIP/number[{1}]/box[{0}]");
	
	/**
	 * Read in fetchInitial and written in saveModel, with the same box and index arguments as
	 * PREFIX.
	 */
	private DataAccessProperties[] accessProperties = {
			new DataAccessProperties("enabled", new MessageFormat(
					"/db/VoIP/number[{1}]/box[{0}]/enabled"),
					DataAccessType.BOOLEAN),
			new DataAccessProperties("username", new MessageFormat(
					"/db/VoIP/number[{1}]/box[{0}]/username"), DataAccessType.STRING),
			new DataAccessProperties("password", new MessageFormat(
					"/db/VoIP/number[{1}]/box[{0}]/password"), DataAccessType.STRING),
			new DataAccessProperties("serviceProvider", new MessageFormat(
					"/db/VoIP/number[{1}]/box[{0}]/serviceProvider"),
					new EnumDataAccessType(ServiceProviderEnum.class)),
			new DataAccessProperties("digits",
					"/db/VoIP/number[{1}]/box[{0}]/digits",
					DataAccessType.STRING)
					};
	
	private CallRoutingLoader callRoutingloader = new CallRoutingLoader();
	
	/**
	 * Loaded in fetchInitial but never passed to saveModelObject, so these values are only read.
	 * Their paths do not use box or index, so every number reads the same values.
	 */
	private DataAccessProperties[] readOnlyProperties = {
			new DataAccessProperties("holidayModeEnabled",
					"/db/mode/info[3]/active",
					DataAccessType.BOOLEAN),
			new DataAccessProperties("minTSDialNumber"
					,"/db/VoIP/sys/dialNumber[1]/value",
					DataAccessType.INTEGER)
	};
	
	private ServiceProviderLoader spLoader = new ServiceProviderLoader();
	private RegistrationLoader registrationLoader = new RegistrationLoader();
	
	private UniqueDisplayNameLoader uniqueDisplayNameLoader =
			new UniqueDisplayNameLoader(DisplayNameType.VOIP,
			DisplayNameType.VOIP_NUMBER);

	@Override
	public void fetchDetail(DelayedLoadable model) throws TSDataAccessException {
		
		if( LOG.isDebugEnabled() ) {
			LOG.debug("enter fetchDetail");
		}

		// Callers must pass a VoIPNumber, or this cast throws ClassCastException.
		VoIPNumber voipNumber = (VoIPNumber) model;

		// The prefix must be set before callRoutingloader.load so that routing is read under this
		// number's path.
		voipNumber.getCallHandling().setPrefix(
				PREFIX.format(new Object[] { voipNumber.getBoxId(),
						voipNumber.getIndex() }));

        callRoutingloader.load(voipNumber.getCallHandling());
        
        // Registrations are fetched only when the list is empty, so a list that is already filled
        // is reused as it is.
        if(voipNumber.getRegistrations().isEmpty()) {
            registrationLoader.fetchModel(voipNumber.getRegistrations());
        }
        
        // The loop stops at the first registration that lacks a client or a status. It skips
        // registrations whose client text differs from this number's text. At the first match it
        // sets REGISTERED_YES only for SIPCODE_200 and then stops. The status is never reset here.
        for(SIPRegistration registration : voipNumber.getRegistrations()) {
            SimpleVoIPNumber client = registration.getClient();
            SipRegistrationStatus status = registration.getStatus();
    		if(client == null || status == null) {
                break;
            }
            if(!voipNumber.toString().equals(client.toString())) {
                continue;
            }
            if (status == SipRegistrationStatus.SIPCODE_200) {
                voipNumber.setRegistrationStatus(VoIPNumber.RegistrationStatus.REGISTERED_YES);
            }
            break;
        }
        
		if( LOG.isDebugEnabled() ) {
			LOG.debug("exit fetchDetail");
		}

	}
	
	@Override
	public void setCommunicationManager(
			CommunicationManager cmgr) {
		super.setCommunicationManager(cmgr);
		// The child loaders share the manager this loader holds.
		callRoutingloader.setCommunicationManager(getCommunicationManager());
		spLoader.setCommunicationManager(getCommunicationManager());
		registrationLoader.setCommunicationManager(cmgr);
		uniqueDisplayNameLoader.setCommunicationManager(cmgr);
	}

    @Override
    protected void removeChildPropertyChangeListeners(){
    	callRoutingloader.removeAllPropertyChangeListeners();
    	spLoader.removeAllPropertyChangeListeners();
    	registrationLoader.removeAllPropertyChangeListeners();
    }

	@Override
	public void fetchInitial(ObjectListHolder<VoIPNumber> model)
			throws TSDataAccessException {

		List<VoIPNumber> voipNumbers = model.getList();
		// Numbers are created only when the list is empty, so a reload keeps the existing objects
		// and refreshes their properties.
		if( voipNumbers.isEmpty() ) {
			initializeVoIPNumbers(voipNumbers);
		}
		spLoader.fetchServiceProviderEnum();
		// File mode is set and registrations are cleared only while handling the first number in
		// the list.
		boolean registrationInit = true;
		List<Object> allVoIPNumbersList = new ArrayList<Object>();
		// The name loader fills the list first, then every number is appended. All numbers receive
		// this same list object, so each one sees the loaded names and every number.
		uniqueDisplayNameLoader.load(allVoIPNumbersList);
		for(VoIPNumber voipNumber : voipNumbers ){
			loadModelObject(accessProperties, voipNumber, voipNumber.getBoxId(),
					voipNumber.getIndex());
			if(registrationInit==true) {
				voipNumber.setFileMode(getCommunicationManager().isFile());
				//clear the SIP registration status (200 for success)
				voipNumber.getRegistrations().clear();
				registrationInit=false;
			}
			loadModelObject(readOnlyProperties, voipNumber, voipNumber.getBoxId(),
					voipNumber.getIndex());
			// Each number adds itself to the collection returned by its own getVoipNumbers.
			voipNumber.getVoipNumbers().add(voipNumber);
			voipNumber.setUniqueDisplayNameList(allVoIPNumbersList);
			allVoIPNumbersList.add(voipNumber);
		}
	}

	@Override
	protected void saveChangeModel(ChangeSetProvider changeSetProvider)
			throws TSDataAccessException {
		
		if( LOG.isDebugEnabled() ){
			LOG.debug("enter saveChangeModel");
		}
		
		ChangeDetails details =  changeSetProvider.getDetailChanges();

		if(LOG.isDebugEnabled()) {
			LOG.debug("changeDetails.size = " + details.size());
		}
		
		// Only VoIPNumber entries in the change details are saved; other model types are ignored.
		// Routing changes are then saved through the change set provider.
		for(ChangeModel changeModel : details) {
            Collection models = changeModel.getModels();
            for(Object model:models) {
            	if( model instanceof VoIPNumber) {
            		saveModel((VoIPNumber)model);
            	}
            }
		}
		callRoutingloader.save(changeSetProvider);
		if( LOG.isDebugEnabled() ){
			LOG.debug("exit saveChangeModel");
		}
	}

	@Override
	protected void saveModel(ObjectListHolder<VoIPNumber> model)
			throws TSDataAccessException {
		
		if( LOG.isDebugEnabled() ){
			LOG.debug("enter saveModel");
		}
		
		List<VoIPNumber> voipNumbers = model.getList();
		// Numbers that are not fully loaded are skipped, both for properties (inside saveModel)
		// and for routing.
		for(VoIPNumber voipNumber : voipNumbers ) {
			saveModel(voipNumber);
			if(!voipNumber.isFullyLoaded()) {
				continue;
			}
			// The prefix is rebuilt from box and index before saving routing, so the routing is
			// written under the right number.
			voipNumber.getCallHandling().setPrefix(
					PREFIX.format(new Object[] { voipNumber.getBoxId(),
							voipNumber.getIndex() }));
			callRoutingloader.saveModel(voipNumber.getCallHandling());
		}
		if( LOG.isDebugEnabled() ){
			LOG.debug("exit saveModel");

		}
	}

	/**
	 * A partly loaded number is never written, so unread fields do not overwrite stored values.
	 */
	private final void saveModel(VoIPNumber voipNumber) throws TSDataAccessException {
		if( LOG.isDebugEnabled() ){
			LOG.debug("enter saveModel(" + voipNumber + ")");
		}
		if(!voipNumber.isFullyLoaded()) {
			LOG.debug("exit saveModel - model not fully loaded, do not save.");
			return;
		}
		
		saveModelObject(accessProperties, voipNumber, voipNumber.getBoxId(),
				voipNumber.getIndex());
		if( LOG.isDebugEnabled() ){
			LOG.debug("exit saveModel(" + voipNumber + ")");
		}
	}
	
	private void initializeVoIPNumbers(List<VoIPNumber> voipNumbers) throws TSDataAccessException {

		int i, displayId=1;

		if( LOG.isDebugEnabled() ) {
			LOG.debug("enter initializeVoIPNumbers");
		}

		List<TSBox> boxes = TSPropertiesLoader.getSystemProperties(getCommunicationManager()).getActiveBoxes();
		for(TSBox box : boxes) {
			int trunks = box.getVoIPTrunks();
			// Boxes without VoIP trunks get no numbers.
			if(trunks == 0) {
				continue;
			}
			int boxId = box.getId();
			// three VoIP numbers per trunk
			int max = (trunks*3)+1;
			for( i=1; i<max; i++) {
				VoIPNumber voipNumber =
					new VoIPNumber(i, boxId);
				voipNumber.setDisplayId(displayId);
				voipNumbers.add(voipNumber);
				displayId++;
			}
		}
		if( LOG.isDebugEnabled() ) {
			LOG.debug("exit initializeVoIPNumbers");
		}
	}
}
