/*
 * A catalog of hardware unit kinds. Each constant carries the values the new-template command
 * writes under its box entry, and NONE describes an empty slot. The hardware constructor takes a
 * maximum extension count and stores the IP share as that maximum minus the analog extensions. The
 * boolean ftntEnabled is the property the setup form filters its combo lists on.
 */
package com.welvotor.ui.commands.fileMenu.newTemplate;

public enum UnitType
{
	/**
	 * Uses the no-argument constructor, which sets out-of-service, unconfigured state, all counts
	 * zero, networkEnabled false, and both other flags true.
	 */
	NONE,
	/**
	 * Argument order: hardware name, VoIP trunks, analog trunks, analog extensions, maximum
	 * extensions, remote extensions, auto attendants, voice-mail distributions, E1/T1 trunks,
	 * networkEnabled, tsEnabled, ftntEnabled. This differs from the field order below.
	 */
	HW_240vs("240_VS", 0, 2,  4, 16, 16, 20, 10, 0, true , false, false),
	HW_244vs("244_VS", 4, 2,  4, 16, 16, 20, 10, 0, true , false, false),
	HW_248vs("248_VS", 8, 2,  4, 16, 16, 20, 10, 0, true , false, false),
	HW_280vs("280_VS", 0, 2,  8, 16, 16, 20, 10, 0, true , false, false),
	HW_284vs("284_VS", 4, 2,  8, 16, 16, 20, 10, 0, true , false, false),
	HW_288vs("288_VS", 8, 2,  8, 16, 16, 20, 10, 0, true , false, false),
	HW_480vs("480_VS", 0, 4,  8, 16, 16, 20, 10, 0, true , false, false),
	HW_484vs("484_VS", 4, 4,  8, 16, 16, 20, 10, 0, true , false, false),
	HW_488vs("488_VS", 8, 4,  8, 16, 16, 20, 10, 0, true , false, false),
	HW_840vs("840_VS", 0, 8,  4, 16, 16, 20, 10, 0, true , false, false),
	HW_844vs("844_VS", 4, 8,  4, 16, 16, 20, 10, 0, true , false, false),
	HW_848vs("848_VS", 8, 8,  4, 16, 16, 20, 10, 0, true , false, false),
	HW_240vsx("240_VSX", 0, 2,  4, 16, 16, 20, 10, 0, true , false, false),
	HW_244vsx("244_VSX", 4, 2,  4, 16, 16, 20, 10, 0, true , false, false),
	HW_248vsx("248_VSX", 8, 2,  4, 16, 16, 20, 10, 0, true , false, false),
	HW_280vsx("280_VSX", 0, 2,  8, 16, 16, 20, 10, 0, true , false, false),
	HW_284vsx("284_VSX", 4, 2,  8, 16, 16, 20, 10, 0, true , false, false),
	HW_288vsx("288_VSX", 8, 2,  8, 16, 16, 20, 10, 0, true , false, false),
	HW_480vsx("480_VSX", 0, 4,  8, 24, 16, 20, 10, 0, true , false, false),
	HW_484vsx("484_VSX", 4, 4,  8, 24, 16, 20, 10, 0, true , false, false),
	HW_488vsx("488_VSX", 8, 4,  8, 24, 16, 20, 10, 0, true , false, false),
	HW_840vsx("840_VSX", 0, 8,  4, 32, 16, 20, 10, 0, true , false, false),
	HW_844vsx("844_VSX", 4, 8,  4, 32, 16, 20, 10, 0, true , false, false),
	HW_848vsx("848_VSX", 8, 8,  4, 32, 16, 20, 10, 0, true , false, false),
	/**
	 * Only these five FVC constants and NONE have ftntEnabled true. HW_100TFVC is the only
	 * constant with non-zero E1/T1 trunks (100).
	 */
	HW_248FVC("40_FVC" , 8, 2,  4, 40, 20, 20, 10, 0, true , false, true ),
	HW_488FVC("70_FVC" , 8, 4,  8, 70, 35, 20, 10, 0, true , false, true ),
	HW_848FVC("100_FVC", 8, 8,  4,100, 50, 20, 10, 0, true , false, true ),
	HW_40SFVC("40S_FVC", 8, 0,  0, 40, 20, 20, 10, 0, true , false, true ),
	HW_100TFVC("100T_FVC", 8, 8,  4,100, 50, 20, 10, 100, true , false, true );

