/*
 * Represents one unit's data at the /db/platform/box context as a set of value holders, lists and
 * sub-objects. The constructor reads the unit's id from the context and binds that id to each
 * child key. It then builds the list or object for each subtree, followed by one holder per scalar
 * attribute. Getters and setters delegate to those holders, except that the firmware, uptime and
 * MAC getters return zero or an empty string unless the context is a live system. Helper methods
 * derive packed version numbers, VoIP capacity and PSTN option checks, and the class also serves
 * as a Targetable and a Spring message code source keyed "UNIT_" plus the id.
 */
package com.welvotor.model;

import com.welvotor.model.type.CommandString;
import com.welvotor.model.type.LoadableBoolean;
import com.welvotor.model.type.LoadableInteger;
import com.welvotor.model.type.LoadableLong;
import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.ValueHolder;
import com.welvotor.model.util.ModelHelper;

import java.util.List;

import org.springframework.context.MessageSourceResolvable;

/**
 * All state lives in holders and sub-objects created from the context passed to the constructor;
 * apart from the context itself, the instance keeps only references to them.
 */
public class Box implements Targetable, MessageSourceResolvable
{
	/**
	 * Kept so the box id can be read again on demand and so the live-system checks can be made; it
	 * is assigned only in the constructor.
	 */
	private Context context;

	/**
	 * Child lists. The PSTN, VoIP number, auto-callback and digital-line lists are built without a
	 * parent, while the local-extension, remote-extension and general voicemail lists also receive
	 * this Box.
	 */
	private final List<PSTN> PSTN;
	private final List<LocalExt> localExt;
	private final List<RemoteExt> remoteExt;
	private final List<GeneralVM> generalVM;
	private final List<VoIPNumber> voipNumber;
	private final List<AutoCallback> autoCallback;
	private final List<DigitalLine> digitalLine;

	private final MemoryStats memoryStats;
	private final Features features;
	private final BeaconInfo beaconInfo;

	/**
	 * Scalar attributes, each a holder bound to a key under /db/platform/box, except the three
	 * IP-config values at the end, which sit under /db/System/ipConfig/box.
	 */
	private final ValueHolder<Integer> VoIPTrunks;
	private final ValueHolder<Integer> allVersionInfo;
	private final ValueHolder<Integer> analogTrunks;
	private final ValueHolder<Integer> e1t1Trunks;
	private final ValueHolder<String> appliedKeys;
	private final ValueHolder<Integer> bootblockVerBuild;
	private final ValueHolder<Integer> bootblockVerMajor;
	private final ValueHolder<Integer> bootblockVerMinor;
	/**
	 * Checksum and BeaconInfo are built straight from the context with no child key bound first,
	 * unlike MemoryStats and Features.
	 */
	private final Checksum checksum;
	private final ValueHolder<Integer> cloningStatusCommand;
	private final ValueHolder<String> configState;
	private final ValueHolder<String> deprecatedFilesManifest;
	private final ValueHolder<Integer> extensions;
	private final ValueHolder<String> filesManifest;
	private final ValueHolder<Integer> firmwareBuild;
	private final ValueHolder<String> firmwareLanguage;
	private final ValueHolder<String> firmwareRegion;
	private final ValueHolder<Integer> firmwareVerMajor;
	private final ValueHolder<Integer> firmwareVerMinor;
	private final ValueHolder<String> flashLineLightsOffCmd;
	private final ValueHolder<String> flashLineLightsOnCmd;
	private final ValueHolder<String> hardwareVer;
	private final ValueHolder<Integer> interimBootBlockCheckCommand;
	private final ValueHolder<Integer> ipExtensions;
	private final ValueHolder<Boolean> networkEnabled;
	private final ValueHolder<String> operState;
	private final ValueHolder<String> ports;
	private final ValueHolder<String> portsFile;
	private final ValueHolder<Integer> remoteExtensions;
	private final ValueHolder<String> unitKeyCodeID;
	private final ValueHolder<Integer> availableAutoAttendants;
	private final ValueHolder<Integer> availableVoiceMailDistributions;
	private final ValueHolder<Integer> firmwareVerRevision;
	private final ValueHolder<Long> uptime;
	private final ValueHolder<String> ipAddress;
	private final ValueHolder<String> ipAddressInUse;
	private final ValueHolder<String> macAddress;

