/*
 * Loads and saves voicemail box settings between an AbstractVoicemail model and the data store.
 * Paths are built from the voicemail type's prefix, the voicemail id and the box id. Loading has
 * two stages: fetchInitial reads the light fields (country info, display name, label, activation
 * type) and listens for press-zero changes, and fetchDetail reads the full writable set once, plus
 * the message-light extension list, then drops email references that don't resolve. defaultDetail
 * fills the same fields with defaults instead of reading them. One HuntGroupOptions object, filled
 * on the first fetchInitial, is shared by every voicemail this loader handles.
 */
package com.welvotor.phoenix.common.loaders;

import com.welvotor.phoenix.common.callcascade.CallCascadeDataAccessType;
import com.welvotor.phoenix.common.model.AbstractVoicemail;
import com.welvotor.phoenix.common.model.DelayedLoadable;
import com.welvotor.phoenix.common.model.HuntGroupEnum;
import com.welvotor.phoenix.common.model.HuntGroupOptions;
import com.welvotor.phoenix.common.model.Interval;
import com.welvotor.phoenix.common.model.NotificationOptions;
import com.welvotor.phoenix.common.model.TSProperties;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.ActivationTypeDataAccessType;
import com.welvotor.phoenix.data.accesstypes.CountryInfoDataAccessType;
import com.welvotor.phoenix.data.accesstypes.EnumDataAccessType;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractDelayedModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;
import com.welvotor.phoenix.model.ChangeModel;
import com.welvotor.phoenix.ringgroups.ExtensionListLoader;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Iterator;

public class VoicemailLoader  extends AbstractDelayedModelLoader<AbstractVoicemail> {
	
	/**
	 * Slot {0} is the type's prefix or display-name prefix, {1} the voicemail id and {2} the box
	 * id, matching the argument order every call in this class passes.
	 */
	private static final String VM_TEMPLATE_ROOT = "/db/{0}[{1}]/box[{2}]/";
	
	private static final DataAccessProperties[] displayNameAccessProperties = new DataAccessProperties[] {
		new DataAccessProperties("displayName", VM_TEMPLATE_ROOT + "displayName", DataAccessType.STRING),
	};
	
	/**
	 * Label and activation type are read early by fetchInitial; the same two fields also appear in
	 * writeAccessProperties, so fetchDetail reads them again and saveModel writes them.
	 */
	private static final DataAccessProperties[] initialAccessProperties = new DataAccessProperties[] {
		new DataAccessProperties("mailboxName", VM_TEMPLATE_ROOT + "label", DataAccessType.STRING),
		new DataAccessProperties("activationType", VM_TEMPLATE_ROOT + "activationType", ActivationTypeDataAccessType.getInstance())
	};
	
	/**
	 * The path has no slots, so it names the same system-wide country code for every voicemail; it
	 * is read in fetchInitial and not saved by this class.
	 */
	private static final DataAccessProperties[] readAccessProperties = new DataAccessProperties[] {
		new DataAccessProperties("countryInfo", "/db/countryInfo/countryCode", CountryInfoDataAccessType.instance())
	};
	
	/**
	 * The full set that fetchDetail reads, defaultDetail defaults and saveModel writes; the
	 * callerOptions entries hold the two press-zero actions, and the dotted notificationOptions
	 * names reach into the voicemail's notification options.
	 */
	private static final DataAccessProperties[] writeAccessProperties = new DataAccessProperties[] {
		new DataAccessProperties("mailboxName", VM_TEMPLATE_ROOT + "label", DataAccessType.STRING),
		new DataAccessProperties("activationType", VM_TEMPLATE_ROOT + "activationType", ActivationTypeDataAccessType.getInstance()),
		
		new DataAccessProperties("callerOptions[mode1]", VM_TEMPLATE_ROOT + "pressZero[1]/action", CallCascadeDataAccessType.getInstance()),
		new DataAccessProperties("callerOptions[mode2]", VM_TEMPLATE_ROOT + "pressZero[2]/action", CallCascadeDataAccessType.getInstance()),
						
		new DataAccessProperties("enablePhoneNotification", VM_TEMPLATE_ROOT + "notifHasPhoneNum", DataAccessType.BOOLEAN),
		new DataAccessProperties("phoneNumber", VM_TEMPLATE_ROOT + "notifPhoneNum", DataAccessType.STRING),
					
		new DataAccessProperties("enablePagerNotification", VM_TEMPLATE_ROOT + "notifHasPager", DataAccessType.BOOLEAN),
		new DataAccessProperties("pagerNumber", VM_TEMPLATE_ROOT + "notifPagerNum", DataAccessType.STRING),
		new DataAccessProperties("pagerMessage", VM_TEMPLATE_ROOT + "notifPagerNumMess", DataAccessType.STRING),
				
		new DataAccessProperties("enableEmailNotification", VM_TEMPLATE_ROOT + "notifEmailActive", DataAccessType.BOOLEAN),
		new DataAccessProperties("emailAddresses", VM_TEMPLATE_ROOT + "notifEmailAddresses", DataAccessType.STRING_LIST),
				
		new DataAccessProperties("notificationOptions.huntGroup", VM_TEMPLATE_ROOT + "notifOptHuntGroup", new EnumDataAccessType<HuntGroupEnum>(HuntGroupEnum.class)),
		new DataAccessProperties("notificationOptions.ringsBetween", VM_TEMPLATE_ROOT + "notifOptNumRings", new EnumDataAccessType<NotificationOptions.RingsBetween>(NotificationOptions.RingsBetween.class)),
		new DataAccessProperties("notificationOptions.attempts", VM_TEMPLATE_ROOT + "notifOptNumTries", new EnumDataAccessType<NotificationOptions.Attempts>(NotificationOptions.Attempts.class)),
		new DataAccessProperties("notificationOptions.interval", VM_TEMPLATE_ROOT + "notifOptInterval", new EnumDataAccessType<Interval>(Interval.class)),
		new DataAccessProperties("notificationOptions.modes", VM_TEMPLATE_ROOT + "notifOptMsgNotifMode", new EnumDataAccessType<NotificationOptions.Mode>(NotificationOptions.Mode.class)),
		new DataAccessProperties("notificationOptions.settingsAction", VM_TEMPLATE_ROOT + "notifSettingsAction", new EnumDataAccessType<NotificationOptions.SettingsAction>(NotificationOptions.SettingsAction.class))
	};
	
