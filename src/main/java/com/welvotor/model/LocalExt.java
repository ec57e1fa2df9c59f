/*
 * Models one local telephone extension on a box, with each setting kept in a ValueHolder bound to
 * a database path under /db/localExt/box. The context-backed constructor wires loadable holders to
 * those paths, while the no-argument constructor builds StaticValue holders with no context. The
 * lifecycle methods updateContext, forceLoadValues, forceSetValues and applyDefaults each walk the
 * scalar holders, then the E1/T1 caller id, then the caller-id and line-appearance lists, and
 * finally delegate to Ext. SIP username and password are derived from phone model, MAC address and
 * display name, and are regenerated whenever the MAC or model is set. Capacity checks compare this
 * extension's position and the box's active extensions against the box's analog and IP extension
 * counts.
 */
package com.welvotor.model;

import com.welvotor.data.TSDataAccessException;
import com.welvotor.model.type.LoadableBoolean;
import com.welvotor.model.type.LoadableCallHandlingTarget;
import com.welvotor.model.type.LoadableClassOfService;
import com.welvotor.model.type.LoadableEnum;
import com.welvotor.model.type.LoadableHuntGroup;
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

public class LocalExt extends Ext implements MessageSourceResolvable, DialPlanNumber {
    
    private final Log logger = LogFactory.getLog(LocalExt.class);
    
	/**
	 * Null for objects built with the no-argument constructor; getBoxId, getExtId, getPhoneURL and
	 * getRegistered check for that case.
	 */
	private final Context context;
	
	private final ValueHolder<AudioLevel> audioLevel;
	private final List<CallerIdTarget> callerId;
	private final E1T1CallerIdTarget e1t1callerId;
	private final ValueHolder<HuntGroup> directAccessHG;
	private final ValueHolder<Integer> handsetId;
	private final ValueHolder<CallHandlingTarget> hotLineAction;
	private final List<LineAppearanceKey> lineAppearanceKey;
	private final ValueHolder<ExtLocation> location;
	private final ValueHolder<String> macAddress;
	private final ValueHolder<Integer> numBLFModules;
	private final ValueHolder<String> phoneFirmware;
	private final ValueHolder<String> phonePort;
	private final ValueHolder<PhoneModel> phoneModel;
	private final ValueHolder<String> phoneSubModel;
	private final ValueHolder<String> phoneURL;
	private final ValueHolder<Boolean> registered;
	private final ValueHolder<String> sipPassword;
	private final ValueHolder<String> sipUsername;
	private final ValueHolder<TimeZoneLibrary> timeZone;
	/**
	 * Never loaded from the database: both constructors create it as a StaticValue starting at
	 * false.
	 */
	private final ValueHolder<Boolean> resource;
	private final ValueHolder<ClassOfServiceEntry> classOfService;
	private final ValueHolder<Boolean> requireAccessCode;
	
	/**
	 * Builds a detached extension whose holders take no context, so getBoxId and getExtId return
	 * -1; only phoneModel gets a non-null default, IPOTHER.
	 */
	public LocalExt() {
		super("/db/localExt/box");
		
		this.context = null;
		setVoicemail(new LocalVM());
		
		audioLevel = new StaticValue<AudioLevel>();
		callerId = ModelHelper.createList("/db/localExt/box/callerId", CallerIdTarget.class);
		e1t1callerId = new E1T1CallerIdTarget();
		directAccessHG = new StaticValue<HuntGroup>();
		handsetId = new StaticValue<Integer>();
		hotLineAction = new StaticValue<CallHandlingTarget>();
		lineAppearanceKey = ModelHelper.createList("/db/localExt/box/lineAppearanceKey", LineAppearanceKey.class);
		location = new StaticValue<ExtLocation>();
		macAddress = new StaticValue<String>();
		numBLFModules = new StaticValue<Integer>();
		phoneFirmware = new StaticValue<String>();
		phonePort = new StaticValue<String>();
		phoneModel = new StaticValue<PhoneModel>(this, "phoneModel", PhoneModel.IPOTHER);
		phoneSubModel = new StaticValue<String>();
		phoneURL = new StaticValue<String>();
		registered = new StaticValue<Boolean>();
		sipPassword = new StaticValue<String>();
		sipUsername = new StaticValue<String>();
		timeZone = new StaticValue<TimeZoneLibrary>();
		resource = new StaticValue<Boolean>(false);
		classOfService = new StaticValue<ClassOfServiceEntry>();
		requireAccessCode = new StaticValue<Boolean>();
		
	}
	