	public Box(final Context context)
	{
		this.context = context;

		// The unit id comes from the caller's context, so that context must already carry a box
		// before a Box is constructed.
		final Integer boxId = context.getContext("/db/platform/box");
		// Each child subtree key is bound to the same box id just before the list or object under
		// that key is created, so each addContext and create pair stays in this order.
		context.addContext("/db/PSTN/box", boxId);
		PSTN                               = ModelHelper.createList(context, "/db/PSTN/box", PSTN.class);

		context.addContext("/db/localExt/box", boxId);
		// Passing this here hands the Box to the helper while the constructor is still running,
		// before any of the scalar holders below exist.
		localExt                           = ModelHelper.createList(context, "/db/localExt/box", LocalExt.class, this);

		context.addContext("/db/remoteExt/box", boxId);
		remoteExt                          = ModelHelper.createList(context, "/db/remoteExt/box", RemoteExt.class, this);

		context.addContext("/db/generalVM/box", boxId);
		generalVM                          = ModelHelper.createList(context, "/db/generalVM/box", GeneralVM.class, this);

		context.addContext("/db/VoIP/number/box", boxId);
		voipNumber                         = ModelHelper.createList(context, "/db/VoIP/number/box", VoIPNumber.class);

		context.addContext("/db/memoryStats/box", boxId);
		// MemoryStats and Features take the whole context rather than a list key; their own box
		// keys are bound on the line just before each of them.
		memoryStats                        = new MemoryStats(context);

		context.addContext("/db/callback/auto/box", boxId);
		autoCallback                       = ModelHelper.createList(context, "/db/callback/auto/box", AutoCallback.class);

		context.addContext("/db/digitalLines/number/box", boxId);
		digitalLine                        = ModelHelper.createList(context, "/db/digitalLines/number/box", DigitalLine.class);

		context.addContext("/db/feature/box", boxId);
		features                           = new Features(context);

		// These attributes need no extra binding because their keys sit under /db/platform/box,
		// which the context already carries.
		VoIPTrunks                         = new LoadableInteger(context, "/db/platform/box/VoIPTrunks");
		allVersionInfo                     = new LoadableInteger(context, "/db/platform/box/allVersionInfo");
		analogTrunks                       = new LoadableInteger(context, "/db/platform/box/analogTrunks");
		e1t1Trunks                         = new LoadableInteger(context, "/db/platform/box/e1t1Trunks");
		appliedKeys                        = new LoadableString(context, "/db/platform/box/appliedKeys");
		beaconInfo                         = new BeaconInfo(context);
		bootblockVerBuild                  = new LoadableInteger(context, "/db/platform/box/bootblockVerBuild");
		bootblockVerMajor                  = new LoadableInteger(context, "/db/platform/box/bootblockVerMajor");
		bootblockVerMinor                  = new LoadableInteger(context, "/db/platform/box/bootblockVerMinor");
		checksum                           = new Checksum(context);
		cloningStatusCommand               = new LoadableInteger(context, "/db/platform/box/cloningStatusCommand");
		configState                        = new LoadableString(context, "/db/platform/box/configState"); 
		deprecatedFilesManifest            = new LoadableString(context, "/db/platform/box/deprecatedFilesManifest");
		extensions                         = new LoadableInteger(context, "/db/platform/box/extensions");
		filesManifest                      = new LoadableString(context, "/db/platform/box/filesManifest");
		firmwareBuild                      = new LoadableInteger(context, "/db/platform/box/firmwareBuild");
		firmwareLanguage                   = new LoadableString(context, "/db/platform/box/firmwareLanguage");
		firmwareRegion                     = new LoadableString(context, "/db/platform/box/firmwareRegion");
		firmwareVerMajor                   = new LoadableInteger(context, "/db/platform/box/firmwareVerMajor");
		firmwareVerMinor                   = new LoadableInteger(context, "/db/platform/box/firmwareVerMinor");
		flashLineLightsOffCmd              = new LoadableString(context, "/db/platform/box/flashLineLightsOffCmd");
		flashLineLightsOnCmd               = new LoadableString(context, "/db/platform/box/flashLineLightsOnCmd");
		hardwareVer                        = new LoadableString(context, "/db/platform/box/hardwareVer");
		interimBootBlockCheckCommand       = new LoadableInteger(context, "/db/platform/box/interimBootBlockCheckCommand");
		ipExtensions                       = new LoadableInteger(context, "/db/platform/box/ipExtensions");
		networkEnabled                     = new LoadableBoolean(context, "/db/platform/box/networkEnabled"); 
		operState                          = new LoadableString(context, "/db/platform/box/operState"); 
		ports                              = new LoadableString(context, "/db/platform/box/ports"); 
		portsFile                          = new LoadableString(context, "/db/platform/box/portsFile"); 
		remoteExtensions                   = new LoadableInteger(context, "/db/platform/box/remoteExtensions"); 
		unitKeyCodeID                      = new LoadableString(context, "/db/platform/box/unitKeyCodeID"); 
		uptime                             = new LoadableLong(context, "/db/platform/box/uptime"); 
		availableAutoAttendants            = new LoadableInteger(context, "/db/platform/box/availableAutoAttendants"); 
		availableVoiceMailDistributions    = new LoadableInteger(context, "/db/platform/box/availableVoiceMailDistributions"); 
		firmwareVerRevision                = new LoadableInteger(context, "/db/platform/box/firmwareVerRevision");

		// IP settings live in a separate tree, so its box key is bound to the same id before the
		// three holders below are created.
		context.addContext("/db/System/ipConfig/box", boxId);
		ipAddress                          = new LoadableString(context, "/db/System/ipConfig/box/ipAddress");
		// Unlike its neighbours this holder is a CommandString, though it is read and written
		// through the same ValueHolder calls.
		ipAddressInUse                     = new CommandString(context, "/db/System/ipConfig/box/ipAddressInUse");
		macAddress                         = new LoadableString(context, "/db/System/ipConfig/box/macAddress");

	}

