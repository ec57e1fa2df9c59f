/*
 * Moves ring group settings between data paths and RingGroup models in two stages. fetchInitial
 * fills the list holder with each group's summary fields, plus the dial plan mode, the ids of
 * active boxes, a shared unique-display-name list and the system-wide caller-ID flags. fetchDetail
 * or defaultDetail later fills one group's ring pattern, extension list and call handling options
 * and marks that group fully loaded. saveChangeModel writes back the changed groups and the
 * holder's system-wide flags, then passes the whole change set to the call handling loader. The
 * child loaders get their communication manager only through setCommunicationManager.
 */
package com.welvotor.phoenix.ringgroups;

import com.welvotor.phoenix.common.model.DelayedLoadable;
import com.welvotor.phoenix.common.model.DialPlanMode;
import com.welvotor.phoenix.common.model.TSBox;
import com.welvotor.phoenix.common.model.TSProperties;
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
import com.welvotor.phoenix.model.ChangeModel;
import com.welvotor.phoenix.model.ObjectListHolder;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class RingGroupLoader extends AbstractDelayedModelLoader<ObjectListHolder<RingGroup>> {
	private RingGroupCallHandlingLoader callHandlingLoader = new RingGroupCallHandlingLoader();
	/**
	 * The {0} in this path is filled with the ring group index, which is passed alongside the
	 * extension list on every fetch, default and save.
	 */
	private ExtensionListLoader listLoader = new ExtensionListLoader("/db/ringGroup[{0}]/extension");
	private UniqueDisplayNameLoader uniqueDisplayNameLoader = new UniqueDisplayNameLoader(DisplayNameType.RG);

	/**
	 * Summary fields read for each group in fetchInitial; the dialPlanMode path has no {0}, so
	 * every group gets the same system value.
	 */
	private final DataAccessProperties[] initialProperties = { new DataAccessProperties("displayName",
			new MessageFormat("/db/ringGroup[{0}]/displayName"), DataAccessType.STRING), new DataAccessProperties(
			"enabled", new MessageFormat("/db/ringGroup[{0}]/active"), DataAccessType.BOOLEAN),
			new DataAccessProperties("groupName", new MessageFormat("/db/ringGroup[{0}]/label"), DataAccessType.STRING),
			new DataAccessProperties("dialPlanMode", new MessageFormat("/db/System/dialPlanMode"),
					new EnumDataAccessType(DialPlanMode.class)) };

	/**
	 * Detail fields, used to fetch, default and save a group; shares three fields with
	 * initialProperties but adds ringPattern and omits dialPlanMode, so dial plan mode is never
	 * written from here.
	 */
	private final DataAccessProperties[] writeAccessProperties = { new DataAccessProperties("displayName",
			new MessageFormat("/db/ringGroup[{0}]/displayName"), DataAccessType.STRING), new DataAccessProperties(
			"enabled", new MessageFormat("/db/ringGroup[{0}]/active"), DataAccessType.BOOLEAN),
			new DataAccessProperties("groupName", new MessageFormat("/db/ringGroup[{0}]/label"), DataAccessType.STRING),
			new DataAccessProperties("ringPattern", new MessageFormat("/db/ringGroup[{0}]/pattern"),
					new EnumDataAccessType(RingPattern.class)) };

	/**
	 * Bound to the holder's valueMap rather than to one group, so these paths take no index; read
	 * at the end of fetchInitial and saved when the holder appears in a change model.
	 */
	private final DataAccessProperties[] systemWideProperties = {
			new DataAccessProperties("valueMap[ringInCallerId]", new MessageFormat("/db/System/ringInCallerID"),
					DataAccessType.BOOLEAN),
			new DataAccessProperties("valueMap[ringInName]", new MessageFormat("/db/System/ringInName"),
					DataAccessType.BOOLEAN) };

	@Override
	public void fetchDetail(DelayedLoadable model) throws TSDataAccessException {
		RingGroup ringGroup = (RingGroup) model;

		// Rereads displayName, enabled and groupName as well as ringPattern, so a detail fetch
		// also refreshes the summary values.
		loadModelObject(writeAccessProperties, ringGroup, ringGroup.getIndex());
		ExtensionList extensionList = ringGroup.getExtensionList();
		listLoader.fetchModel(extensionList, ringGroup.getIndex());
		callHandlingLoader.fetchModel(ringGroup.getCallHandlingOptions());
		// Reached only after all three parts load; if any loader throws, the group stays not fully
		// loaded.
		model.setFullyLoaded(true);
	}

	@Override
	public void defaultDetail(DelayedLoadable model) throws TSDataAccessException {
		RingGroup ringGroup = (RingGroup) model;

		// Same steps as fetchDetail, but each part is set to defaults instead of stored values.
		defaultModelObject(writeAccessProperties, ringGroup, ringGroup.getIndex());
		ExtensionList extensionList = ringGroup.getExtensionList();
		listLoader.defaultModel(extensionList, ringGroup.getIndex());
		callHandlingLoader.defaultModel(ringGroup.getCallHandlingOptions());
		model.setFullyLoaded(true);
	}

	@Override
	public void fetchInitial(ObjectListHolder<RingGroup> ringGroups) throws TSDataAccessException {
		// Groups are created only for an empty holder; later calls reuse the same objects and only
		// reload their fields.
		if (ringGroups.getList().isEmpty()) {
			ringGroups.setList(createRingGroups());
		}
		
		TSProperties systemProperties = TSPropertiesLoader.getSystemProperties(getCommunicationManager());
		// Read again here so the mode is also kept in the holder's value map, where the master
		// form reads valueMap[dialPlanMode].
		String dialPlanModeStr = getDataManager().get("/db/System/dialPlanMode");
		DialPlanMode dialPlanMode = DialPlanMode.getDataAccessType().translateValueForModel(null,
				dialPlanModeStr);
		ringGroups.addValueToMap("dialPlanMode", dialPlanMode);

		List<TSBox> activeBoxes = systemProperties.getActiveBoxes();
		// Every group receives the same list of ids of all active boxes.
		List<Integer> boxIds = new ArrayList<Integer>();
		for (TSBox box : activeBoxes) {
			boxIds.add(box.getId());
		}

		List<Object> uniqueDisplayNameList = new ArrayList<Object>();
		// The loader fills the list first; the ring groups are then appended below.
		uniqueDisplayNameLoader.load(uniqueDisplayNameList);

		// set up pointers for uniquedisplayName and fill uniquedisplayname list
		// as we go
		for (RingGroup ringGroup : ringGroups.getList()) {
			loadModelObject(initialProperties, ringGroup, ringGroup.getIndex());
			ringGroup.setEnabledBoxes(boxIds);
			ringGroup.setUniqueDisplayNameList(uniqueDisplayNameList);
			// All groups share this one list object, and each group is added after its own fields
			// load, so the list ends up with the loader's entries plus all ring groups.
			uniqueDisplayNameList.add(ringGroup);
		}

		// The two-argument form passes no index because these paths are system-wide.
		loadModelObject(systemWideProperties, ringGroups);
	}

	@Override
	public void setCommunicationManager(CommunicationManager communicationManager) {
		super.setCommunicationManager(communicationManager);
		// Keeps the three child loaders on the same communication manager as this loader.
		callHandlingLoader.setCommunicationManager(communicationManager);
		listLoader.setCommunicationManager(communicationManager);
		uniqueDisplayNameLoader.setCommunicationManager(communicationManager);
	}

	@Override
	protected void removeChildPropertyChangeListeners() {
		callHandlingLoader.removeAllPropertyChangeListeners();
		listLoader.removeAllPropertyChangeListeners();
	}

	@Override
	protected void saveChangeModel(ChangeSetProvider changeSetProvider) throws TSDataAccessException {
		for (ChangeModel changeModel : changeSetProvider.getDetailChanges()) {
			for (Object model : changeModel.getModels()) {
				// One change model may hold both groups and the list holder: a group saves its
				// detail fields and extension list, while the holder saves only the system-wide
				// flags.
				if (model instanceof RingGroup) {
					saveModel((RingGroup) model);
				} else if (model instanceof ObjectListHolder) {
					saveModelObject(systemWideProperties, model);
				}
			}
		}
		// Runs once after the loop, with the whole change set, not per group.
		callHandlingLoader.saveChangeModel(changeSetProvider);
	}

	private List<RingGroup> createRingGroups() {
		List<RingGroup> ringGroups = new ArrayList<RingGroup>();
		RingGroup rg = null;
		// Ids 1 through 10, so a new holder always starts with ten groups.
		for (int id = 1; id < 11; id++) {
			rg = new RingGroup(id);
			ringGroups.add(rg);
		}
		return ringGroups;
	}

	private void saveModel(RingGroup ringGroup) throws TSDataAccessException {
		// Writes through writeAccessProperties, so the enabled flag and ring pattern are saved
		// here.
		saveModelObject(writeAccessProperties, ringGroup, ringGroup.getIndex());
		listLoader.saveModel(ringGroup.getExtensionList(), ringGroup.getIndex());
	}
}