	/**
	 * Reads the box id and extension id from the supplied context, which must already hold both
	 * keys, since the unboxing assignments below need them.
	 */
	public LocalExt(Context context, Box box) {
		super("/db/localExt/box", box, context);
		
		this.context = context;
		
		Integer boxId = context.getContext("/db/localExt/box");
		Integer extId = context.getContext("/db/localExt");
		
		// Mirrors the ids under the localVM keys before LocalVM is built, so the voicemail
		// resolves the same box and position as this extension.
		context.addContext("/db/localVM/box", boxId);
		context.addContext("/db/localVM", extId);
		
		setVoicemail(new LocalVM(context, box));
		
		audioLevel = new LoadableEnum<AudioLevel>(context, "/db/localExt/box/audioLevel", this, "audioLevel", AudioLevel.class);
		callerId = ModelHelper.createList(context, "/db/localExt/box/callerId", CallerIdTarget.class);
		e1t1callerId = new E1T1CallerIdTarget(context);
		directAccessHG = new LoadableHuntGroup(context, "/db/localExt/box/directAccessHG", this, "directAccessHG", "HG_NONE");
		// Handset id is stored as the sentinel string when null and parsed back to null when read,
		// so "not configured" survives a database round trip, which a plain integer column value
		// could not express.
		handsetId = new LoadableInteger(context, "/db/localExt/box/handsetID", this, "handsetID") {
			private static final String NOT_CONFIGURED = "HANDSET_ID_NOT_CONFIGURED";

			@Override
			public String buildDbValue(Integer value) {
				if(value == null) {
					return NOT_CONFIGURED;
				}
				return super.buildDbValue(value);
			}
			
			@Override
			public Integer parseModelValue(String dbString) {
				if(NOT_CONFIGURED.equals(dbString)) {
					return null;
				}
				return super.parseModelValue(dbString);
			}
		};
		hotLineAction = new LoadableCallHandlingTarget(context, "/db/localExt/box/hotLineAction", this, "hotLineAction");
		lineAppearanceKey = ModelHelper.createList(context, "/db/localExt/box/lineAppearanceKey", LineAppearanceKey.class);
		location = new LoadableEnum<ExtLocation>(context, "/db/localExt/box/location", this, "location", ExtLocation.class);
		macAddress = new LoadableString(context, "/db/localExt/box/macAddress", this, "macAddress");
		numBLFModules = new LoadableInteger(context, "/db/localExt/box/numBLFModules", this, "numBLFModules");
		phoneFirmware = new LoadableString(context, "/db/localExt/box/phoneFirmware", this, "phoneFirmware");
		phonePort = new LoadableString(context, "/db/localExt/box/phonePort", this, "phonePort");
		// The enum phone model lives at the phoneType path, while phoneSubModel below reads the
		// phoneModel path as a free-form string.
		phoneModel = new LoadableEnum<PhoneModel>(context, "/db/localExt/box/phoneType", this, "phoneModel", PhoneModel.class, true);
		phoneSubModel = new LoadableString(context, "/db/localExt/box/phoneModel", this, "phoneModel");
		phoneURL = new LoadableString(context, "/db/localExt/box/phoneURL", this, "phoneURL");
		registered = new LoadableBoolean(context, "/db/localExt/box/registered", this, "registered");
		sipPassword = new LoadableString(context, "/db/localExt/box/sipPassword", this, "sipPassword");
		sipUsername = new LoadableString(context, "/db/localExt/box/sipUsername", this, "sipUsername");
		timeZone = new LoadableTimeZoneLibrary(context, "/db/localExt/box/timeZone", this, "timeZone");
		resource = new StaticValue<Boolean>(false);
		classOfService = new LoadableClassOfService(context, "/db/localExt/box/classOfService", this, "classOfService", "NO_COS_SELECTED");
		requireAccessCode = new LoadableBoolean(context, "/db/localExt/box/requireAccessCode", this, "requireAccessCode");
	}
	