	public BeaconInfo getBeaconInfo()
	{
		return beaconInfo;
	}

	/**
	 * Read afresh from the context on every call rather than cached; the Integer result is unboxed
	 * to int.
	 */
	public int getBoxId()
	{
		return context.getContext("/db/platform/box");
	}

	/**
	 * The literal is the receiver of equals, so a null operState gives false instead of throwing.
	 */
	public boolean isActive()
	{
		return "IN_SERVICE".equals(getOperState());
	}

	public List<PSTN> getPSTN()
	{
		return PSTN;
	}

	public List<LocalExt> getLocalExt()
	{
		return localExt;
	}

	public List<RemoteExt> getRemoteExt()
	{
		return remoteExt;
	}

	public List<GeneralVM> getGeneralVM()
	{
		return generalVM;
	}

	public List<VoIPNumber> getVoIPNumber()
	{
		return voipNumber;
	}

	public MemoryStats getMemoryStats()
	{
		return memoryStats;
	}

	public Features getFeatures()
	{
		return features;
	}

	public List<AutoCallback> getAutoCallback()
	{
		return autoCallback;
	}

	public Integer getVoIPTrunks()
	{
		return VoIPTrunks.getValue();
	}

	public void setVoIPTrunks(Integer VoIPTrunks)
	{
		this.VoIPTrunks.setValue(VoIPTrunks);
	}