	/**
	 * Shared by all voicemails: defaultDetail and fetchDetail hand this same object to each
	 * voicemail's notification options, so it is filled once rather than per box.
	 */
	private HuntGroupOptions hgOptions = new HuntGroupOptions(); 
	/**
	 * Guards huntGroupLoader so hunt group options are read from the store only on the first
	 * fetchInitial call; later calls reuse hgOptions without rereading it.
	 */
	private boolean hgOptionsLoaded = false; 
	private HuntGroupOptionsSubLoader huntGroupLoader = new HuntGroupOptionsSubLoader();
	private ExtensionListLoader extensionListLoader = new ExtensionListLoader("/db/{0}[{1}]/box[{2}]/extToNotify"); 
	/**
	 * Cached by getTsProperties; may also be injected through setTsProperties.
	 */
	private TSProperties tsProperties;

	@Override
	public void defaultDetail(DelayedLoadable model) throws TSDataAccessException {
		// Defaults are applied in the order write set, initial set, display name, and all three
		// use the plain type prefix here.
		AbstractVoicemail voicemail = (AbstractVoicemail) model;
		voicemail.getNotificationOptions().setHuntGroupOptions(hgOptions);		
		defaultModelObject(writeAccessProperties, voicemail, voicemail.getVmType().getPrefix(), voicemail.getVmId(), voicemail.getBoxId());
		defaultModelObject(initialAccessProperties, voicemail, voicemail.getVmType().getPrefix(), voicemail.getVmId(), voicemail.getBoxId());
		defaultModelObject(displayNameAccessProperties, voicemail, voicemail.getVmType().getPrefix(), voicemail.getVmId(), voicemail.getBoxId());
		
		extensionListLoader.defaultModel(voicemail.getMessageLightExtensions(), voicemail.getVmType().getPrefix(), voicemail.getVmId(), voicemail.getBoxId());
		model.setFullyLoaded(true);
		// Runs after defaulting so default email references that don't resolve to a stored address
		// are removed as well.
		filterDisabledEmails(voicemail);
	}

	@Override
	public void fetchDetail(DelayedLoadable model) throws TSDataAccessException {
		// Once a voicemail is marked fully loaded, by this method or by defaultDetail, further
		// calls do nothing and it is not reread.
		if(!model.isFullyLoaded()) {
			
			AbstractVoicemail voicemail = (AbstractVoicemail) model;
			voicemail.getNotificationOptions().setHuntGroupOptions(hgOptions);
			loadModelObject(writeAccessProperties, voicemail, voicemail.getVmType().getPrefix(), voicemail.getVmId(), voicemail.getBoxId());	
			extensionListLoader.fetchModel(voicemail.getMessageLightExtensions(), voicemail.getVmType().getPrefix(), voicemail.getVmId(), voicemail.getBoxId());
			model.setFullyLoaded(true);
			filterDisabledEmails(voicemail);
		}				
	}
	
	private static final MessageFormat EMAIL_DB_TEMPLATE = new MessageFormat("/db/System/emailAddress[{0}]/email");
	private static final MessageFormat EMAIL_REF_TEMPLATE = new MessageFormat("EMAIL_{0}");
	
