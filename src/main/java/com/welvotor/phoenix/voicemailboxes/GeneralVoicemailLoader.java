/*
 * Loads and saves the general voicemail mailboxes kept in an ObjectListHolder. A load first stores
 * the dial plan mode in the holder's value map. On a first load it also creates ten mailboxes per
 * active box. It then fetches each mailbox's initial and detail data through one shared
 * VoicemailLoader, and saving goes through that same loader, either per mailbox or through the
 * change set.
 */
package com.welvotor.phoenix.voicemailboxes;

import com.welvotor.phoenix.common.loaders.VoicemailLoader;
import com.welvotor.phoenix.common.model.DialPlanMode;
import com.welvotor.phoenix.common.model.TSBox;
import com.welvotor.phoenix.common.model.TSProperties;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.dialplan.DisplayNameType;
import com.welvotor.phoenix.dialplan.UniqueDisplayNameLoader;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;
import com.welvotor.phoenix.model.ObjectListHolder;

import java.util.ArrayList;
import java.util.List;

public class GeneralVoicemailLoader extends 
					AbstractModelLoader<ObjectListHolder<Voicemail>> {

	/**
	 * Controls the number of mailboxes per box
	 */
	private final static int MAX_VM_PER_BOX = 10;
	
	private final VoicemailLoader loader = new VoicemailLoader();

	private final UniqueDisplayNameLoader uniqueDisplayNameLoader = 
						new UniqueDisplayNameLoader(DisplayNameType.GVM);
	
	@Override
	public void setCommunicationManager(CommunicationManager communicationManager) {
		super.setCommunicationManager(communicationManager);
		loader.setCommunicationManager(communicationManager);
		uniqueDisplayNameLoader.setCommunicationManager(communicationManager);
	}
	
	@Override
	protected void fetchModel(ObjectListHolder<Voicemail> voicemails)
			throws TSDataAccessException {

		TSProperties systemProperties = TSPropertiesLoader.getSystemProperties(getCommunicationManager());
		String dialPlanModeStr = getDataManager().get("/db/System/dialPlanMode");
		DialPlanMode dialPlanMode =
			DialPlanMode.getDataAccessType()
				.translateValueForModel(null, dialPlanModeStr);
		voicemails.addValueToMap("dialPlanMode", dialPlanMode);
		
		List<Object> uniqueDisplayNameList = new ArrayList<Object>();
		// Fills the list with the existing GVM display names; new mailboxes are then added to this
		// same list.
		uniqueDisplayNameLoader.load(uniqueDisplayNameList);
		
		//This is a fresh load, we need to create Voicemail boxes.
		if (voicemails.getList().isEmpty()) {
			// Mailboxes are created only when the holder is empty, and a reload re-fetches the
			// existing objects. Three active boxes, for example, give 30 mailboxes with vmIds 1 to
			// 10 in each box.
			for (TSBox box : systemProperties.getActiveBoxes()) {
				int boxId = box.getId();
				for (int vm = 0; vm < MAX_VM_PER_BOX; vm++) {
					Voicemail voicemail = new Voicemail();
					voicemail.setDialPlanMode(dialPlanMode);
					voicemail.setBoxId(boxId);
					voicemail.setVmId(vm+1);
					voicemails.getList().add(voicemail);
					// Every new mailbox holds the same list instance, and that list also contains
					// the mailboxes themselves.
					voicemail.setUniqueDisplayNameList(uniqueDisplayNameList);
					uniqueDisplayNameList.add(voicemail);
				}
			}
		}
		
		for (Voicemail voicemail : voicemails.getList()) {
			// For each mailbox, the initial data is fetched before the detail data.
			loader.fetchInitial(voicemail);
			loader.fetchDetail(voicemail);
		}

	}

	@Override
	protected void saveModel(ObjectListHolder<Voicemail> voicemails)
			throws TSDataAccessException {
		for (Voicemail voicemail : voicemails.getList()) {
			// Mailboxes without a display name are skipped when saving.
			if (null == voicemail.getDisplayName()) continue;
			loader.saveModel(voicemail);
		}

	}

	@Override
	protected void saveChangeModel(ChangeSetProvider changeSetProvider)
			throws TSDataAccessException {
		loader.saveChangeModel(changeSetProvider);
		
	}
	
	@Override
	protected void removeChildPropertyChangeListeners() {
		// Listener cleanup is passed to the delegate mailbox loader.
		loader.removeAllPropertyChangeListeners();
	}

}