	public Integer getAllVersionInfo()
	{
		return allVersionInfo.getValue();
	}

	public void setAllVersionInfo(Integer allVersionInfo)
	{
		this.allVersionInfo.setValue(allVersionInfo);
	}

	public Integer getAnalogTrunks()
	{
		return analogTrunks.getValue();
	}

	public List<DigitalLine> getDigitalLine()
	{
		return digitalLine;
	}

	public Integer getE1t1Trunks()
	{
		return e1t1Trunks.getValue();
	}

	public void setAnalogTrunks(Integer analogTrunks)
	{
		this.analogTrunks.setValue(analogTrunks);
	}

	public String getAppliedKeys()
	{
		return appliedKeys.getValue();
	}

	public void setAppliedKeys(String appliedKeys)
	{
		this.appliedKeys.setValue(appliedKeys);
	}

	public Integer getBootblockVerBuild()
	{
		return bootblockVerBuild.getValue();
	}

	public void setBootblockVerBuild(Integer bootblockVerBuild)
	{
		this.bootblockVerBuild.setValue(bootblockVerBuild);
	}

	public Integer getBootblockVerMajor()
	{
		return bootblockVerMajor.getValue();
	}

	public void setBootblockVerMajor(Integer bootblockVerMajor)
	{
		this.bootblockVerMajor.setValue(bootblockVerMajor);
	}

	public Integer getBootblockVerMinor()
	{
		return bootblockVerMinor.getValue();
	}

	public void setBootblockVerMinor(Integer bootblockVerMinor)
	{
		this.bootblockVerMinor.setValue(bootblockVerMinor);
	}

	/**
	 * Packs the parts into one comparable integer: major 2, minor 5 and build 37 give 200000 +
	 * 5000 + 37 = 205037. The ordering holds only while minor stays below 100 and build below
	 * 1000, since larger values spill into the next field.
	 */
	public int getBootblockVersion()
	{
		int major = getBootblockVerMajor() * 100000;
		int minor = getBootblockVerMinor() * 1000;
		int build = getBootblockVerBuild(); 
		return (major + minor + build);
	}

	public Checksum getChecksum()
	{
		return this.checksum;
	}

	public Integer getCloningStatusCommand()
	{
		return cloningStatusCommand.getValue();
	}

	public void setCloningStatusCommand(Integer cloningStatusCommand)
	{
		this.cloningStatusCommand.setValue(cloningStatusCommand);
	}

	public String getConfigState()
	{
		return configState.getValue();
	}

	public void setConfigState(String configState)
	{
		this.configState.setValue(configState);
	}

	public String getDeprecatedFilesManifest()
	{
		return deprecatedFilesManifest.getValue();
	}

	public void setDeprecatedFilesManifest(String deprecatedFilesManifest)
	{
		this.deprecatedFilesManifest.setValue(deprecatedFilesManifest);
	}

	public Integer getExtensions()
	{
		return extensions.getValue();
	}

	public void setExtensions(Integer extensions)
	{
		this.extensions.setValue(extensions);
	}

	public String getFilesManifest()
	{
		return filesManifest.getValue();
	}

	public void setFilesManifest(String filesManifest)
	{
		this.filesManifest.setValue(filesManifest);
	}

	/**
	 * Outside a live system this getter, and the other firmware version, uptime and MAC getters,
	 * report 0 or an empty string without reading the holder. The matching setters still write
	 * through either way.
	 */
	public Integer getFirmwareBuild()
	{
		if(context.isLiveSystem())
			return firmwareBuild.getValue();
		else
			return 0;
	}

	public void setFirmwareBuild(Integer firmwareBuild)
	{
		this.firmwareBuild.setValue(firmwareBuild);
	}

	public String getFirmwareLanguage()
	{
		return firmwareLanguage.getValue();
	}

	public void setFirmwareLanguage(String firmwareLanguage)
	{
		this.firmwareLanguage.setValue(firmwareLanguage);
	}

