/*
 * Builds the list of every usable voicemail across the active boxes. For each active box taken
 * from the system properties, it creates local, remote and general entries over inclusive ranges
 * from Constants. It then loads each group through its own LightVoicemailLoader and concatenates
 * local, remote and general. Finally it drops inactive and announcement-only entries. saveModel
 * does nothing, so the loader only reads.
 */
package com.welvotor.phoenix.voicemail.distribution;

import com.welvotor.phoenix.common.Constants;
import com.welvotor.phoenix.common.loaders.LightVoicemailLoader;
import com.welvotor.phoenix.common.model.LightVoicemail;
import com.welvotor.phoenix.common.model.TSBox;
import com.welvotor.phoenix.common.model.TSProperties;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class AllVoicemailLoader extends AbstractModelLoader<List<LightVoicemail>> {

	/**
	 * Each entry receives one of these patterns; how its arguments are filled is up to
	 * LightVoicemail.
	 */
	private static final MessageFormat GVM_KEY = new MessageFormat("GVM_BOX{0}_POS{1}");
	private static final MessageFormat LVM_KEY = new MessageFormat("LVM_BOX{0}_POS{1}");
	private static final MessageFormat RVM_KEY = new MessageFormat("RVM_BOX{0}_POS{1}");
	
	/**
	 * Path templates for the three sub-loaders, with {0} and {1} placeholders.
	 */
	private final LightVoicemailLoader gvmLoader = new LightVoicemailLoader("/db/generalVM[{1}]/box[{0}]/");
	private final LightVoicemailLoader lvmLoader = new LightVoicemailLoader("/db/localVM[{1}]/box[{0}]/");
	private final LightVoicemailLoader rvmLoader = new LightVoicemailLoader("/db/remoteVM[{1}]/box[{0}]/");

	@Override
	public void setCommunicationManager(CommunicationManager communicationManager) {
		super.setCommunicationManager(communicationManager);
		lvmLoader.setCommunicationManager(communicationManager);
		rvmLoader.setCommunicationManager(communicationManager);
		gvmLoader.setCommunicationManager(communicationManager);
	}
	
	@Override
	protected void fetchModel(List<LightVoicemail> modelList)
			throws TSDataAccessException {
		// The caller's list is cleared and refilled in place.
		modelList.clear();
		List<LightVoicemail> voicemails = new ArrayList<LightVoicemail>();
		List<LightVoicemail> remoteVMs = new ArrayList<LightVoicemail>();
		List<LightVoicemail> generalVMs = new ArrayList<LightVoicemail>();
		TSProperties systemProperties = TSPropertiesLoader.getSystemProperties(getCommunicationManager());
		// The ranges repeat for each box. With two active boxes, each extension number appears
		// twice, once per box id.
		for (TSBox box : systemProperties.getActiveBoxes()) {
			int boxId = box.getId();
			for (int extId = Constants.MIN_LOCAL_EXTENSION; extId <= Constants.MAX_LOCAL_EXTENSION; extId++)
				voicemails.add(new LightVoicemail(extId, boxId, LVM_KEY));
			for (int extId = Constants.MIN_REMOTE_EXTENSION; extId <= Constants.MAX_REMOTE_EXTENSION; extId++)
				remoteVMs.add(new LightVoicemail(extId, boxId, RVM_KEY));
			for (int vmId = Constants.MIN_GENERAL_VOICEMAIL; vmId <= Constants.MAX_GENERAL_VOICEMAIL; vmId++)
				generalVMs.add(new LightVoicemail(vmId, boxId, GVM_KEY));
		}
		// Each group is loaded by one call on its own loader before the groups are merged.
		lvmLoader.load(voicemails);
		rvmLoader.load(remoteVMs);
		gvmLoader.load(generalVMs);
		// Final order is local, then remote, then general, each in box-then-number order.
		modelList.addAll(voicemails);
		modelList.addAll(remoteVMs);
		modelList.addAll(generalVMs);
		// Filtering runs after loading, on the loaded entries, inactive first and then
		// announcement-only.
		removeAllInactiveMailboxes(modelList);
		removeAllAnnouncementOnlyMailboxes(modelList);
	}
	
	/**
	 * Removes through the iterator, which avoids a ConcurrentModificationException during the
	 * loop.
	 */
	private void removeAllInactiveMailboxes(List<LightVoicemail> modelList) {
		Iterator<LightVoicemail> iter = modelList.iterator();
		while (iter.hasNext()) {
			if (!iter.next().isActive())
				iter.remove();
		}
	}

	/**
	 * Saving is a deliberate no-op.
	 */
	@Override
	protected void saveModel(List<LightVoicemail> model)
			throws TSDataAccessException {
	}
	
	/**
	 * Iterates through a list of voicemails and removes all the announcement
	 * only mailboxes.
	 */
	private void removeAllAnnouncementOnlyMailboxes(List<LightVoicemail> voicemails) {
		ListIterator<LightVoicemail> it = voicemails.listIterator();
		while (it.hasNext()) {
			LightVoicemail vm = it.next();
			if (vm.isAnnouncementOnly())
				it.remove();
		}
	}
	
}
