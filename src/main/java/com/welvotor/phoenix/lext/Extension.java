/*
 * Models one local PBX extension: the phone model, phone type and extension type cascade through
 * their setters, and the constructor creates the LocalVoicemail object that the filters and rules
 * draw from. Instances give a settings form its input filters, its disable rules and a fresh set
 * of validation rules. A static list shared by every instance feeds the static queries, which
 * count enabled extensions per box against a per-box maximum and choose which disabled extension
 * to enable next. Call setAllExtensions, setNumAnalogExtensions and setNumTotalExtensions before
 * those queries, because each of them reads only the shared list and those per-instance numbers.
 */
package com.welvotor.phoenix.lext;

import com.welvotor.phoenix.application.DisabledRule;
import com.welvotor.phoenix.application.NotEqualsRuleComparator;
import com.welvotor.phoenix.common.Constants;
import com.welvotor.phoenix.common.model.AbstractExtension;
import com.welvotor.phoenix.common.model.CallAction;
import com.welvotor.phoenix.common.model.DialPlanMode;
import com.welvotor.phoenix.common.ui.filters.ComponentFilter;
import com.welvotor.phoenix.common.ui.filters.ComponentFilterProvider;
import com.welvotor.phoenix.common.ui.filters.LimitedDigitTextComponentFilter;
import com.welvotor.phoenix.common.ui.filters.LimitedValueNumberTextComponentFilter;
import com.welvotor.phoenix.common.ui.filters.MACAddressTextComponentFilter;
import com.welvotor.phoenix.constraints.DisplayNameConstraint;
import com.welvotor.phoenix.constraints.IfThenConstraint;
import com.welvotor.phoenix.constraints.NotEmptyConstraint;
import com.welvotor.phoenix.constraints.UniqueDisplayNameConstraint;
import com.welvotor.phoenix.constraints.WrappingPropertyConstraint;
import com.welvotor.phoenix.dialplan.DisplayNameType;
import com.welvotor.phoenix.model.DisableRulesProvider;
import com.welvotor.phoenix.model.ValidationRulesProvider;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.rules.Rules;
import org.springframework.rules.RulesSource;
import org.springframework.rules.factory.Constraints;
import org.springframework.rules.support.DefaultRulesSource;

/**
 * Local extension
 *
 */