	public String getFirmwareRegion()
	{
		return firmwareRegion.getValue();
	}

	public void setFirmwareRegion(String firmwareRegion)
	{
		this.firmwareRegion.setValue(firmwareRegion);
	}

	public Integer getFirmwareVerMajor()
	{
		if(context.isLiveSystem())
			return firmwareVerMajor.getValue();
		else
			return 0;
	}

	public void setFirmwareVerMajor(Integer firmwareVerMajor)
	{
		this.firmwareVerMajor.setValue(firmwareVerMajor);
	}

	public Integer getFirmwareVerMinor()
	{
		if(context.isLiveSystem())
			return firmwareVerMinor.getValue();
		else
			return 0;
	}

	public void setFirmwareVerMinor(Integer firmwareVerMinor)
	{
		this.firmwareVerMinor.setValue(firmwareVerMinor);
	}

	public Integer getFirmwareVerRevision()
	{
		if(context.isLiveSystem())
			return firmwareVerRevision.getValue();
		else 
			return 0;
	}

	public void setFirmwareVerRevision(Integer value)
	{
		firmwareVerRevision.setValue(value);
	}

	/**
	 * Uses the same packing as getBootblockVersion but goes through the live-system-guarded
	 * getters, so a context that is not live yields 0. The revision is not part of the result.
	 */
	public int getFirmwareVersion()
	{
		int major = getFirmwareVerMajor() * 100000;
		int minor = getFirmwareVerMinor() * 1000;
		int build = getFirmwareBuild(); 

		return (major + minor + build);
	}

	/**
	 * Zero-pads minor to two digits and build to three: major 2, minor 5 and build 37 give
	 * "2.05.037", and a context that is not live gives "0.00.000".
	 */
	public String getFirmwareVersionStr()
	{
		int major = getFirmwareVerMajor();
		int minor = getFirmwareVerMinor();
		int build = getFirmwareBuild(); 
		return String.format("%d.%02d.%03d", major, minor, build);
	}

	public String getFlashLineLightsOffCmd()
	{
		return flashLineLightsOffCmd.getValue();
	}

	public void setFlashLineLightsOffCmd(String flashLineLightsOffCmd)
	{
		this.flashLineLightsOffCmd.setValue(flashLineLightsOffCmd);
	}

	public String getFlashLineLightsOnCmd()
	{
		return flashLineLightsOnCmd.getValue();
	}

	public void setFlashLineLightsOnCmd(String flashLineLightsOnCmd)
	{
		this.flashLineLightsOnCmd.setValue(flashLineLightsOnCmd);
	}

	public String getHardwareVer()
	{
		return hardwareVer.getValue();
	}

	public void setHardwareVer(String hardwareVer)
	{
		this.hardwareVer.setValue(hardwareVer);
	}

	public Integer getInterimBootBlockCheckCommand()
	{
		return interimBootBlockCheckCommand.getValue();
	}

	public void setInterimBootBlockCheckCommand(Integer interimBootBlockCheckCommand)
	{
		this.interimBootBlockCheckCommand.setValue(interimBootBlockCheckCommand);
	}

	public Integer getIpExtensions()
	{
		return ipExtensions.getValue();
	}

	public void setIpExtensions(Integer ipExtensions)
	{
		this.ipExtensions.setValue(ipExtensions);
	}

	public Boolean getNetworkEnabled()
	{
		return networkEnabled.getValue();
	}

	public void setNetworkEnabled(Boolean networkEnabled)
	{
		this.networkEnabled.setValue(networkEnabled);
	}

	public String getOperState()
	{
		return operState.getValue();
	}

	public void setOperState(String operState)
	{
		this.operState.setValue(operState);
	}

	public String getPorts()
	{
		return ports.getValue();
	}

	public void setPorts(String ports)
	{
		this.ports.setValue(ports);
	}