	private final String operState;
	private final String configState;
	private final String hardware;
	private final int voipTrunks;
	private final int analogTrunks;
	private final int e1t1Trunks;
	private final int analogExtensions;
	private final int ipExtensions;
	private final int remoteExtensions;
	private final int availableAutoAttendants;
	private final int availableVoiceMailDistributions;
	private final boolean networkEnabled;
	private final boolean tsEnabled;
	private final boolean ftntEnabled;

	private UnitType() {
		operState = "OUT_OF_SERVICE";
		configState = "NOT_CONFIGURED";
		hardware = "HW_NONE";
		voipTrunks = 0;
		analogTrunks = 0;
		e1t1Trunks = 0;
		analogExtensions = 0;
		ipExtensions = 0;
		remoteExtensions = 0;
		availableAutoAttendants = 0;
		availableVoiceMailDistributions = 0;
		networkEnabled = false;
		tsEnabled = true;
		ftntEnabled = true;
	}

	/**
	 * The fifth argument is not stored directly; it becomes ipExtensions = maxExtensions -
	 * analogExtensions. For HW_240vs that gives 16 - 4 = 12, and for HW_488FVC 70 - 8 = 62. Every
	 * hardware constant is set in service and configured.
	 */
	private UnitType(String hardware, int voipTrunks, int analogTrunks, int analogExtensions, int maxExtensions,
			int remoteExtensions, int availableAutoAttendants, int availableVoiceMailDistributions, int e1t1Trunks, boolean networkEnabled, boolean tsEnabled, boolean ftntEnabled) {
		operState = "IN_SERVICE";
		configState = "CONFIGURED";
		this.hardware = hardware;
		this.voipTrunks = voipTrunks;
		this.analogTrunks = analogTrunks;
		this.e1t1Trunks = e1t1Trunks;
		this.analogExtensions = analogExtensions;
		this.networkEnabled = networkEnabled;
		// Every maximum in the table is at least its analog count, so no constant gets a negative
		// value.
		this.ipExtensions = maxExtensions - analogExtensions;
		this.remoteExtensions = remoteExtensions;
		this.availableAutoAttendants = availableAutoAttendants;
		this.availableVoiceMailDistributions = availableVoiceMailDistributions;
		this.tsEnabled = tsEnabled;
		this.ftntEnabled = ftntEnabled;
	}

	public String getOperState()
	{
		return operState;
	}

	public String getConfigState()
	{
		return configState;
	}

	public String getHardware()
	{
		return hardware;
	}

	public int getVoipTrunks()
	{
		return voipTrunks;
	}

	public int getE1T1Trunks()
	{
		return e1t1Trunks;
	}

	public int getAnalogTrunks()
	{
		return analogTrunks;
	}

	public int getAnalogExtensions()
	{
		return analogExtensions;
	}

	/**
	 * Returns the derived count, not the maximum given in the table.
	 */
	public int getIpExtensions()
	{
		return ipExtensions;
	}

	public int getRemoteExtensions()
	{
		return remoteExtensions;
	}

	public int getAvailableAutoAttendants()
	{
		return availableAutoAttendants;
	}

	public int getAvailableVoiceMailDistributions()
	{
		return availableVoiceMailDistributions;
	}

	/**
	 * Every hardware constant passes true; only NONE returns false, which the command stores as
	 * "0".
	 */
	public boolean isNetworkEnabled()
	{
		return networkEnabled;
	}

	public boolean getTsEnabled()
	{
		return tsEnabled;
	}

	/**
	 * The getter name makes ftntEnabled a readable bean property, matching the property name the
	 * form's filter uses.
	 */
	public boolean getFtntEnabled()
	{
		return ftntEnabled;
	}
}
