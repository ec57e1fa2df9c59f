/*
 * Exposes the version details stored under /db/System/version, such as firmware build, hardware
 * version, language, region and major and minor numbers, as string properties. Each property has
 * its own holder created from the Context, and each getter and setter only forwards to it.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.ValueHolder;

public class SystemVersion {
	private final ValueHolder<String> allVersionInfo;
	private final ValueHolder<String> fwbuild;
	private final ValueHolder<String> hardwareVersion;
	private final ValueHolder<String> language;
	private final ValueHolder<String> major;
	private final ValueHolder<String> minor;
	private final ValueHolder<String> region;

	/**
	 * All seven holders are LoadableString, so major and minor come back as text; callers
	 * comparing versions must parse them, since "10" sorts before "9" as a string.
	 */
	public SystemVersion(Context context) {
		this.allVersionInfo = new LoadableString(context, "/db/System/version/allVersionInfo");
		this.fwbuild = new LoadableString(context, "/db/System/version/fwbuild");
		this.hardwareVersion = new LoadableString(context, "/db/System/version/hardwareVersion");
		this.language = new LoadableString(context, "/db/System/version/language");
		this.major = new LoadableString(context, "/db/System/version/major");
		this.minor = new LoadableString(context, "/db/System/version/minor");
		this.region = new LoadableString(context, "/db/System/version/region");
	}

	/**
	 * No listener here reloads the holders, unlike in SystemTime, so each getter returns whatever
	 * its holder currently has.
	 */
	public String getAllVersionInfo() {
		return allVersionInfo.getValue();
	}

	public void setAllVersionInfo(String allVersionInfo) {
		this.allVersionInfo.setValue(allVersionInfo);
	}

	public String getFwbuild() {
		return fwbuild.getValue();
	}

	public void setFwbuild(String fwbuild) {
		this.fwbuild.setValue(fwbuild);
	}

	public String getHardwareVersion() {
		return hardwareVersion.getValue();
	}

	public void setHardwareVersion(String hardwareVersion) {
		this.hardwareVersion.setValue(hardwareVersion);
	}

	public String getLanguage() {
		return language.getValue();
	}

	public void setLanguage(String language) {
		this.language.setValue(language);
	}

	public String getMajor() {
		return major.getValue();
	}

	public void setMajor(String major) {
		this.major.setValue(major);
	}

	public String getMinor() {
		return minor.getValue();
	}

	public void setMinor(String minor) {
		this.minor.setValue(minor);
	}

	public String getRegion() {
		return region.getValue();
	}

	public void setRegion(String region) {
		this.region.setValue(region);
	}

}