	public String getPortsFile()
	{
		return portsFile.getValue();
	}

	public void setPortsFile(String portsFile)
	{
		this.portsFile.setValue(portsFile);
	}

	public Integer getRemoteExtensions()
	{
		return remoteExtensions.getValue();
	}

	public void setRemoteExtensions(Integer remoteExtensions)
	{
		this.remoteExtensions.setValue(remoteExtensions);
	}

	public String getUnitKeyCodeID()
	{
		return unitKeyCodeID.getValue();
	}

	public void setUnitKeyCodeID(String unitKeyCodeID)
	{
		this.unitKeyCodeID.setValue(unitKeyCodeID);
	}

	public Long getUptime()
	{
		if(context.isLiveSystem())
			return uptime.getValue();
		else
			return 0L;
	}

	/**
	 * Writes even when the system is not live, though getUptime will then still report 0L.
	 */
	public void setUptime(Long uptime)
	{
		this.uptime.setValue(uptime);
	}

	public Integer getAvailableAutoAttendants()
	{
		return availableAutoAttendants.getValue();
	}

	public void setAvailableAutoAttendants(Integer value)
	{
		this.availableAutoAttendants.setValue(value);
	}

	public Integer getAvailableVoiceMailDistributions()
	{
		return availableVoiceMailDistributions.getValue();
	}

	public void setAvailableVoiceMailDistributions(Integer value)
	{
		this.availableVoiceMailDistributions.setValue(value);
	}

	public String getIpAddress()
	{
		return ipAddress.getValue();
	}

	public void setIpAddress(String ipAddress)
	{
		this.ipAddress.setValue(ipAddress);
	}

	public String getIpAddressInUse()
	{
		return ipAddressInUse.getValue();
	}

	public void setIpAddressInUse(String ipAddressInUse)
	{
		this.ipAddressInUse.setValue(ipAddressInUse);
	}

	/**
	 * Returns an empty string, not null, when the context is not live.
	 */
	public String getMacAddress()
	{
		if(context.isLiveSystem())
			return macAddress.getValue();
		else
			return "";
	}

	public void setMacAddress(String macAddress)
	{
		this.macAddress.setValue(macAddress);
	}

	@Override
	public String getTargetKey()
	{
		// Also used as the only message code in getCodes, so box id 3 becomes both target key and
		// code "UNIT_3".
		return "UNIT_" + getBoxId();
	}

	@Override
	public boolean isTargetActive()
	{
		// A Box counts as an active target exactly when its operState is IN_SERVICE.
		return isActive();
	}

	@Override
	public Object[] getArguments()
	{
		// No arguments are supplied for the resolved message.
		return null;
	}

	@Override
	public String[] getCodes()
	{
		return new String[]{getTargetKey()};
	}

	@Override
	public String getDefaultMessage()
	{
		// With no default text, the message must resolve from the UNIT_ code alone.
		return null;
	}

	/**
	 * Each VoIP trunk allows three numbers, so 4 trunks give 12; an unset trunk count gives 0.
	 */
	public Integer getMaxVoIPNumbers()
	{
		if(getVoIPTrunks() != null)
			return (getVoIPTrunks() * 3);
		return 0;
	}

	/**
	 * True only for a positive trunk count; 0 trunks means VoIP is off.
	 */
	public boolean isVoIPEnabled()
	{
		return (getVoIPTrunks() > 0);
	}

	/**
	 * Only the first getAnalogTrunks() entries of the PSTN list are checked, in list order. The
	 * first line whose options contain opt ends the search with true, and 0 analog trunks gives
	 * false.
	 */
	public boolean hasPSTNOption(PSTNOption opt)
	{
		final List<PSTN> pstns = getPSTN();
		for(int p = 0; p < getAnalogTrunks(); ++p)
		{
			PSTN pstn = pstns.get(p);
			if(pstn.getOptions().contains(opt))
				return true;
		}
		return false;
	}
}