	/**
	 * Returns a clone rather than the shared context held by every holder; returns null if cloning
	 * throws CloneNotSupportedException.
	 */
	public Context getContext() {
		try {
			return context.clone();
		}
		catch (CloneNotSupportedException e) {
			// fall through and return null
		}
		return null;
	}
	
	/**
	 * Copies the incoming box and extension ids into the localVM keys on the argument, merges it
	 * into this object's own context, then rebinds every holder and child to that merged context.
	 * Ext.updateContext runs last, so the superclass also receives the already merged context.
	 */
	@Override
	public void updateContext(Context context) {
		Integer boxId = context.getContext("/db/localExt/box");
		Integer extId = context.getContext("/db/localExt");
		
		context.addContext("/db/localVM/box", boxId);
		context.addContext("/db/localVM", extId);
		
		this.context.updateContext(context);
		
		audioLevel.setContext(this.context);
		directAccessHG.setContext(this.context);
		handsetId.setContext(this.context);
		hotLineAction.setContext(this.context);
		location.setContext(this.context);
		macAddress.setContext(this.context);
		numBLFModules.setContext(this.context);
		phoneFirmware.setContext(this.context);
		phonePort.setContext(this.context);
		phoneModel.setContext(this.context);
		phoneModel.setContext(this.context);
		phoneURL.setContext(this.context);
		registered.setContext(this.context);
		sipPassword.setContext(this.context);
		sipUsername.setContext(this.context);
		timeZone.setContext(this.context);
		classOfService.setContext(this.context);
		requireAccessCode.setContext(this.context);
		
		e1t1callerId.setContext(this.context);
		
		for (CallerIdTarget c : callerId) {
			c.updateContext(this.context);
		}
		
		for (LineAppearanceKey l : lineAppearanceKey) {
			l.updateContext(this.context);
		}
		
		super.updateContext(this.context);
	}

	/**
	 * Reads each holder once so lazily loaded values are fetched now, then recurses into the
	 * caller-id and line-appearance children before the superclass.
	 */
	@Override
	public void forceLoadValues() {
		audioLevel.getValue();
		directAccessHG.getValue();
		handsetId.getValue();
		hotLineAction.getValue();
		location.getValue();
		macAddress.getValue();
		numBLFModules.getValue();
		phoneModel.getValue();
		sipPassword.getValue();
		sipUsername.getValue();
		timeZone.getValue();
		classOfService.getValue();
		
		e1t1callerId.getValue();
		
		for (CallerIdTarget c : callerId) {
			c.forceLoadValues();
		}
		
		for (LineAppearanceKey l : lineAppearanceKey) {
			l.forceLoadValues();
		}
		
		super.forceLoadValues();
	}

	/**
	 * Writes holder values back through forceSetValue; a TSDataAccessException from any step stops
	 * the remaining writes and propagates to the caller.
	 */
	@Override
	public void forceSetValues() throws TSDataAccessException {
		audioLevel.forceSetValue();
		directAccessHG.forceSetValue();
		handsetId.forceSetValue();
		hotLineAction.forceSetValue();
		location.forceSetValue();
		macAddress.forceSetValue();
		numBLFModules.forceSetValue();
		phoneModel.forceSetValue();
		sipPassword.forceSetValue();
		sipUsername.forceSetValue();
		timeZone.forceSetValue();
		classOfService.forceSetValue();
		requireAccessCode.forceSetValue();
		
		e1t1callerId.forceSetValues();
		
		for (CallerIdTarget c : callerId) {
			c.forceSetValues();
		}
		
		for (LineAppearanceKey l : lineAppearanceKey) {
			l.forceSetValues();
		}
		
		super.forceSetValues();
	}

