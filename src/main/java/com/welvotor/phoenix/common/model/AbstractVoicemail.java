package com.welvotor.phoenix.common.model;

import com.welvotor.comm.api.TSCountryInformation;
import com.welvotor.phoenix.common.callcascade.CallCascadeItem;
import com.welvotor.phoenix.lext.ActivationType;
import com.welvotor.phoenix.model.ChangeSupportModel;
import com.welvotor.phoenix.model.DisplayValueProvider;
import com.welvotor.phoenix.ringgroups.ExtensionList;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base voicemail model; activation type holds the enabled, owner-enabled and announcement-only
 * flags, so setting a new activation type replaces all of them at once.
 */
public abstract class AbstractVoicemail extends ChangeSupportModel implements DelayedLoadable, DisplayValueProvider {		
	/**
	 * Use the getPrefix and getDisplayNamePrefix to apply standard prefixes for displayName and for database access.
	 *
	 */
	public enum VmType {
		GENERAL,
		LEXT, 
		REXT;
		
		/**
		 * General VM starts with generalVM
		 * Local starts with localExt
		 * Remote starts with remoteExt
		 * @return the display name prefix
		 */
		public String getDisplayNamePrefix() {
			// LEXT and any other value fall through to the local prefix.
			switch(this) {
			case GENERAL:
				return "generalVM"; 
			case REXT: 
				return "remoteExt";
			default:
				return "localExt";
			}
		}
		
		/**
		 * General VM starts with generalVM
		 * Local starts with localVM
		 * Remote starts with remoteVM
		 * @return the prefix
		 */
		public String getPrefix() {
			switch(this) {
			case GENERAL:
				return "generalVM";
			case REXT:
				return "remoteVM";
			default:
				return "localVM";
			}
		}
	};
	
	/**
	 * Example: display name "localVM1" with mailbox "Sales" gives "localVM1 - Sales".
	 */
	protected static final MessageFormat DISPLAY_VALUE = new MessageFormat("{0} - {1}");

	/**
	 * Keyed by caller option mode, "mode1" and "mode2".
	 */
	protected Map<String, CallCascadeItem> callerOptions = new HashMap<>();
	// Starts as an empty string rather than null.
	protected String mailboxName = "";
	
	protected final VmType vmType;
	private ActivationType activationType = ActivationType.LEXT_DISABLED_VMTYPE_DISABLED;
	private	int boxId;
	private File greeting;
	/**
	 * Static: one country setting is shared by every voicemail instance, although it is set
	 * through an instance method.
	 */
	private static TSCountryInformation countryInfo;
	private String displayName;
	
	private List<String> emailAddresses = new ArrayList<>();
	
	private boolean enableEmailNotification, enablePagerNotification, enablePhoneNotification;
	private boolean fullyLoaded = false;
	
	private ExtensionList messageLightExtensions = new ExtensionList();
	private NotificationOptions notificationOptions = new NotificationOptions();
	
	private String pagerMessage, pagerNumber, phoneNumber;
	private int vmId;

	protected AbstractVoicemail(VmType vmType, ActivationType activationType) {
		this.vmType = vmType;
		this.activationType = activationType;
	}

	public ActivationType getActivationType() {
		return activationType;
	}
	
	/**
	 * @return the boxId
	 */
	public int getBoxId() {
		return boxId;
	}

	/**
	 * @return
	 *  the caller option with the specified mode
	 */
	public CallCascadeItem getCallerOption(String mode) {
		return callerOptions.get(mode);
	}

	/**
	 * 
	 * @return
	 * 	A String,CallCascadeItem map. The keys for the two
	 * call cascade modes are
	 * 	<ul>
	 * 		<li>"mode1"
	 * 		<li>"mode2"
	 * 	</ul>
	 */
	public Map<String, CallCascadeItem> getCallerOptions() {
		// Returns the live map, so changes by callers change this voicemail.
		return callerOptions;
	}
	
	/**
	 * @return the countryInfo
	 */
	public TSCountryInformation getCountryInfo() {
		return countryInfo;
	}

	/**
	 * @return the displayName
	 */
	public String getDisplayName() {
		return displayName;
	}

	@Override
	public final String getDisplayValue() {
		// A null or empty mailbox name shows the display name alone.
		if (null == mailboxName || mailboxName.length() == 0) {
			return getDisplayName();
		}
		
		return DISPLAY_VALUE.format(new Object[] {getDisplayName(), mailboxName});
	}
	
	/**
	 * @return the emailAddresses
	 */
	public List<String> getEmailAddresses() {
		return emailAddresses;
	}

	/**
	 * @return the greeting
	 */
	public File getGreeting() {
		return greeting;
	}

	/**
	 * @return the mailboxName
	 */
	public String getMailboxName() {
		return mailboxName;
	}

	
	/**
	 * @return the messageLightExtensions
	 */
	public ExtensionList getMessageLightExtensions() {
		return messageLightExtensions;
	}

	public NotificationOptions getNotificationOptions() {
		return notificationOptions;
	}

	/**
	 * @return the pagerMessage
	 */
	public String getPagerMessage() {
		return pagerMessage;
	}
	
	/**
	 * @return the pagerNumber
	 */
	public String getPagerNumber() {
		return pagerNumber;
	}

	/**
	 * @return the phoneNumber
	 */
	public String getPhoneNumber() {
		return phoneNumber;
	}

	/**
	 * @return the tonePlanZero
	 */
	public String getTonePlanZero() {
		// With no country info the answer is "0"; otherwise "0" when the country hunt group is 9
		// and "9" in every other case.
		if (null == countryInfo)
			return "0";
			
		return 9 == countryInfo.getCountryHuntGroup9() ? "0" : "9";
	}

