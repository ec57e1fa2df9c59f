package com.welvotor.phoenix.util;

/**
 * Firmware version rules for upgrades. Versions are the numbers of
 * TSPropertiesImpl.getFirmwareVersionAsInt (major * 100000 + minor * 1000 + build). The limits are
 * read from the install settings (installSettings/firmware/...); a limit that is not set requires
 * nothing.
 */
public class WelvoTorVersionControl {

	private static final String SETTINGS_PATH = "installSettings/firmware/";

	private int getSetting(String name, int defaultValue) {
		// Settings are reread on every call, so a changed file takes effect at the next check. A
		// missing, blank or non-numeric value gives the default.
		XMLConfiguration settings = XMLConfiguration.getInstallSettings();
		if (settings == null) {
			return defaultValue;
		}
		String value = settings.get(SETTINGS_PATH + name);
		if (value == null || value.trim().length() == 0) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/** "major.minor.build" with a two-digit minor, as the unit reports it. */
	public String getVersionAsString(int version) {
		// For example, 612345 gives major 6, minor 12 and build 345, printed as "6.12.345".
		int major = version / 100000;
		int minor = (version / 1000) % 100;
		int build = version % 1000;
		return String.format("%d.%02d.%03d", major, minor, build);
	}

	/** Lowest version this program can work with. */
	public boolean isSupportedVersion(int version) {
		// With no settings, every non-negative version is supported.
		return version >= getSetting("minimumSupported", 0) && !isDowngradeRequired(version);
	}

	/** A version above the highest this program knows must be downgraded. */
	public boolean isDowngradeRequired(int version) {
		// Unset gives Integer.MAX_VALUE, which no int exceeds, so no downgrade is ever required.
		return version > getSetting("maximumSupported", Integer.MAX_VALUE);
	}

	public int getRequiredVersion() {
		return getSetting("required", 0);
	}

	public boolean isUpgradeRequired(int version) {
		return version < getRequiredVersion();
	}

	public int getRecommendedVersion() {
		return getSetting("recommended", 0);
	}

	public boolean isUpgradeRecommend(int version) {
		return version < getRecommendedVersion();
	}

	/** Versions below this one must first be upgraded to it before any later version. */
	public int getMinimumUpgradeRequiredFirmware() {
		return getSetting("minimumUpgrade", 0);
	}

	public boolean isSteppingUpgradeRequired(int version) {
		return version < getMinimumUpgradeRequiredFirmware();
	}

	/** Whether the version talks the current communication protocol. */
	public boolean isMinimumCommVersion(int version) {
		return version >= getSetting("minimumComm", 0);
	}

	/** Upgrading from versions below this one needs a backup of the unit first. */
	public boolean isBackupRequired(int version) {
		return version < getSetting("backupBelow", 0);
	}

	public boolean isBootBlockUpgradeRequired(int bootBlockVersion) {
		return bootBlockVersion < getSetting("bootBlock", 0);
	}

	/** From this version on the unit asks for a password before an upgrade. */
	public boolean isPasswordRequired(int version) {
		// Unset gives Integer.MAX_VALUE, so only that exact value would count.
		return version >= getSetting("password", Integer.MAX_VALUE);
	}
}
