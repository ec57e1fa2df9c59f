package com.welvotor.model;

import com.welvotor.data.TSDataAccessException;
import com.welvotor.model.type.LoadableBoolean;
import com.welvotor.model.type.LoadableCallHandlingTarget;
import com.welvotor.model.type.LoadableEnum;
import com.welvotor.model.type.LoadableHuntGroup;
import com.welvotor.model.type.LoadableHuntGroupList;
import com.welvotor.model.type.LoadableInteger;
import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.StaticValue;
import com.welvotor.model.type.ValueHolder;
import com.welvotor.model.util.ModelHelper;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.MessageSourceResolvable;

/**
 * <p>
 * LocalExt provides an umbrella for Local Extension that have {@code resource} set to {@code false}.
 * </p>
 */
public class LocalExt extends Ext implements MessageSourceResolvable, DialPlanNumber {
	/** <strong>Not part of the model.</strong> This only stores context information for lazy loading. */
	private final Context context;

	private final ValueHolder<AudioLevel> audioLevel;
	private final List<CallerIdTarget> callerId;
	private final ValueHolder<HuntGroup> directAccessHG;
	private final ValueHolder<Integer> handsetId;
	private final ValueHolder<Boolean> hg80EnforceRules;
	private final ValueHolder<CallHandlingTarget> hotLineAction;
	private final ValueHolder<List<HuntGroup>> huntGroupAccess;
	private final List<LineAppearanceKey> lineAppearanceKey;
	private final ValueHolder<ExtLocation> location;
	private final ValueHolder<String> macAddress;
	private final ValueHolder<Integer> numBLFModules;
	private final ValueHolder<String> phoneFirmware;
	private final ValueHolder<String> phonePort;
	private final ValueHolder<PhoneModel> phoneModel;
	private final ValueHolder<String> phoneURL;
	private final ValueHolder<Boolean> registered;
	private final ValueHolder<Boolean> requireAccessCode;
	private final ValueHolder<String> sipPassword;
	private final ValueHolder<String> sipUsername;
	private final ValueHolder<TimeZoneLibrary> timeZone;
	/**
	 * Resource extensions - <tt>boolean</tt>
	 * Starts as {@code false}.
	 */
	private final ValueHolder<Boolean> resource;

	/** The Class Logger. */
	private final Log logger = LogFactory.getLog(LocalExt.class);

	/**
	 * Instantiates a new local ext.
	 */
	public LocalExt() {
		super("/db/localExt/box");
		this.context = null;
		setVoicemail(new LocalVM());
		this.audioLevel = new StaticValue<>();
		this.callerId = ModelHelper.createList("/db/localExt/box/callerId", CallerIdTarget.class);
		this.directAccessHG = new StaticValue<>();
		this.handsetId = new StaticValue<>();
		this.hg80EnforceRules = new StaticValue<>();
		this.hotLineAction = new StaticValue<>();
		this.huntGroupAccess = new StaticValue<>();
		this.lineAppearanceKey = ModelHelper.createList("/db/localExt/box/lineAppearanceKey", LineAppearanceKey.class);
		this.location = new StaticValue<>();
		this.macAddress = new StaticValue<>();
		this.numBLFModules = new StaticValue<>();
		this.phoneFirmware = new StaticValue<>();
		this.phonePort = new StaticValue<>();
		this.phoneModel = new StaticValue<>(this, "phoneModel", PhoneModel.IPOTHER);
		this.phoneURL = new StaticValue<>();
		this.registered = new StaticValue<>();
		this.requireAccessCode = new StaticValue<>();
		this.sipPassword = new StaticValue<>();
		this.sipUsername = new StaticValue<>();
		this.timeZone = new StaticValue<>();
		this.resource = new StaticValue<>(false);
	}