	/**
	 * @return the vmId
	 */
	public int getVmId() {
		return vmId;
	}

	public VmType getVmType() {
		return vmType;
	}

	public boolean isAnnouncementOnly() {
		// Announcement-only state is stored in the activation type, not in a field here.
		return activationType.isAnnType();
	}

	/**
	 * @see com.welvotor.phoenix.common.model.AbstractExtension#isEnabled()
	 */
	public boolean isEnabled() {
		return activationType.isVmEnabled();
	}
	
	public boolean isEnableEmailNotification() {
		return enableEmailNotification;
	}

	public boolean isEnablePagerNotification() {
		return enablePagerNotification;
	}


	public boolean isEnablePhoneNotification() {
		return enablePhoneNotification;
	}

	/* (non-Javadoc)
	 * @see com.welvotor.phoenix.model.DelayedLoadable#isFullyLoaded()
	 */
	@Override
	public boolean isFullyLoaded() {
		return fullyLoaded;
	}

	public boolean isOwnerEnabled() {
		return activationType.isOwnerEnabled();
	}

	/**
	 * @param activationType the activationType to set
	 */
	public void setActivationType(ActivationType activationType) {
		this.activationType = activationType;
	}

	/**
	 * @param announcementOnly
	 */
	public void setAnnouncementOnly(boolean announcementOnly) {
		// Changes the shared activation type object in place, so anything else holding it sees the
		// change.
		activationType.setAnnType(announcementOnly);
	}
	
	/**
	 * @param boxId the boxId to set
	 */
	public void setBoxId(int boxId) {
		this.boxId = boxId;
	}
	
	/**
	 * @param mode
	 *            the mode of the option whose value will be set.
	 * @param callerOption
	 *            the new call cascade item.
	 */
	public void setCallerOption(String mode, CallCascadeItem callerOption) {
		callerOptions.put(mode, callerOption);
	}

	/**
	 * Map from caller option modes to their corresponding values.
	 * @param callerOptions
	 *            the callerOptions to set
	 */
	public void setCallerOptions(Map<String, CallCascadeItem> callerOptions) {
		// Replaces the map, so the default "mode1"/"mode2" entries are kept only if the new map
		// holds them.
		this.callerOptions = callerOptions;
	}
	
	/**
	 * @param countryInfo the countryInfo to set
	 */
	public void setCountryInfo(TSCountryInformation countryInfo) {
		// Changes the country info for all instances.
		AbstractVoicemail.countryInfo = countryInfo;
	}

	/**
	 * @param displayName the displayName to set
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * @param emailAddresses the emailAddresses to set
	 */
	public void setEmailAddresses(List<String> emailAddresses) {
		this.emailAddresses = emailAddresses;
	}

	/**
	 * @param enabled
	 * @see com.welvotor.phoenix.common.model.AbstractExtension#setEnabled(boolean)
	 */
	public void setEnabled(boolean enabled) {
		// Only the voicemail flag changes; the owner flag is set separately through
		// setOwnerEnabled.
		activationType.setVmEnabled(enabled);
	}

	/**
	 * @param enableEmailNotification the enableEmailNotification to set
	 */
	public void setEnableEmailNotification(boolean enableEmailNotification) {
		this.enableEmailNotification = enableEmailNotification;
	}

	/**
	 * @param enablePagerNotification the enablePagerNotification to set
	 */
	public void setEnablePagerNotification(boolean enablePagerNotification) {
		this.enablePagerNotification = enablePagerNotification;
	}

	/**
	 * @param enablePhoneNotification the enablePhoneNotification to set
	 */
	public void setEnablePhoneNotification(boolean enablePhoneNotification) {
		this.enablePhoneNotification = enablePhoneNotification;
	}
	
	/* (non-Javadoc)
	 * @see com.welvotor.phoenix.model.DelayedLoadable#setFullyLoaded(boolean)
	 */
	@Override
	public void setFullyLoaded(boolean fullyLoaded) {
		this.fullyLoaded = fullyLoaded;
	}
	
	/**
	 * @param greeting the greeting to set
	 */
	public void setGreeting(File greeting) {
		this.greeting = greeting;
	}
	
	/**
	 * @param mailboxName the mailboxName to set
	 */
	public void setMailboxName(String mailboxName) {
		this.mailboxName = mailboxName;
	}
	
	/**
	 * @param messageLightExtensions the messageLightExtensions to set
	 */
	public void setMessageLightExtensions(ExtensionList messageLightExtensions) {
		this.messageLightExtensions = messageLightExtensions;
	}
	
	/**
	 * @param notificationOptions the notificationOptions to set
	 */
	public void setNotificationOptions(NotificationOptions notificationOptions) {
		this.notificationOptions = notificationOptions;
	}

	/**
	 * @param enabled
	 * @see com.welvotor.phoenix.common.model.AbstractExtension#setEnabled(boolean)
	 */
	public void setOwnerEnabled(boolean enabled) {
		activationType.setOwnerEnabled(enabled);
	}
	
	/**
	 * @param pagerMessage the pagerMessage to set
	 */
	public void setPagerMessage(String pagerMessage) {
		this.pagerMessage = pagerMessage;
	}
	
	/**
	 * @param pagerNumber the pagerNumber to set
	 */
	public void setPagerNumber(String pagerNumber) {
		this.pagerNumber = pagerNumber;
	}
	
	/**
	 * @param phoneNumber the phoneNumber to set
	 */
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	
	/**
	 * @param vmId the vmId to set
	 */
	public void setVmId(int vmId) {
		this.vmId = vmId;
	}
}