	/**
	 * Each entry is expected in the form EMAIL_n, a reference to a system email slot; for example
	 * EMAIL_3 parses to the value 3, is looked up at /db/System/emailAddress[3]/email, and is
	 * removed if that lookup gives null or an empty string. An entry that doesn't start with
	 * EMAIL_ fails to parse and is removed too. Removal goes through the iterator of the list
	 * returned by getEmailAddresses.
	 */
	private void filterDisabledEmails(AbstractVoicemail voicemail) throws TSDataAccessException {
		Iterator<String> emailIter = voicemail.getEmailAddresses().iterator();
		while (emailIter.hasNext()) {
			try {
				Object[] values = EMAIL_REF_TEMPLATE.parse(emailIter.next());
				
				String address = getDataManager().get(EMAIL_DB_TEMPLATE.format(values));
				if (address == null || address.length() == 0) {
					emailIter.remove();
				}
			} catch (ParseException e) {
				emailIter.remove();
			}
		}
	}
	
	@Override
	public void fetchInitial(AbstractVoicemail voicemail) throws TSDataAccessException {
		if(!hgOptionsLoaded) {
			huntGroupLoader.load(hgOptions);
			hgOptionsLoaded = true;
		}
		loadModelObject(readAccessProperties, voicemail, voicemail.getVmType().getPrefix(), voicemail.getVmId(), voicemail.getBoxId());
		
		// The display name uses the type's display-name prefix instead of the plain prefix, so it
		// is read from a different node than the other fields.
		loadModelObject(displayNameAccessProperties, voicemail, voicemail.getVmType().getDisplayNamePrefix(), voicemail.getVmId(), voicemail.getBoxId());
		
		loadModelObject(initialAccessProperties, voicemail, voicemail.getVmType().getPrefix(), voicemail.getVmId(), voicemail.getBoxId());
		
		// Listeners tie the press-zero action nodes to callerOptions[mode1] and
		// callerOptions[mode2]; with prefix P, id 4 and box 1 the first path is
		// /db/P[4]/box[1]/pressZero[1]/action.
		addPropertyChangeListener(voicemail, MessageFormat.format(VM_TEMPLATE_ROOT + "pressZero[1]/action", voicemail.getVmType().getPrefix(), voicemail.getVmId(), voicemail.getBoxId()), "callerOptions[mode1]", CallCascadeDataAccessType.getInstance());
		addPropertyChangeListener(voicemail, MessageFormat.format(VM_TEMPLATE_ROOT + "pressZero[2]/action", voicemail.getVmType().getPrefix(), voicemail.getVmId(), voicemail.getBoxId()), "callerOptions[mode2]", CallCascadeDataAccessType.getInstance());
	}
	
	@Override
	public void saveChangeModel(ChangeSetProvider changeSetProvider) throws TSDataAccessException {
		// Only AbstractVoicemail models found in the detail changes are saved; models of any other
		// type are skipped.
		for(ChangeModel change : changeSetProvider.getDetailChanges()) {
			for(Object model : change.getModels()) {
				if(model instanceof AbstractVoicemail) {
					saveModel((AbstractVoicemail) model);
				}
			}
		}
	}
	
	@Override
	public void saveModel(AbstractVoicemail voicemail) throws TSDataAccessException {
		saveModelObject(writeAccessProperties, voicemail, voicemail.getVmType().getPrefix(), voicemail.getVmId(), voicemail.getBoxId());
		
		// The display name is written only for GENERAL voicemails, using the display-name prefix
		// as fetchInitial does; for other types that node is left as it is.
		if(voicemail.getVmType() == AbstractVoicemail.VmType.GENERAL) {
			saveModelObject(displayNameAccessProperties, voicemail, voicemail.getVmType().getDisplayNamePrefix(), voicemail.getVmId(), voicemail.getBoxId());
		}

		extensionListLoader.saveModel(voicemail.getMessageLightExtensions(), voicemail.getVmType().getPrefix(), voicemail.getVmId(), voicemail.getBoxId());
	}
	
	@Override
	public void setCommunicationManager(CommunicationManager communicationManager) {
		super.setCommunicationManager(communicationManager);
		// Both sub-loaders need the same manager, so it has to be set through this method before
		// any load or save.
		huntGroupLoader.setCommunicationManager(communicationManager);
		extensionListLoader.setCommunicationManager(communicationManager);
	}

	public void setTsProperties(TSProperties tsProperties) {
		this.tsProperties = tsProperties;
	}
	
	/**
	 * Loads the system properties on first use and caches them; any exception returns null and
	 * leaves the field unset, so the next call tries again.
	 */
	TSProperties getTsProperties() {
		try {
			if (null == tsProperties) {
				tsProperties = TSPropertiesLoader.getSystemProperties(getCommunicationManager());
			}
			return tsProperties;
		} catch (Exception exception) {
			return null;
		}
	}
}
