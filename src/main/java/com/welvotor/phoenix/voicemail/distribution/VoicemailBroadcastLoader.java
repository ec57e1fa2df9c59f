/*
 * Reads and writes the voicemail broadcast entries through database paths. fetchModel first clears
 * the holder and reads the global dial plan mode into the holder's valueMap. It then loads the
 * unique display names for VM_LIST and builds one entry per index from MIN_VM_DISTRIBUTION to
 * MAX_VM_DISTRIBUTION, filling each entry's fields, dial plan mode and subscribers. saveModel
 * writes back only ACCESS_PROPERTIES and the subscribers, so dialPlanMode is never saved.
 * setCommunicationManager must be called first, because it also wires the two nested loaders.
 */
package com.welvotor.phoenix.voicemail.distribution;

import com.welvotor.phoenix.common.Constants;
import com.welvotor.phoenix.common.callcascade.CallCascadeDataAccessType;
import com.welvotor.phoenix.common.model.DialPlanMode;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.EnumDataAccessType;
import com.welvotor.phoenix.dialplan.DisplayNameType;
import com.welvotor.phoenix.dialplan.UniqueDisplayNameLoader;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;
import com.welvotor.phoenix.model.ObjectListHolder;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Loading VoicemailBroadcast objects from the database. Also handles global settings for voicemail broadcasts.
 */
public class VoicemailBroadcastLoader extends AbstractModelLoader<ObjectListHolder<VoicemailBroadcast>> {

	/**
	 * Targets the holder itself. The master form reads this value back through
	 * "valueMap[dialPlanMode]". The path has no placeholder, so no index is passed when loading
	 * it.
	 */
	private static final DataAccessProperties[] GLOBAL_PROPERTIES =
		{
			new DataAccessProperties ("valueMap[dialPlanMode]", new MessageFormat ("/db/System/dialPlanMode"), new EnumDataAccessType (DialPlanMode.class)),
			};

	/**
	 * Uses the same path as the global property but binds it to each entry's dialPlanMode, which
	 * the entry's display name rule reads.
	 */
	private static final DataAccessProperties[] READ_ONLY_PROPERTIES =
		{
			new DataAccessProperties ("dialPlanMode", new MessageFormat ("/db/System/dialPlanMode"), new EnumDataAccessType (DialPlanMode.class)),
			};

	/**
	 * {0} is replaced by the entry index. The zero-based array slot maps to a one-based mode, so
	 * for index 3, modeCallActions[1] is read from ".../entry[3]/mode[2]/callHandling/action".
	 */
	private static final DataAccessProperties [] ACCESS_PROPERTIES =
	{
			new DataAccessProperties ("active", "/db/voiceMailDistributionList/entry[{0}]/active", DataAccessType.BOOLEAN),
			new DataAccessProperties ("displayName", "/db/voiceMailDistributionList/entry[{0}]/displayName", DataAccessType.STRING),
			new DataAccessProperties ("label", "/db/voiceMailDistributionList/entry[{0}]/label", DataAccessType.STRING),
			new DataAccessProperties ("modeCallActions[0]", "/db/voiceMailDistributionList/entry[{0}]/mode[1]/callHandling/action", CallCascadeDataAccessType.getInstance ()),
			new DataAccessProperties ("modeCallActions[1]", "/db/voiceMailDistributionList/entry[{0}]/mode[2]/callHandling/action", CallCascadeDataAccessType.getInstance ()),
			new DataAccessProperties ("password", "/db/voiceMailDistributionList/entry[{0}]/password", DataAccessType.STRING),
	};

	/**
	 * The subscribers path is filled with the same entry index as ACCESS_PROPERTIES.
	 */
	private final VoicemailListLoader vmListLoader = new VoicemailListLoader ("/db/voiceMailDistributionList/entry[{0}]/subscribers");
	private final UniqueDisplayNameLoader uniqueDisplayNameLoader = new UniqueDisplayNameLoader (DisplayNameType.VM_LIST);

	/* (non-Javadoc)
	 * @see com.welvotor.phoenix.loaders.AbstractModelLoader#setCommunicationManager(com.welvotor.phoenix.data.CommunicationManager)
	 */
	public void setCommunicationManager (CommunicationManager communicationManager) {
		super.setCommunicationManager(communicationManager);
		vmListLoader.setCommunicationManager(communicationManager);
		uniqueDisplayNameLoader.setCommunicationManager(communicationManager);
	}

	protected void fetchModel(final ObjectListHolder<VoicemailBroadcast> modelList)
	throws TSDataAccessException
	{
		// Clearing first means a reload replaces the entries instead of appending a second set.
		modelList.getList ().clear();
		loadModelObject (GLOBAL_PROPERTIES, modelList);
		List<Object> uniqueDisplayName = new ArrayList<Object> ();
		// One list is shared by all entries. It starts with what the loader puts in, and each
		// entry is then appended, so the unique display name rule sees every entry, including the
		// one being checked.
		uniqueDisplayNameLoader.load (uniqueDisplayName);
		// Both bounds are inclusive.
		for (int i = Constants.MIN_VM_DISTRIBUTION; i <= Constants.MAX_VM_DISTRIBUTION; ++i) {
			VoicemailBroadcast vm = new VoicemailBroadcast (i);
			loadModelObject (ACCESS_PROPERTIES, vm, vm.getIndex ());
			loadModelObject (READ_ONLY_PROPERTIES, vm, vm.getIndex ());
			final VoicemailList subscribers = vm.getSubscribers ();
			// VoicemailListLoader reloads the full voicemail list on each fetch, so this happens
			// once per index.
			vmListLoader.fetchModel (subscribers, vm.getIndex ());
			modelList.getList().add (vm);
			vm.setUniqueDisplayNameList(uniqueDisplayName);
			uniqueDisplayName.add(vm);
		}
	}

	@Override
	protected void saveModel(ObjectListHolder<VoicemailBroadcast> modelList)
	throws TSDataAccessException
	{
		// Saves every entry in the holder, active or not.
		for (VoicemailBroadcast vm: modelList.getList()) {
			saveModelObject (ACCESS_PROPERTIES, vm, vm.getIndex());
			final VoicemailList subscribers = vm.getSubscribers ();
			vmListLoader.saveModel (subscribers, vm.getIndex ());
		}
	}

	/**
	 * @param vm
	 * @throws TSDataAccessException
	 */
	public void defaultModel(final VoicemailBroadcast vm) throws TSDataAccessException {
		// Only the ACCESS_PROPERTIES fields and the subscribers get defaults. dialPlanMode and the
		// shared name list are left as they are.
		defaultModelObject (ACCESS_PROPERTIES, vm, vm.getIndex ());
		vmListLoader.defaultModel(vm.getSubscribers (), vm.getIndex ());
	}
}