	/**
	 * <p>Constructor for LocalExt.</p>
	 *
	 * @param context a {@link com.welvotor.model.Context} object.
	 * @param box a {@link com.welvotor.model.Box} object.
	 */
	public LocalExt(final Context context, final Box box) {
		super("/db/localExt/box", box, context);
		this.context = context;
		// The LocalVM reads its box and position from the /db/localVM keys, so the extension's box
		// and position are copied there before the voicemail is built; building LocalVM first
		// would leave those keys unset.
		Integer boxId = context.getContext("/db/localExt/box");
		Integer extId = context.getContext("/db/localExt");
		context.addContext("/db/localVM/box", boxId);
		context.addContext("/db/localVM", extId);
		setVoicemail(new LocalVM(context, box));
		this.audioLevel = new LoadableEnum<AudioLevel>(context, "/db/localExt/box/audioLevel", this, "audioLevel",
				AudioLevel.class);
		this.callerId = ModelHelper.createList(context, "/db/localExt/box/callerId", CallerIdTarget.class);
		this.directAccessHG = new LoadableHuntGroup(context, "/db/localExt/box/directAccessHG", this,
				"directAccessHG", "HG_NONE");
		/** A null handset ID is stored in the database as HANDSET_ID_NOT_CONFIGURED. */
		this.handsetId = new LoadableInteger(context, "/db/localExt/box/handsetID", this, "handsetID") {

			private static final String NOT_CONFIGURED = "HANDSET_ID_NOT_CONFIGURED";

			@Override
			public String buildDbValue(final Integer modelValue) {
				if (modelValue == null) {
					return NOT_CONFIGURED;
				}
				return super.buildDbValue(modelValue);
			}

			@Override
			public Integer parseModelValue(final String dbValue) {
				if (NOT_CONFIGURED.equals(dbValue)) {
					return null;
				}
				return super.parseModelValue(dbValue);
			}
		};

		this.hg80EnforceRules = new LoadableBoolean(context, "/db/localExt/box/hg80EnforceRules", this,
				"hg80EnforceRules");
		this.hotLineAction = new LoadableCallHandlingTarget(context, "/db/localExt/box/hotLineAction", this,
				"hotLineAction");
		this.huntGroupAccess = new LoadableHuntGroupList(context, "/db/localExt/box/huntGroupAccess", this,
				"huntGroupAccess");
		this.lineAppearanceKey = ModelHelper.createList(context, "/db/localExt/box/lineAppearanceKey",
				LineAppearanceKey.class);
		this.location = new LoadableEnum<>(context, "/db/localExt/box/location", this, "location", ExtLocation.class);
		this.macAddress = new LoadableString(context, "/db/localExt/box/macAddress", this, "macAddress");
		this.numBLFModules = new LoadableInteger(context, "/db/localExt/box/numBLFModules", this, "numBLFModules");
		this.phoneFirmware = new LoadableString(context, "/db/localExt/box/phoneFirmware", this, "phoneFirmware");
		this.phonePort = new LoadableString(context, "/db/localExt/box/phonePort", this, "phonePort");
		// The model property is phoneModel but the stored key is phoneType; renaming either side
		// breaks loading.
		this.phoneModel = new LoadableEnum<>(context, "/db/localExt/box/phoneType", this, "phoneModel", PhoneModel.class,
				true);
		this.phoneURL = new LoadableString(context, "/db/localExt/box/phoneURL", this, "phoneURL");
		this.registered = new LoadableBoolean(context, "/db/localExt/box/registered", this, "registered");
		this.requireAccessCode = new LoadableBoolean(context, "/db/localExt/box/requireAccessCode", this,
				"requireAccessCode");
		this.sipPassword = new LoadableString(context, "/db/localExt/box/sipPassword", this, "sipPassword");
		this.sipUsername = new LoadableString(context, "/db/localExt/box/sipUsername", this, "sipUsername");
		// StaticValue is used here because resource is never stored; every LocalExt starts as a
		// non-resource extension.
		this.timeZone = new LoadableTimeZoneLibrary(context, "/db/localExt/box/timeZone", this, "timeZone");
		this.resource = new StaticValue<>(false);
	}