	@Override
	public void applyDefaults() {
		audioLevel.defaultValue();
		directAccessHG.defaultValue();
		handsetId.defaultValue();
		hotLineAction.defaultValue();
		location.defaultValue();
		macAddress.defaultValue();
		numBLFModules.defaultValue();
		phoneModel.defaultValue();
		sipPassword.defaultValue();
		sipUsername.defaultValue();
		timeZone.defaultValue();
		classOfService.defaultValue();
		
		e1t1callerId.applyDefaults();
		
		for (CallerIdTarget c : callerId) {
			c.applyDefaults();
		}
		
		for (LineAppearanceKey l : lineAppearanceKey) {
			l.applyDefaults();
		}
		
		super.applyDefaults();
	}
	
	/**
	 * Same reset sequence as applyDefaults, except that phoneModel keeps its current value.
	 */
	public void resetExtension() {
		audioLevel.defaultValue();
		directAccessHG.defaultValue();
		handsetId.defaultValue();
		hotLineAction.defaultValue();
		location.defaultValue();
		macAddress.defaultValue();
		numBLFModules.defaultValue();
		sipPassword.defaultValue();
		sipUsername.defaultValue();
		timeZone.defaultValue();
		classOfService.defaultValue();
		
		e1t1callerId.applyDefaults();
		
		for (CallerIdTarget c : callerId) {
			c.applyDefaults();
		}
		
		for (LineAppearanceKey l : lineAppearanceKey) {
			l.applyDefaults();
		}
		
		super.applyDefaults();
	}
	
	/**
	 * Returns -1 when there is no context; otherwise the box id key, which must be present or
	 * unboxing the null Integer throws.
	 */
	@Override
	public int getBoxId() {
		if (context == null) {
			return -1;
		}
		
		return context.getContext("/db/localExt/box");
	}
	
	public void setBoxId(int boxId) {
		
	}

	@Override
	public int getExtId() {
		if (context == null) {
			return -1;
		}
		
		return context.getContext("/db/localExt");
	}
	
	public void setExtId(int extId) {
	}
	
	/**
	 * Needs a box and a context. Counts every other active extension on the box and requires both
	 * that count and this position to fit within analog plus IP capacity. For example, with 8
	 * analog and 4 IP extensions the limit is 12: twelve other active extensions make this false,
	 * and so does position 13.
	 */
	public boolean isSupported() {
		Box box = getBox();
		int maxExt = box.getExtensions() + box.getIpExtensions();
		int countAllLEXT = 0;
		for (LocalExt l : box.getLocalExt()) {
			if (l.isActive() && !(this.equals(l))) {
				countAllLEXT++;
			}
		}
		int myExt = context.getContext("/db/localExt");
		return ( (countAllLEXT < maxExt) && (myExt<=maxExt) );
	}
	
	/**
	 * An active extension counts as IP when its position is above the analog count. With 8 analog
	 * and 4 IP extensions, active positions 9 through 12 give a count of 4, and 4 <= 4 returns
	 * true.
	 */
	public boolean areAllIPExtsUsed() {
		Box box = getBox();
		int maxIpExt= box.getIpExtensions();
		int countAllIPExts = 0;
		for(LocalExt l : box.getLocalExt()) {
			if(l.isActive() && !l.isAnalogSupported()) {
				countAllIPExts++;
			}
		}
		return (maxIpExt <= countAllIPExts);
	}
	
	/**
	 * Without a box every position counts as analog; otherwise positions up to the box's analog
	 * extension count qualify, and -1 from a context-less object always does.
	 */
	public boolean isAnalogSupported() {
		Box box = getBox();
		if (box == null) {
			return true;
		}
		int maxExt = box.getExtensions();
		int myExt = getExtId();
		return myExt<=maxExt;
	}
	
	public AudioLevel getAudioLevel() {
		return audioLevel.getValue();
	}
	
	public void setAudioLevel(AudioLevel audioLevel) {
		this.audioLevel.setValue(audioLevel);
	}
	
	public List<CallerIdTarget> getCallerId() {
		return callerId;
	}
	
	public E1T1CallerIdTarget getE1t1CallerId() {
		return e1t1callerId;
	}

	public HuntGroup getDirectAccessHG() {
		return directAccessHG.getValue();
	}

	public void setDirectAccessHG(HuntGroup directAccessHG) {
		this.directAccessHG.setValue(directAccessHG);
	}
	
	@Override
	public DialPlanNumberType getDisplayNameType() {
		return DialPlanNumberType.LEXT;
	}