public class Extension extends AbstractExtension
implements DisableRulesProvider, ValidationRulesProvider, ComponentFilterProvider {

	// combined with the call handling and voicemail rules in getDisableRules()
	private static DisabledRule[] lextDisabledRules =
		new DisabledRule[] {
				new DisabledRule("displayName", "enabled", Boolean.FALSE),
				new DisabledRule("firstName", "enabled", Boolean.FALSE),
				new DisabledRule("lastName", "enabled", Boolean.FALSE),
				new DisabledRule("extensionType", "enabled", Boolean.FALSE),
				new DisabledRule("phoneType", "enabled", Boolean.FALSE),
				new DisabledRule("phoneModel", "enabled", Boolean.FALSE),
				new DisabledRule("phoneModel", "phoneType", PhoneTypeEnum.PHONE_TYPE_REGULAR),
				new DisabledRule("phoneModel", "phoneType", PhoneTypeEnum.PHONE_TYPE_IPOTHER),
				new DisabledRule("systemPromptLanguage", "enabled", Boolean.FALSE),
				new DisabledRule("voicemail.enabled",
						"enabled", Boolean.valueOf(false)),
				new DisabledRule("ipExtensionDetails.macAddress",
						"extensionType", ExtensionType.REGULAREXT),
				new DisabledRule("ipExtensionDetails.macAddress",
						"phoneModel", PhoneModelEnum.IPOTHER),
				new DisabledRule("ipExtensionDetails.macAddress",
						"phoneModel", PhoneModelEnum.CPATH_EYEBEAM),
				new DisabledRule("ipExtensionDetails.macAddress",
						"enabled", Boolean.FALSE),
				new DisabledRule("ipExtensionDetails.ipAddress",
						"ipExtensionDetails.ipAddress", ""),
				new DisabledRule("ipExtensionDetails.userName",
						"enabled", Boolean.FALSE),
				new DisabledRule("ipExtensionDetails.password",
						"enabled", Boolean.FALSE),
				new DisabledRule("ipExtensionDetails.location",
						"enabled", Boolean.FALSE),
				new DisabledRule("ipExtensionDetails.handsetId",
						"enabled", Boolean.FALSE),
				new DisabledRule("ipExtensionDetails.timezone",
						"enabled", Boolean.FALSE),
				new DisabledRule("ipExtensionDetails.location",
						"voipEnabled", Boolean.FALSE),
				new DisabledRule("ipExtensionDetails.timezone",
						"ipExtensionDetails.location", IPExtensionDetails.Location.LOC_EXTERNAL,
						NotEqualsRuleComparator.getInstance())
			};


	/**
	 * Argument {0} is the box id and {1} the extension id, so box 2, extension 5 gives
	 * "QUEUE-EXT_BOX2_POS5"; MessageFormat formats Integer arguments with the default locale's
	 * number format, so 1000 would come out as "1,000".
	 */
	public static final MessageFormat TO_QSTRING = new MessageFormat("QUEUE-EXT_BOX{0}_POS{1}");
	public static final MessageFormat TO_STRING = new MessageFormat("LEXT_BOX{0}_POS{1}");

	/**
	 * The initializer does not go through setPhoneModel, so phoneType and extensionType stay null
	 * until one of the cascading setters runs.
	 */
	private PhoneModelEnum phoneModel = PhoneModelEnum.REGULARPHONE;
	private PhoneTypeEnum  phoneType;

    private ExtensionType  extensionType;

    /**
     * Static, so it is built once by whichever instance calls getDisableRules first and then
     * shared by all instances.
     */
    private static DisabledRule[] disableRules = null;

	private boolean hasBrand;
	private CallAction hotlineAccess = CallAction.HUP;
	private IPExtensionDetails ipExtensionDetails = new IPExtensionDetails();
	private boolean queued;
	private boolean requireAccessCode;
	private boolean voipEnabled = false;
	/**
	 * Extension ids above this count are treated as IP-only; with the default 0, every positive
	 * extension id counts as IP-only.
	 */
	private int numAnalogExtensions = 0;
	/**
	 * The static queries use the largest value among a box's extensions as that box's cap on
	 * enabled extensions.
	 */
	private int numTotalExtensions = 0;
	/**
	 * Shared by every instance and by the static queries; setAllExtensions replaces it as a whole.
	 */
	private static List<Extension> allExtensions = new ArrayList<Extension>();

	/**
	 * Read by UniqueDisplayNameConstraint through the property name "uniqueDisplayNameList" given
	 * in getValidationRules.
	 */
	private List<Object> uniqueDisplayNameList;

	private DialPlanMode dialPlanMode;
	private boolean boxActive = false;

	private boolean lineApperanceOptimized;

	public Extension() {
		// Box and extension id -1 mark an instance not yet placed on a box.
		this(-1, -1);
	}
	public Extension(int boxId, int extId) {
		super(boxId, extId);
		// The voicemail gets a back reference to this extension and the same box and extension
		// ids, so its filters and rules match this extension.
		voicemail = new LocalVoicemail(this);
		voicemail.setBoxId(boxId);
		voicemail.setVmId(extId);
	}

	public static boolean isActive(String activationType) {
		return ActivationType.valueOf(activationType).isOwnerEnabled();
	}

	@Override
	public Map<String,ComponentFilter> getComponentFilters() {
		Map<String,ComponentFilter> filters = new HashMap<String,ComponentFilter>();
		// The display name filter is built with the bounds 0 and 99999.
		filters.put("displayName", new LimitedValueNumberTextComponentFilter(0, 99999));
		filters.put("firstName", new LimitedDigitTextComponentFilter(24));
		filters.put("lastName", new LimitedDigitTextComponentFilter(24));
		// Voicemail filters are merged after the name filters, so a voicemail entry with the same
		// key replaces an earlier one; the MAC filter is put last, so no voicemail entry can
		// override it.
		filters.putAll(voicemail.getComponentFilters());
		filters.put("ipExtensionDetails.macAddress", new MACAddressTextComponentFilter());
		return filters;
	}

	@Override
	public DisabledRule[] getDisableRules() {
		// Built lazily and cached, so call handling and voicemail rules are read from the first
		// caller only, and later changes to them are not picked up.
		if(null == disableRules) {
			DisabledRule[] callHandlingRules = getCallHandlingOptions().getDisableRules();
			DisabledRule[] voicemailRules = voicemail.getDisableRules();
			disableRules = new DisabledRule[callHandlingRules.length + lextDisabledRules.length + voicemailRules.length];
			System.arraycopy(callHandlingRules, 0, disableRules, 0, callHandlingRules.length);
			// Final order is call handling rules, then voicemail rules, then the local extension
			// rules; the total length is the same as the size allocated above.
			System.arraycopy(voicemailRules, 0, disableRules, callHandlingRules.length, voicemailRules.length);
			System.arraycopy(lextDisabledRules, 0, disableRules, callHandlingRules.length + voicemailRules.length, lextDisabledRules.length);
		}

		return disableRules;
	}

	public CallAction getHotlineAccess() {
		return hotlineAccess;
	}

	public IPExtensionDetails getIpExtensionDetails() {
		return ipExtensionDetails;
	}

	/**
	 * The display names checked for uniqueness by the validation rules
	 * @see UniqueDisplayNameConstraint
	 */
	public List<Object> getUniqueDisplayNameList() {
		return uniqueDisplayNameList;
	}

	public void setUniqueDisplayNameList(List<Object> uniqueDisplayNameList) {
		this.uniqueDisplayNameList = uniqueDisplayNameList;
	}

	public DialPlanMode getDialPlanMode() {
		return dialPlanMode;
	}

	public void setDialPlanMode(DialPlanMode dialPlanMode) {
		this.dialPlanMode = dialPlanMode;
	}

	@Override
	public RulesSource getValidationRules() {
	    // A new RulesSource is built on each call, so no state is kept between validations.
	    DefaultRulesSource source = new DefaultRulesSource();
	    Rules rules = new Rules(getClass());
	    Constraints c = Constraints.instance();

	    rules.add(new MissingMacAddressConstraint());
	    // The duplicate MAC check is built with the condition that "enabled" equals true.
	    rules.add(new DuplicateMACConstraint(c.eq("enabled",Boolean.valueOf(true))));
	    // A handset id is required only for the RTX_3080 model; email addresses are required only
	    // when email notification is switched on.
	    rules.add(new IfThenConstraint(c.eq("phoneModel", PhoneModelEnum.RTX_3080),
	    					new NotEmptyConstraint("ipExtensionDetails.handsetId")));
	    rules.add(new IfThenConstraint(c.eq("voicemail.enableEmailNotification", Boolean.valueOf(true)),
	    		new NotEmptyConstraint("voicemail.emailAddresses")));
	    rules.add(new DisplayNameConstraint(DisplayNameType.LEXT, "displayName", "dialPlanMode"));
	    // Uniqueness is checked against uniqueDisplayNameList and is wrapped so that it applies
	    // only while "enabled" is true.
	    rules.add(new UniqueDisplayNameConstraint(DisplayNameType.LEXT, "displayName",
	    		"uniqueDisplayNameList", new WrappingPropertyConstraint("enabled",c.eq(Boolean.valueOf(true)))));

	    source.addRules(rules);
	    return source;
	}

	public boolean isHasBrand() {
		return hasBrand;
	}

	public boolean isPhoneProvisioned() {
		// Any non-empty first or last name means not provisioned; the result is true only when
		// both names are empty or null, a MAC address is set and the phone type is
		// PHONE_TYPE_WELVOTOR.
		if(null != getFirstName() && getFirstName().length() > 0) {
			return false;
		}
		if(null != getLastName() && getLastName().length() > 0) {
			return false;
		}
		if(null != getIpExtensionDetails().getMacAddress() && getIpExtensionDetails().getMacAddress().length() != 0) {
			return getPhoneType() == PhoneTypeEnum.PHONE_TYPE_WELVOTOR;
		}
		return false;
	}

	public boolean isQueued() {
		return queued;
	}

	public boolean isRequireAccessCode() {
		return requireAccessCode;
	}

	public boolean isVoipEnabled() {
		return voipEnabled;
	}

	public void setHasBrand(boolean hasBrand) {
		this.hasBrand = hasBrand;
	}

	public void setHotlineAccess(CallAction hotlineAccess) {
		this.hotlineAccess = hotlineAccess;
	}

	public void setIpExtensionDetails(IPExtensionDetails ipExtensionDetails) {
		this.ipExtensionDetails = ipExtensionDetails;
	}

	public void setQueued(boolean queued) {
		this.queued = queued;
	}

	public void setRequireAccessCode(boolean requireAccessCode) {
		this.requireAccessCode = requireAccessCode;
	}

	public void setVoicemail(LocalVoicemail voicemail) {
		this.voicemail = voicemail;
	}

	public void setVoipEnabled(boolean voipEnabled) {
		this.voipEnabled = voipEnabled;
	}

	public String toQString() {
		// Uses the same box and extension argument order as TO_STRING.
		return TO_QSTRING.format(new Object[] {
			Integer.valueOf(getBoxId()),
			Integer.valueOf(getExtId()),
		});
	}

	@Override
	public String toString() {
		// Queued extensions take the QUEUE-EXT form, so toString output depends on the queued
		// flag.
		if(isQueued()) {
			return toQString();
		} else {
			return TO_STRING.format(new Object[] {
				Integer.valueOf(getBoxId()),
				Integer.valueOf(getExtId()),
			});
		}
	}

	/**
	 * check if this extension is ip only
	 * @return true if this extension is ip only
	 */
	public final boolean isIpOnly() {
		// With numAnalogExtensions 8, extension 9 is IP-only and extension 8 is not; this depends
		// on setNumAnalogExtensions having been called.
		return ( getExtId() > numAnalogExtensions);
	}

	/**
	 * set the max number of analog extensions
	 */
	public void setNumAnalogExtensions(int numAnalogExtensions) {
		this.numAnalogExtensions = numAnalogExtensions;
	}

	/**
	 * return all extensions for this pbx
	 */
	public final List<Extension> getAllExtensions() {
		// Returns the shared list itself, so changes made through it are seen by every instance
		// and by the static queries.
		return Extension.allExtensions;
	}


	/**
	 * manually set all extensions
	 */
	public static final void setAllExtensions(List<Extension> allExtensions) {
		Extension.allExtensions = allExtensions;
	}

	/**
	 * @return the phoneModel
	 */
	public PhoneModelEnum getPhoneModel() {
		return phoneModel;
	}

	/**
	 * @param phoneModel the phoneModel to set
	 */
	public void setPhoneModel(PhoneModelEnum phoneModel) {
		this.phoneModel = phoneModel;
		// Cascades model to type to extension type; a null model throws NullPointerException when
		// getPhoneType is called on it.
		setPhoneType(phoneModel.getPhoneType());
	}

	/**
	 * @return the phoneType
	 */
	public PhoneTypeEnum getPhoneType() {
		return phoneType;
	}

	/**
	 * @param phoneType the phoneType to set
	 */
	public void setPhoneType(PhoneTypeEnum phoneType) {
		this.phoneType = phoneType;
		// Also cascades, so a null phone type throws NullPointerException here.
		setExtensionType(phoneType.getExtensionType());
	}

	/**
	 * @return the extensionType
	 */
	public ExtensionType getExtensionType() {
		return extensionType;
	}

	/**
	 * @param extensionType the extensionType to set
	 */
	public void setExtensionType(ExtensionType extensionType) {
		this.extensionType = extensionType;
	}


	public void setNumTotalExtensions(int numTotalExtensions) {
		this.numTotalExtensions = numTotalExtensions;
	}

	public boolean isLineApperanceOptimized() {
		return lineApperanceOptimized;
	}
	public void setLineApperanceOptimized(boolean lineApperanceOptimized) {
		this.lineApperanceOptimized = lineApperanceOptimized;
	}

	public int getChangeSetProviderIndex() {
		// Box ids count from 1: box 1, extension 3 gives 3, and box 2, extension 3 gives
		// MAX_LOCAL_EXTENSION + 3, so the index is distinct as long as extension ids stay within
		// MAX_LOCAL_EXTENSION.
		return Constants.MAX_LOCAL_EXTENSION*(getBoxId()-1)+(getExtId());
	}

	/**
	 * Checks if configurable extensions exists for the given (or all) boxes
	 *
	 * Based on {@link Extension#getConfigurableExtensions(Integer, Integer, boolean)}
	 */
	public static boolean hasConfigurableExtensions(Integer boxId, boolean requiresAnalog, boolean requiresVoIP) {
		// One slot per box, so box ids must be between 1 and 4; any other id indexes outside these
		// arrays.
		int [] activeExts = new int [4];
		int [] maxExts = new int [4];
		Arrays.fill(activeExts, 0);
		Arrays.fill(maxExts, 0);
		boolean analogFound = false;
		boolean voipFound = false;

		for (Extension ext : Extension.allExtensions) {
			int id = ext.getBoxId();

			// Comparing the Integer with the int unboxes it, so this is a numeric comparison and a
			// null boxId means all boxes.
			if (boxId == null || boxId == id) {
				if (ext.isEnabled()) {
					activeExts[id-1]++;
				} else {
					// The analog and VoIP flags are set only from disabled extensions, because
					// only those can still be added.
					if (!ext.isIpOnly()) {
						analogFound = true;
					}
					if (ext.isVoipEnabled()) {
						voipFound = true;
					}
				}
				// The cap is taken from every extension in the box, whether enabled or disabled.
				maxExts[id-1] = Math.max(maxExts[id-1],ext.numTotalExtensions);
			}
		}

		boolean extsAvailable = false;

		if (boxId != null) {
			// Example: with a box cap of 8 and 8 enabled extensions, there is no room; with 3
			// enabled there is room.
			extsAvailable = activeExts[boxId-1] < maxExts[boxId-1];
		} else {
			for (int i = 0; i < activeExts.length; i++) {
				extsAvailable = extsAvailable || activeExts[i] < maxExts[i];
			}
		}

		// The analog and VoIP requirements are checked across all boxes looked at, not only the
		// box that has room.
		return extsAvailable && (!requiresAnalog || analogFound) && (!requiresVoIP || voipFound);
	}

	/**
	 * Finds the next extension to be added to the pbx
	 * @param boxId the box to search, or null for all boxes
	 * @param extId the required extension id when an analog extension is needed, or null for any
	 * @param type the type of extension to add
	 * @return the next extension to add, or null if none is available
	 */
	public static Extension findNextExtensionToAdd(Integer boxId, Integer extId, ExtensionType type) {

		// Only a regular extension type needs an analog (non-IP-only) slot.
		boolean requiresAnalog = type == ExtensionType.REGULAREXT;

		List<Extension> possibleExts = getConfigurableExtensions(boxId, extId, requiresAnalog);
		// Sorting puts the preferred candidate first, so the first element is the one returned.
		Collections.sort(possibleExts, new AddOrderComparator(requiresAnalog));

		if (!possibleExts.isEmpty()) {
			return possibleExts.get(0);
		}

		return null;
	}

	private static class AddOrderComparator implements Comparator<Extension>	{
		private final boolean requiresAnalog;

		public AddOrderComparator(boolean requiresAnalog) {
			this.requiresAnalog = requiresAnalog;
		}

		/**
		 * Comparator in order to get the appropriate extension to add
		 * (IP only extensions come first unless an analog one is required)
		 */
		@Override
		public int compare(Extension o1, Extension o2) {
			Extension ext1 = o1;
			Extension ext2 = o2;

			// order by box
			int result = new Integer(ext1.getBoxId()).compareTo(ext2.getBoxId());

			// Ties within a box go to IP-only status. Boolean orders false before true, so
			// non-IP-only extensions come first; the sign is flipped when no analog is required,
			// so IP-only ones come first. Remaining ties are ordered by extension id.
			if (result == 0) {
				// non ip only first when an analog is required, ip only first otherwise
				result = new Boolean(ext1.isIpOnly()).compareTo(ext2.isIpOnly());
				if (!requiresAnalog) {
					result *= -1;
				}
			}

			if (result == 0) {
				result = new Integer(ext1.getExtId()).compareTo(ext2.getExtId());
			}

			return result;
		}
	}

	/**
	 * Returns all possible extensions to add based on the given parameters
	 */
	public static List<Extension> getConfigurableExtensions(Integer boxId, Integer extId, boolean requiresAnalog) {
		@SuppressWarnings("unchecked")
		ArrayList<Extension> [] disabledExts = new ArrayList [4];
		int [] activeExts = new int [4];
		int [] maxExts = new int [4];
		for (int i = 0; i < disabledExts.length; i++) {
			disabledExts[i] = new ArrayList<Extension>();
			activeExts[i] = 0;
			maxExts[i] = 0;
		}


		for (Extension ext : Extension.allExtensions) {
			int id = ext.getBoxId();

			if (boxId == null || boxId == id) {
				if (ext.isEnabled()) {
					activeExts[id-1]++;
				} else {
					// If we are not adding analog then we should add both analog and IP only
					// devices -- if we need to add an analog then only offer up those that can
					// belong to analog devices (non ip only)
					if (!requiresAnalog) {
						disabledExts[id-1].add(ext);
					} else if (!ext.isIpOnly()) {
						if (extId == null || ext.getExtId() == extId) {
							disabledExts[id-1].add(ext);
						}
					}
				}
				maxExts[id-1] = Math.max(maxExts[id-1],ext.numTotalExtensions);
			}
		}

		ArrayList<Extension> finalList = new ArrayList<Extension>();

		for (int i = 0; i < disabledExts.length; i++) {
			// Example: a box cap of 8 with 6 enabled leaves 2; with 5 candidates, only the first 2
			// in list order are offered.
			int availableCount = maxExts[i] - activeExts[i];
			availableCount = Math.min(availableCount, disabledExts[i].size());

			if (availableCount > 0) {
				// addAll copies the elements out of the sublist view, and the result is grouped by
				// box, from box 1 to box 4.
				finalList.addAll(disabledExts[i].subList(0, availableCount));
			}
		}

		return finalList;
	}

	public void setDefaultUsername() {
		String username;
		PhoneTypeEnum phoneType = this.getPhoneType();
		IPExtensionDetails ipDetails = this.getIpExtensionDetails();
		String macAddress =  ipDetails.getMacAddress();
		// Phones that need MAC credentials get the first six MAC characters plus the display name,
		// so MAC "001122AABBCC" with display name "105" gives "001122105". The MAC must be at
		// least six characters long, or substring throws.
		if (phoneType.requiresMacCredentials()) {
			username = macAddress.substring(0, 6) + this.getDisplayName();
		} else {
			username = "user" + this.getDisplayName();
		}
		String oldValue = ipDetails.getUserName();
		ipDetails.setUserName(username);
		// The event uses the nested property path, so listeners bound to
		// "ipExtensionDetails.userName" see the change made on the details object.
		this.firePropertyChange("ipExtensionDetails.userName", oldValue, username);
	}

	public void setDefaultPassword() {
		String password;
		PhoneTypeEnum phoneType = this.getPhoneType();
		IPExtensionDetails ipDetails = this.getIpExtensionDetails();
		String macAddress =  ipDetails.getMacAddress();
		if (phoneType.requiresMacCredentials()) {
			// The MAC-credential password is the MAC from index 6 on, plus the display name, which
			// pairs with the six-character username prefix.
			password = macAddress.substring(6) + this.getDisplayName();
		} else {
			// A random 64-bit non-negative value written in base 36 gives at most 13 characters.
			password = new BigInteger(64, new SecureRandom()).toString(36);
		}
		String oldValue = ipDetails.getPassword();
		ipDetails.setPassword(password);
		// Fired with the nested path for the same reason as in setDefaultUsername.
		this.firePropertyChange("ipExtensionDetails.password", oldValue, password);
	}

	/**
	 * Marks whether this extension's box is active
	 */
	public void setBoxActive(boolean boxActive) {
		this.boxActive = boxActive;
	}
	public boolean isBoxActive() {
		return boxActive;
	}



}