	/**
	 * Returns a cloned copy of this {@code LocalExt}'s {@code Context}.
	 */
	public Context getContext() {
		try {
			return context.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	/** {@inheritDoc} */
	@Override
	public void updateContext(final Context update) {
		/** This is just to make sure our LocalVM gets updated. */
		Integer boxId = update.getContext("/db/localExt/box");
		Integer extId = update.getContext("/db/localExt");
		update.addContext("/db/localVM/box", boxId);
		update.addContext("/db/localVM", extId);
		// The merge must come before the holders and child models are re-pointed, since they all
		// receive this merged context rather than the update.
		context.updateContext(update);
		this.audioLevel.setContext(context);
		this.directAccessHG.setContext(context);
		this.handsetId.setContext(context);
		this.hg80EnforceRules.setContext(context);
		this.hotLineAction.setContext(context);
		this.huntGroupAccess.setContext(context);
		this.location.setContext(context);
		this.macAddress.setContext(context);
		this.numBLFModules.setContext(context);
		this.phoneFirmware.setContext(context);
		this.phonePort.setContext(context);
		this.phoneModel.setContext(context);
		this.phoneURL.setContext(context);
		this.registered.setContext(context);
		this.requireAccessCode.setContext(context);
		this.sipPassword.setContext(context);
		this.sipUsername.setContext(context);
		this.timeZone.setContext(context);
		for (CallerIdTarget model : callerId) {
			model.updateContext(context);
		}
		for (LineAppearanceKey model : lineAppearanceKey) {
			model.updateContext(context);
		}
		// Runs last so the base class, and the voicemail through it, see the fully merged context.
		super.updateContext(context);
	}

	/** {@inheritDoc} */
	@Override
	public void forceLoadValues() {
		// Reading each holder makes it load from the database now instead of on first use.
		this.audioLevel.getValue();
		this.directAccessHG.getValue();
		this.handsetId.getValue();
		this.hg80EnforceRules.getValue();
		this.hotLineAction.getValue();
		this.huntGroupAccess.getValue();
		this.location.getValue();
		this.macAddress.getValue();
		this.numBLFModules.getValue();
		this.phoneModel.getValue();
		this.requireAccessCode.getValue();
		this.sipPassword.getValue();
		this.sipUsername.getValue();
		this.timeZone.getValue();
		for (CallerIdTarget model : callerId) {
			model.forceLoadValues();
		}
		for (LineAppearanceKey model : lineAppearanceKey) {
			model.forceLoadValues();
		}
		super.forceLoadValues();
	}

	/** {@inheritDoc} */
	@Override
	public void forceSetValues() throws TSDataAccessException {
		// Writes every listed holder back to the database whether or not it changed; the first
		// failure stops the rest, including the child lists and the base class.
		this.audioLevel.forceSetValue();
		this.directAccessHG.forceSetValue();
		this.handsetId.forceSetValue();
		this.hg80EnforceRules.forceSetValue();
		this.hotLineAction.forceSetValue();
		this.huntGroupAccess.forceSetValue();
		this.location.forceSetValue();
		this.macAddress.forceSetValue();
		this.numBLFModules.forceSetValue();
		this.phoneModel.forceSetValue();
		this.requireAccessCode.forceSetValue();
		this.sipPassword.forceSetValue();
		this.sipUsername.forceSetValue();
		this.timeZone.forceSetValue();
		for (CallerIdTarget model : callerId) {
			model.forceSetValues();
		}
		for (LineAppearanceKey model : lineAppearanceKey) {
			model.forceSetValues();
		}
		super.forceSetValues();
	}

	/** {@inheritDoc} */
	@Override
	public void applyDefaults() {
		// The same holders as applyDefaults, except that phoneModel is left as it is.
		this.audioLevel.defaultValue();
		this.directAccessHG.defaultValue();
		this.handsetId.defaultValue();
		this.hg80EnforceRules.defaultValue();
		this.hotLineAction.defaultValue();
		this.huntGroupAccess.defaultValue();
		this.location.defaultValue();
		this.macAddress.defaultValue();
		this.numBLFModules.defaultValue();
		this.phoneModel.defaultValue();
		this.requireAccessCode.defaultValue();
		this.sipPassword.defaultValue();
		this.sipUsername.defaultValue();
		this.timeZone.defaultValue();
		for (CallerIdTarget model : callerId) {
			model.applyDefaults();
		}
		for (LineAppearanceKey model : lineAppearanceKey) {
			model.applyDefaults();
		}
		super.applyDefaults();
	}

	/**
	 * Reset extension.
	 */
	public void resetExtension() {
		// Unlike applyDefaults, phoneModel keeps its value, so a reset extension keeps its phone
		// type.
		this.audioLevel.defaultValue();
		this.directAccessHG.defaultValue();
		this.handsetId.defaultValue();
		this.hg80EnforceRules.defaultValue();
		this.hotLineAction.defaultValue();
		this.huntGroupAccess.defaultValue();
		this.location.defaultValue();
		this.macAddress.defaultValue();
		this.numBLFModules.defaultValue();
		this.requireAccessCode.defaultValue();
		this.sipPassword.defaultValue();
		this.sipUsername.defaultValue();
		this.timeZone.defaultValue();
		for (CallerIdTarget model : callerId) {
			model.applyDefaults();
		}
		for (LineAppearanceKey model : lineAppearanceKey) {
			model.applyDefaults();
		}
		super.applyDefaults();
	}

	/** {@inheritDoc} */
	@Override
	public int getBoxId() {
		// Returns -1 when there is no context, as for an instance built with the no-argument
		// constructor.
		if (context == null) {
			return -1;
		}
		return context.getContext("/db/localExt/box");
	}

	/**
	 * Empty on purpose: box and position come only from the context.
	 */
	public void setBoxId(final int id) {
		// Intentionally left blank.
	}

	/** {@inheritDoc} */
	@Override
	public int getExtId() {
		// Returns -1 when there is no context.
		if (context == null) {
			return -1;
		}
		return context.getContext("/db/localExt");
	}

	public void setExtId(final int id) {
		// Intentionally left blank.
	}

	/**
	 * Returns {@code true} if another LocalExt can be created.
	 *
	 * @return a boolean.
	 */
	public boolean isSupported() {
		// Another extension can be added when the other active extensions number fewer than analog
		// plus IP extensions, and this position is within that total. For example, with 8 analog
		// and 4 IP extensions the total is 12: positions 1 to 12 pass the position check, and the
		// count check passes while at most 11 others are active.
		Box box = getBox();

		int analogExts = box.getExtensions();
		int ipExts = box.getIpExtensions();
		int totalExts = analogExts + ipExts;
		int activeCount = 0;
		for (LocalExt ext : box.getLocalExt()) {
			// This extension is left out of the count, so re-checking an extension that is already
			// active does not count it against itself.
			if (ext.isActive() && !this.equals(ext)) {
				activeCount++;
			}
		}
		Integer extId = context.getContext("/db/localExt");

		return activeCount < totalExts && extId <= totalExts;
	}

	/**
	 * Returns {@code true} if all the IP extensions of the LocalExt's box have been configured.
	 *
	 * @return a boolean.
	 */
	public boolean areAllIPExtsUsed() {
		Box box = getBox();

		int ipExts = box.getIpExtensions();
		int ipExtsInUse = 0;
		for (LocalExt ext : box.getLocalExt()) {
			// An active extension counts as IP when its position is past the box's analog
			// extensions.
			if (ext.isActive() && !ext.isAnalogSupported()) {
				ipExtsInUse++;
			}
		}

		// Also true when the box has no IP extensions at all.
		return (ipExts <= ipExtsInUse);
	}

	/**
	 * Returns {@code true} if this extension's position is within the box's analog extensions,
	 * or if there is no box.
	 *
	 * @return a boolean.
	 */
	public boolean isAnalogSupported() {
		Box box = getBox();
		if (box == null) {
			// With no box, every position counts as analog.
			return true;
		}

		int analogExts = box.getExtensions();
		// Positions 1 up to the number of analog extensions are analog; higher positions are IP.
		return getExtId() <= analogExts;
	}

	/**
	 * <p>Getter for the field <code>audioLevel</code>.</p>
	 *
	 * @return a {@link com.welvotor.model.AudioLevel} object.
	 */
	public AudioLevel getAudioLevel() {
		return audioLevel.getValue();
	}

	/**
	 * <p>Setter for the field <code>audioLevel</code>.</p>
	 *
	 * @param audioLevel a {@link com.welvotor.model.AudioLevel} object.
	 */
	public void setAudioLevel(final AudioLevel audioLevel) {
		this.audioLevel.setValue(audioLevel);
	}

	/**
	 * <p>Getter for the field <code>callerId</code>.</p>
	 *
	 * @return a {@link java.util.List} object.
	 */
	public List<CallerIdTarget> getCallerId() {
		return callerId;
	}

	/**
	 * <p>Getter for the field <code>directAccessHG</code>.</p>
	 *
	 * @return a {@link com.welvotor.model.HuntGroup} object.
	 */
	public HuntGroup getDirectAccessHG() {
		return directAccessHG.getValue();
	}

	/**
	 * <p>Setter for the field <code>directAccessHG</code>.</p>
	 *
	 * @param directAccessHG a {@link com.welvotor.model.HuntGroup} object.
	 */
	public void setDirectAccessHG(final HuntGroup directAccessHG) {
		this.directAccessHG.setValue(directAccessHG);
	}

	/** {@inheritDoc} */
	@Override
	public DialPlanNumberType getDisplayNameType() {
		return DialPlanNumberType.LEXT;
	}

	/**
	 * <p>Getter for the field <code>handsetId</code>.</p>
	 *
	 * @return a {@link java.lang.Integer} object.
	 */
	public Integer getHandsetId() {
		return handsetId.getValue();
	}

	/**
	 * <p>Setter for the field <code>handsetId</code>.</p>
	 *
	 * @param handsetId a {@link java.lang.Integer} object.
	 */
	public void setHandsetId(final Integer handsetId) {
		this.handsetId.setValue(handsetId);
	}

	/**
	 * <p>Getter for the field <code>hg80EnforceRules</code>.</p>
	 *
	 * @return a {@link java.lang.Boolean} object.
	 */
	public Boolean getHg80EnforceRules() {
		return hg80EnforceRules.getValue();
	}

	/**
	 * <p>Setter for the field <code>hg80EnforceRules</code>.</p>
	 *
	 * @param hg80EnforceRules a {@link java.lang.Boolean} object.
	 */
	public void setHg80EnforceRules(final Boolean hg80EnforceRules) {
		this.hg80EnforceRules.setValue(hg80EnforceRules);
	}

	/**
	 * <p>Getter for the field <code>hotLineAction</code>.</p>
	 *
	 * @return a {@link com.welvotor.model.CallHandlingTarget} object.
	 */
	public CallHandlingTarget getHotLineAction() {
		return hotLineAction.getValue();
	}

	/**
	 * <p>Setter for the field <code>hotLineAction</code>.</p>
	 *
	 * @param hotLineAction a {@link com.welvotor.model.CallHandlingTarget} object.
	 */
	public void setHotLineAction(final CallHandlingTarget hotLineAction) {
		this.hotLineAction.setValue(hotLineAction);
	}

	/**
	 * <p>Getter for the field <code>huntGroupAccess</code>.</p>
	 *
	 * @return a {@link java.util.List} object.
	 */
	public List<HuntGroup> getHuntGroupAccess() {
		return huntGroupAccess.getValue();
	}

	/**
	 * <p>Setter for the field <code>huntGroupAccess</code>.</p>
	 *
	 * @param huntGroupAccess a {@link java.util.List} object.
	 */
	public void setHuntGroupAccess(final List<HuntGroup> huntGroupAccess) {
		this.huntGroupAccess.setValue(huntGroupAccess);
	}

	/**
	 * <p>Getter for the field <code>lineAppearanceKey</code>.</p>
	 *
	 * @return a {@link java.util.List} object.
	 */
	public List<LineAppearanceKey> getLineAppearanceKey() {
		return lineAppearanceKey;
	}

	/**
	 * <p>Getter for the field <code>location</code>.</p>
	 *
	 * @return a {@link com.welvotor.model.ExtLocation} object.
	 */
	public ExtLocation getLocation() {
		return location.getValue();
	}

	/**
	 * <p>Setter for the field <code>location</code>.</p>
	 *
	 * @param location a {@link com.welvotor.model.ExtLocation} object.
	 */
	public void setLocation(final ExtLocation location) {
		this.location.setValue(location);
	}

	/**
	 * <p>Getter for the field <code>macAddress</code>.</p>
	 *
	 * @return a {@link java.lang.String} object.
	 */
	public String getMacAddress() {
		return macAddress.getValue();
	}

	/**
	 * <p>Setter for the field <code>macAddress</code>.</p>
	 *
	 * @param macAddress a {@link java.lang.String} object.
	 */
	public void setMacAddress(final String macAddress) {
		this.macAddress.setValue(macAddress);
	}

	/**
	 * <p>Getter for the field <code>numBLFModules</code>.</p>
	 *
	 * @return a {@link java.lang.Integer} object.
	 */
	public Integer getNumBLFModules() {
		return this.numBLFModules.getValue();
	}

	/**
	 * <p>Setter for the field <code>numBLFModules</code>.</p>
	 *
	 * @param numBLFModules a {@link java.lang.Integer} object.
	 */
	public void setNumBLFModules(final Integer numBLFModules) {
		this.numBLFModules.setValue(numBLFModules);
	}

	/**
	 * <p>Getter for the field <code>phoneFirmware</code>.</p>
	 *
	 * @return a {@link java.lang.String} object.
	 */
	public String getPhoneFirmware() {
		// A failure while reading the firmware gives an empty string instead of an exception.
		try {
			return phoneFirmware.getValue();
		} catch (Exception ez) {
			return "";
		}
	}

	/**
	 * <p>Setter for the field <code>phoneFirmware</code>.</p>
	 *
	 * @param phoneFirmware a {@link java.lang.String} object.
	 */
	public void setPhoneFirmware(final String phoneFirmware) {
		this.phoneFirmware.setValue(phoneFirmware);
	}

	/**
	 * <p>Getter for the field <code>phonePort</code>.</p>
	 *
	 * @return a {@link java.lang.String} object.
	 */
	public String getPhonePort() {
		return phonePort.getValue();
	}

	/**
	 * <p>Setter for the field <code>phonePort</code>.</p>
	 *
	 * @param phonePort a {@link java.lang.String} object.
	 */
	public void setPhonePort(final String phonePort) {
		this.phonePort.setValue(phonePort);
	}

	/**
	 * <p>Getter for the field <code>phoneModel</code>.</p>
	 *
	 * @return a {@link com.welvotor.model.PhoneModel} object.
	 */
	public PhoneModel getPhoneModel() {
		return phoneModel.getValue();
	}

	/**
	 * <p>Setter for the field <code>phoneModel</code>.</p>
	 *
	 * @param phoneType a {@link com.welvotor.model.PhoneModel} object.
	 */
	public void setPhoneModel(final PhoneModel phoneType) {
		this.phoneModel.setValue(phoneType);
	}

	/**
	 * <p>Getter for the field <code>phoneURL</code>.</p>
	 *
	 * @return a {@link java.lang.String} object.
	 */
	public String getPhoneURL() {
		// Without a context or an active proxy box this returns "" without reading the stored
		// value.
		if (context != null && context.hasActiveProxyBox()) {
			return this.phoneURL.getValue();
		}
		return "";
	}

	/**
	 * <p>Setter for the field <code>phoneURL</code>.</p>
	 *
	 * @param phoneURL a {@link java.lang.String} object.
	 */
	public void setPhoneURL(final String phoneURL) {
		this.phoneURL.setValue(phoneURL);
	}

	/**
	 * <p>Getter for the field <code>registered</code>.</p>
	 *
	 * @return a {@link java.lang.Boolean} object.
	 */
	public Boolean getRegistered() {
		// Without a context or an active proxy box this returns false without reading the stored
		// value.
		if (context != null && context.hasActiveProxyBox()) {
			return this.registered.getValue();
		}
		return false;
	}

	/**
	 * <p>Setter for the field <code>registered</code>.</p>
	 *
	 * @param registered a {@link java.lang.Boolean} object.
	 */
	public void setRegistered(final Boolean registered) {
		this.registered.setValue(registered);
	}

	/**
	 * <p>Getter for the field <code>requireAccessCode</code>.</p>
	 *
	 * @return a {@link java.lang.Boolean} object.
	 */
	public Boolean getRequireAccessCode() {
		return requireAccessCode.getValue();
	}

	/**
	 * <p>Setter for the field <code>requireAccessCode</code>.</p>
	 *
	 * @param requireAccessCode a {@link java.lang.Boolean} object.
	 */
	public void setRequireAccessCode(final Boolean requireAccessCode) {
		this.requireAccessCode.setValue(requireAccessCode);
	}

	/**
	 * <p>Getter for the field <code>sipPassword</code>.</p>
	 *
	 * @return a {@link java.lang.String} object.
	 */
	public String getSipPassword() {
		return sipPassword.getValue();
	}

	/**
	 * <p>Setter for the field <code>sipPassword</code>.</p>
	 *
	 * @param sipPassword a {@link java.lang.String} object.
	 */
	public void setSipPassword(final String sipPassword) {
		this.sipPassword.setValue(sipPassword);
	}

	/**
	 * <p>Getter for the field <code>sipUsername</code>.</p>
	 *
	 * @return a {@link java.lang.String} object.
	 */
	public String getSipUsername() {
		return sipUsername.getValue();
	}

	/**
	 * <p>Setter for the field <code>sipUsername</code>.</p>
	 *
	 * @param sipUsername a {@link java.lang.String} object.
	 */
	public void setSipUsername(final String sipUsername) {
		this.sipUsername.setValue(sipUsername);
	}

	/**
	 * <p>Getter for the field <code>timeZone</code>.</p>
	 *
	 * @return a {@link com.welvotor.model.TimeZoneLibrary} object.
	 */
	public TimeZoneLibrary getTimeZone() {
		return timeZone.getValue();
	}

	/**
	 * <p>Setter for the field <code>timeZone</code>.</p>
	 *
	 * @param timeZone a {@link com.welvotor.model.TimeZoneLibrary} object.
	 */
	public void setTimeZone(final TimeZoneLibrary timeZone) {
		this.timeZone.setValue(timeZone);
	}

	/**
	 * <p>isResource.</p>
	 *
	 * @return a boolean.
	 */
	public boolean isResource() {
		return resource.getValue();
	}

	/**
	 * <p>Setter for the field <code>resource</code>.</p>
	 *
	 * @param resource a boolean.
	 */
	public void setResource(final boolean resource) {
		this.resource.setValue(resource);
	}

	/** {@inheritDoc} */
	public Object[] getArguments() {
		return null;
	}

	/** {@inheritDoc} */
	public String[] getCodes() {
		return null;
	}

	/** {@inheritDoc} */
	public String getDefaultMessage() {
		// Builds "display name - first last", leaving out empty parts. For example, "201", "Jane"
		// and "Doe" give "201 - Jane Doe", and "201" with only "Doe" gives "201 - Doe". The dash
		// appears only when a name follows it.
		StringBuilder sb = new StringBuilder();
		sb.append(getDisplayName());
		String firstName = getFirstName();
		String lastName = getLastName();
		boolean addDash = ((firstName != null && firstName.length() > 0) ||
				(lastName != null && lastName.length() > 0));
		if (addDash) {
			sb.append(" -");
		}
		if (firstName != null && firstName.length() > 0) {
			sb.append(" ").append(firstName);
		}
		if (lastName != null && lastName.length() > 0) {
			sb.append(" ").append(lastName);
		}
		return sb.toString();
	}

	/** {@inheritDoc} */
	@Override
	public String getTargetKey() {
		// For example, box 1 and position 5 give "LEXT_BOX1_POS5". With no context both ids are
		// -1.
		return "LEXT_BOX" + getBoxId() + "_POS" + getExtId();
	}

	/**
	 * Checks if the Ext's box has VoIP enabled or is VSX hardware.
	 *
	 * @return true if there is a box and it has VoIP enabled or VSX hardware. False if not.
	 */
	public boolean isExternalEnabled() {
		if (getBox() != null) {
			// Any hardware version ending in "VSX" counts, whatever its prefix.
			return getBox().isVoIPEnabled() || getBox().getHardwareVer().endsWith("VSX");
		}
		return false;
	}

	public void setDefaultUsername() {
		PhoneModel pm = getPhoneModel();
		String newUsername;
		// Phones that need MAC credentials take the first six characters of a 12-character MAC
		// plus the display name. For example, "001122AABBCC" and "201" give "001122201". Any other
		// MAC length is logged and the user prefix is used instead.
		if (pm.requiresMacCredentials()) {
			if (getMacAddress().length() == 12) {
				newUsername = getMacAddress().substring(0, 6) + getDisplayName();
			} else {
				logger.error("mac address was not valid!!!");
				newUsername = "user" + getDisplayName();
			}
		} else {
			newUsername = "user" + getDisplayName();
		}
		// reads the stored value before overwriting it
		getSipUsername();
		setSipUsername(newUsername);
	}

	public void setDefaultPassword() {
		PhoneModel pm = getPhoneModel();
		String newPassword;
		// The MAC-based password takes the last six characters of a 12-character MAC. For example,
		// "001122AABBCC" and "201" give "AABBCC201", which complements the username built from the
		// first six.
		if (pm.requiresMacCredentials()) {
			if (getMacAddress().length() == 12) {
				newPassword = getMacAddress().substring(6) + getDisplayName();
			} else {
				logger.error("mac address was not valid!!!");
				newPassword = new BigInteger(64, new SecureRandom()).toString(36);
			}
		} else {
			newPassword = new BigInteger(64, new SecureRandom()).toString(36);
		}
		// reads the stored value before overwriting it
		getSipPassword();
		setSipPassword(newPassword);
	}
}