	public Integer getHandsetId() {
		return handsetId.getValue();
	}

	public void setHandsetId(Integer handsetId) {
		this.handsetId.setValue(handsetId);
	}

	public CallHandlingTarget getHotLineAction() {
		return hotLineAction.getValue();
	}

	public void setHotLineAction(CallHandlingTarget hotLineAction) {
		this.hotLineAction.setValue(hotLineAction);
	}
	
	public List<LineAppearanceKey> getLineAppearanceKey() {
		return lineAppearanceKey;
	}
	
	public ExtLocation getLocation() {
		return location.getValue();
	}
	
	public void setLocation(ExtLocation location) {
		this.location.setValue(location);
	}
	
	public String getMacAddress() {
		return macAddress.getValue();
	}
	
	/**
	 * Credentials depend on the MAC, so both are regenerated here and change events fire with a
	 * null old value.
	 */
	public void setMacAddress(String macAddress) {
		this.macAddress.setValue(macAddress);
		this.setDefaultPassword();
		this.setDefaultUsername();
		this.firePropertyChange("sipPassword", null, this.getSipPassword());
		this.firePropertyChange("sipUsername", null, this.getSipUsername());
	}
	
	public Integer getNumBLFModules() {
		return numBLFModules.getValue();
	}

	public void setNumBLFModules(Integer numBLFModules) {
		this.numBLFModules.setValue(numBLFModules);
	}
	
	/**
	 * The lazily probed firmware value may throw; any exception turns into an empty string instead
	 * of reaching the caller.
	 */
	public String getPhoneFirmware() {
		//probe value lazily
		//if it fails, return empty string
		try{
			return phoneFirmware.getValue();
		}catch(Exception e){
			return "";
		}
	}
	
	public void setPhoneFirmware(String phoneFirmware) {
		this.phoneFirmware.setValue(phoneFirmware);
	}
	
	public String getPhonePort() {
		return phonePort.getValue();
	}
	
	public void setPhonePort(String phonePort) {
		this.phonePort.setValue(phonePort);
	}
	
	public PhoneModel getPhoneModel() {
		return phoneModel.getValue();
	}

	/**
	 * Setting the model also regenerates username and password, because whether the MAC is used
	 * depends on the model.
	 */
	public void setPhoneModel(PhoneModel phoneType) {
		this.phoneModel.setValue(phoneType);
		this.setDefaultPassword();
		this.setDefaultUsername();
		this.firePropertyChange("sipPassword", null, this.getSipPassword());
		this.firePropertyChange("sipUsername", null, this.getSipUsername());
	}
	
	/**
	 * Without a context, or when the context reports no active proxy box, the stored URL is
	 * ignored and an empty string is returned.
	 */
	public String getPhoneURL() {
		if (context != null && context.hasActiveProxyBox()) {
			return phoneURL.getValue();
		}
		
		return "";
	}
	
	public void setPhoneURL(String phoneURL) {
		this.phoneURL.setValue(phoneURL);
	}
	
	/**
	 * Same proxy-box gate as getPhoneURL; without it the extension reports false rather than the
	 * stored value.
	 */
	public Boolean getRegistered() {
		if (context != null && context.hasActiveProxyBox()) {
			return registered.getValue();
		}
		
		return false;
	}
	
	public void setRegistered(Boolean registered) {
		this.registered.setValue(registered);
	}
	
	public String getSipPassword() {
		return sipPassword.getValue();
	}
	
	public void setSipPassword(String sipPassword) {
		this.sipPassword.setValue(sipPassword);
	}
	
	public String getSipUsername() {
		return sipUsername.getValue();
	}
	
	public void setSipUsername(String sipUsername) {
		this.sipUsername.setValue(sipUsername);
	}
	
	public TimeZoneLibrary getTimeZone() {
		return timeZone.getValue();
	}
	
	public void setTimeZone(TimeZoneLibrary timeZone) {
		this.timeZone.setValue(timeZone);
	}
	
	public boolean isResource() {
		return resource.getValue();
	}
	
	public void setResource(boolean resource) {
		this.resource.setValue(resource);
	}
	
	public Object[] getArguments() {
		return null;
	}

