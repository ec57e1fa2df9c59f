/*
 * Builds and saves the remote extension page model from several sub-loaders, and
 * setCommunicationManager gives all of them the same communication manager. fetchInitial loads the
 * admin languages, hunt groups and dial plan mode, then builds a list of remote extension
 * candidates for each active box. Every extension shares one AdminLanguages object, one
 * DialPlanMode and one display-name list. fetchDetail and defaultDetail fill one extension and its
 * call handling and voicemail children when it is needed. saveChangeModel writes changes through
 * the remote extension, voicemail and call handling loaders only.
 */
package com.welvotor.phoenix.rext;

import com.welvotor.phoenix.administration.AdminLanguageLoader;
import com.welvotor.phoenix.administration.AdminLanguages;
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

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RemoteExtensionPageLoader extends AbstractDelayedModelLoader<ObjectListHolder<RemoteExtension>> {

	private final AdminLanguageLoader adminlanguageLoader = new AdminLanguageLoader();
	private final RextCallHandlingLoader callHandlingLoader = new RextCallHandlingLoader();
	private final HuntGroupEnumSubLoader huntGroupLoader = new HuntGroupEnumSubLoader();
	private final RemoteExtensionLoader rextLoader = new RemoteExtensionLoader();
	private final VoicemailLoader voicemailLoader = new VoicemailLoader();
	/**
	 * Restricted to the remote extension display-name type.
	 */
	private final UniqueDisplayNameLoader uniqueDisplayNameLoader = new UniqueDisplayNameLoader(DisplayNameType.REXT);

	public void fetchDetail(DelayedLoadable rext) throws TSDataAccessException {
		// Once an extension is fully loaded it is not fetched again.
		if (!rext.isFullyLoaded()) {
			RemoteExtension r = (RemoteExtension) rext;
			rextLoader.fetchDetail(rext);
			callHandlingLoader.fetchModel(r.getCallHandlingOptions());
			voicemailLoader.fetchDetail(r.getVoicemail());
			// The flag is set only after all three fetches return, so if one of them throws, the
			// next call tries again.
			r.setFullyLoaded(true);
		}
	}

	@Override
	public void defaultDetail(DelayedLoadable rext) throws TSDataAccessException {
		RemoteExtension r = (RemoteExtension) rext;
		rextLoader.defaultModel(r);
		callHandlingLoader.defaultModel(r.getCallHandlingOptions());
		voicemailLoader.defaultDetail(r.getVoicemail());
		r.setFullyLoaded(true);
	}

	@Override
	public void fetchInitial(ObjectListHolder<RemoteExtension> holder) throws TSDataAccessException {
		AdminLanguages adminLanguages = new AdminLanguages();
		adminlanguageLoader.fetchModel(adminLanguages);

		huntGroupLoader.loadAllHuntGroupEnum();

		TSProperties systemProperties = TSPropertiesLoader.getSystemProperties(getCommunicationManager());
		String dialPlanModeStr = getDataManager().get("/db/System/dialPlanMode");
		// The stored string is translated into a DialPlanMode and added to the holder's value map,
		// where the master form reads it as valueMap[dialPlanMode].
		DialPlanMode dialPlanMode = DialPlanMode.getDataAccessType().translateValueForModel(null, dialPlanModeStr);
		holder.addValueToMap("dialPlanMode", dialPlanMode);

		List<TSBox> bases = systemProperties.getActiveBoxes();
		List<Object> objectsWithDisplayName = new ArrayList<Object>();
		// The list starts with the existing display-name owners, and every extension built below
		// is appended to it; all extensions share this one list, so each can compare against the
		// others on every box.
		this.uniqueDisplayNameLoader.load(objectsWithDisplayName);
		for (TSBox b : bases) {

			int boxNum = b.getId();
			int rextsPerBox = b.getRemoteExtensions();
			List<RemoteExtension> rextList = new ArrayList<RemoteExtension>();

			// Every number from MIN to MAX is built and fetched for each box, whatever the box
			// allows; addRextToList decides which of them are kept.
			for (int rextNum = Constants.MIN_REMOTE_EXTENSION; rextNum <= Constants.MAX_REMOTE_EXTENSION; rextNum++) {
				RemoteExtension rext = new RemoteExtension(rextNum, boxNum);
				rextLoader.fetchInitial(rext);
				voicemailLoader.fetchInitial(rext.getVoicemail());
				rext.setAdminLanguages(adminLanguages);
				rext.setDialPlanMode(dialPlanMode);
				rext.setUniqueDisplayNameList(objectsWithDisplayName);
				objectsWithDisplayName.add(rext);
				addRextToList(rextsPerBox, rext, rextList);
			}
			holder.getList().addAll(rextList);
		}
	}

	/**
	 * Accepts candidates until the list holds maxRextCount. After that, a disabled candidate is
	 * dropped, and an enabled one is added and then replaces the earliest disabled entry. If no
	 * disabled entry exists, the list grows past the limit. Example with max 2 and the sequence A
	 * disabled, B enabled, C enabled: A and B are kept; C is added and A is removed, leaving B and
	 * C.
	 */
	private void addRextToList(int maxRextCount, RemoteExtension rext, List<RemoteExtension> rextList) {
		if (rextList.size() >= maxRextCount) {
			if (rext.isEnabled()) {
				rextList.add(rext);
				for (Iterator<RemoteExtension> iter = rextList.iterator(); iter.hasNext(); ) {
					// The new candidate is enabled, so it is never the one removed, and break
					// limits each call to one removal.
					if (iter.next().isEnabled()) continue;
					iter.remove();
					break;
				}
			}
		} else {
			rextList.add(rext);
		}
	}

	@Override
	public void setCommunicationManager(CommunicationManager communicationManager) {
		super.setCommunicationManager(communicationManager);
		this.callHandlingLoader.setCommunicationManager(communicationManager);
		this.voicemailLoader.setCommunicationManager(communicationManager);
		this.huntGroupLoader.setCommunicationManager(communicationManager);
		this.adminlanguageLoader.setCommunicationManager(communicationManager);
		this.rextLoader.setCommunicationManager(communicationManager);
		this.uniqueDisplayNameLoader.setCommunicationManager(communicationManager);
	}

	@Override
	protected void removeChildPropertyChangeListeners() {
		this.callHandlingLoader.removeAllPropertyChangeListeners();
		this.voicemailLoader.removeAllPropertyChangeListeners();
		this.huntGroupLoader.removeAllPropertyChangeListeners();
		this.adminlanguageLoader.removeAllPropertyChangeListeners();
		this.rextLoader.removeAllPropertyChangeListeners();
	}

	@Override
	protected void saveChangeModel(ChangeSetProvider changeSetProvider) throws TSDataAccessException {
		// Only these three loaders write; hunt groups, languages and display names are only read.
		this.rextLoader.saveChangeModel(changeSetProvider);
		this.voicemailLoader.saveChangeModel(changeSetProvider);
		this.callHandlingLoader.saveChangeModel(changeSetProvider);
	}

}
