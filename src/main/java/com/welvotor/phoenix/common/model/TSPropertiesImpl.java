/*
 * Implements TSProperties over four boxes created up front with ids 1 to 4, all out of service at
 * the start. Lookups scan that list by id, and most of them filter on isActive. Language, region
 * and firmware version are all taken from the box whose id was given to setConnectedBox, and that
 * box must be active.
 */
package com.welvotor.phoenix.common.model;

import java.util.ArrayList;
import java.util.Arrays;

public class TSPropertiesImpl implements TSProperties {

	/**
	 * getAllBoxes returns this list itself, so callers share and can change these same box
	 * objects.
	 */
	private ArrayList<TSBox> allBoxes = new ArrayList<TSBox>(Arrays.asList(new TSBox(1), new TSBox(2), new TSBox(3), new TSBox(4)));
	private int connectedBox;

	public TSPropertiesImpl() {}

	/**
	 * Returns null both for an unknown id and for a box that is not in service.
	 */
	public TSBox getActiveBox(final int id) {

		for (TSBox box : allBoxes)
		if (box.getId() == id && box.isActive())
		return box;

		return null;
	}

	public ArrayList<TSBox> getActiveBoxes() {

		ArrayList<TSBox> activeBoxes = new ArrayList<TSBox>();
		for (TSBox box : allBoxes)
		if (box.isActive())
		activeBoxes.add(box);

		return activeBoxes;

	}

	public ArrayList<TSBox> getAllBoxes() {
		return allBoxes;
	}

	public TSBox getBox(final int id) {
		for (TSBox box : allBoxes)
		if (box.getId() == id)
		return box;

		return null;
	}

	/**
	 * Counts only boxes in service, so it is 0 while all four are out of service.
	 */
	public int getNumberOfBoxes() {
		int numActive = 0;
		for (TSBox box : allBoxes)
		if (box.isActive())
		++numActive;

		return numActive;
	}

	public int getConnectedBox() {
		return connectedBox;
	}

	public void setConnectedBox(int connectedBox) {
		this.connectedBox = connectedBox;
	}

	public String getLanguage() {
		// getActiveBox returns null when the connected box is not in service, and the firmware
		// language must contain an underscore for index 1 to exist.
		TSBox connectedBox = getActiveBox(getConnectedBox());
		return connectedBox.getFirmwareLanguage().split("_")[1];
	}

	public String getRegion() {
		TSBox connectedBox = getActiveBox(getConnectedBox());
		return connectedBox.getFirmwareRegion().split("_")[1];
	}

	public String getFirmwareVersion() {
		TSBox connectedBox = getActiveBox(getConnectedBox());
		int major = connectedBox.getFirmwareVerMajor();
		int minor = connectedBox.getFirmwareVerMinor();
		int build = connectedBox.getFirmwareBuild();
		// Pads minor to two digits and build to three: 2, 5, 13 gives "2.05.013".
		return String.format("%d.%02d.%03d", major, minor, build);
	}

	public int getFirmwareVersionAsInt() {
		// Goes through the formatted string: "2.05.013" parses to 205013.
		return getFirmwareVersionAsInt(getFirmwareVersion());
	}

	public static int getFirmwareVersionAsInt(int major, int minor, int build) {
		major *= 100000;
		minor *= 1000;
		return major + minor + build;
	}

	// Parses dotted versions like 1.00.0 numerically; a null string yields 0
	public static int getFirmwareVersionAsInt(String firmwareString) {
		int ret = 0;

		if (firmwareString != null) {

			String[] split = firmwareString.split("\\.");

			// Three parts are parsed as numbers, so "1.2.3" gives 100000 + 2000 + 3 = 102003.
			if (split.length == 3) {

				// Numerical split
				int major = Integer.parseInt(split[0]) * 100000;
				int minor = Integer.parseInt(split[1]) * 1000;
				int build = Integer.parseInt(split[2]);

				return major + minor + build;
			}

			// Fallback: treats the version number as a fixed-position char sequence
			ret = (firmwareString.charAt(0) - '0') * 100000;
			// Needs at least eight characters: "1.23-456" gives 100000 + 20000 + 3000 + 400 + 50 +
			// 6 = 123456.
			ret += (firmwareString.charAt(2) - '0') * 10000;
			ret += (firmwareString.charAt(3) - '0') * 1000;
			ret += (firmwareString.charAt(5) - '0') * 100;
			ret += (firmwareString.charAt(6) - '0') * 10;
			ret += (firmwareString.charAt(7) - '0');

		}

		return ret;
	}

	/**
	 * True if any box in service has at least one VoIP trunk.
	 */
	public boolean isVoipEnabled() {
		for (TSBox box : getActiveBoxes()) {
			if (box.getVoIPTrunks() > 0)
				return true;
		}

		return false;
	}

	public boolean isVoipEnabled(final int boxId) {

		TSBox box = getActiveBox(boxId);

		// An unknown or inactive box id gives false.
		return null!=box && box.getVoIPTrunks() > 0;

	}

}