	public String[] getCodes() {
		return null;
	}
	
	/**
	 * Builds the display name, then " -" and whichever of first and last name are non-empty. For
	 * display name "101", first name "Front" and last name "Desk" the result is "101 - Front
	 * Desk"; with no names set it is just "101", and a null display name starts from "".
	 */
	public String getDefaultMessage() {
		String dn = getDisplayName();
		StringBuilder messageSb = new StringBuilder(dn == null ? "" : dn);
		
		String fn = getFirstName();
		String ln = getLastName();
		
		boolean fnSet = (fn != null && fn.length() > 0);
		boolean lnSet = (ln != null && ln.length() > 0);
		
		if (fnSet || lnSet) {
			messageSb.append(" -");
		}

		if (fnSet) {
			messageSb.append(" ").append(fn);
		}
		
		if (lnSet) {
			messageSb.append(" ").append(ln);
		}
		
		return messageSb.toString();
	}

	/**
	 * For box 2, position 5 this gives "LEXT_BOX2_POS5"; without a context both ids are -1, giving
	 * "LEXT_BOX-1_POS-1".
	 */
	@Override
	public String getTargetKey() {
		return "LEXT_BOX" + getBoxId() + "_POS" + getExtId();
	}

	/**
	 * True when the box has VoIP enabled or its hardware version ends in one of the two listed
	 * suffixes; always false without a box.
	 */
	public boolean isExternalEnabled(){
		if(this.getBox() != null){
			return this.getBox().isVoIPEnabled() || this.getBox().getHardwareVer().endsWith("VSX") || this.getBox().getHardwareVer().endsWith("FVC");
		}
		return false;
	}
	
	/**
	 * Needs a non-null phone model. For models requiring MAC credentials and a 12-character MAC,
	 * the username is the first six MAC characters plus the display name, so MAC "001122AABBCC"
	 * with display name "101" gives "001122101". Otherwise it is "user" plus the display name,
	 * with an error logged when the MAC is missing or the wrong length.
	 */
	public void setDefaultUsername() {
			PhoneModel model = this.getPhoneModel();
			String uname = "";
			if (model.requiresMacCredentials()) {
				if (this.getMacAddress() != null && this.getMacAddress().length() == 12) {
					uname = this.getMacAddress().substring(0, 6) + this.getDisplayName();
				} else {
					logger.error("mac address was not valid!!!");
					uname = "user" + this.getDisplayName();
				}
			} else {
				uname = "user" + this.getDisplayName();
			}
			this.setSipUsername(uname);
	}
	
	/**
	 * MAC-based models take the last six MAC characters plus the display name, so "001122AABBCC"
	 * with "101" gives "AABBCC101". Every other case draws a fresh 64-bit SecureRandom value
	 * written in base 36, at most 13 characters, so each call yields a new password.
	 */
	public void setDefaultPassword() {
		PhoneModel model = this.getPhoneModel();
		String pass = "";
		if (model.requiresMacCredentials()) {
			if (this.getMacAddress() != null && this.getMacAddress().length() == 12) {
				pass = this.getMacAddress().substring(6) + this.getDisplayName();
			} else {
				logger.error("mac address was not valid!!!");
				pass = new BigInteger(64, new SecureRandom()).toString(36);
			}
		} else {
			pass = new BigInteger(64, new SecureRandom()).toString(36);
		}
		this.setSipPassword(pass);
	}
       
	public ClassOfServiceEntry getClassOfService() {
	return this.classOfService.getValue();
	}
	
	public void setClassOfService(ClassOfServiceEntry cos) {
	this.classOfService.setValue(cos);
	}

	public Boolean getRequireAccessCode() {
		return requireAccessCode.getValue();
	}

	public void setRequireAccessCode(Boolean requireAccessCode) {
		this.requireAccessCode.setValue(requireAccessCode);
	}
	
	/**
	 * Backed by the phoneModel database path, separate from the PhoneModel enum that drives
	 * credential generation.
	 */
	public String getPhoneSubModel(){
		return this.phoneSubModel.getValue();
	}

	public void setPhoneSubModel(String model) {
		this.phoneSubModel.setValue(model);
	}
	
}
