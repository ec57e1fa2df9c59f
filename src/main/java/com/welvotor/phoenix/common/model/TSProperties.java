/*
 * Query interface over the boxes and over the connected box's language, region, firmware version
 * and VoIP availability. TSPropertiesImpl implements it over a fixed set of TSBox objects.
 */
package com.welvotor.phoenix.common.model;

import java.util.ArrayList;

public interface TSProperties {

	public TSBox getActiveBox(int id);

	public ArrayList<TSBox> getActiveBoxes();

	public ArrayList<TSBox> getAllBoxes();

	public TSBox	getBox(int boxId);

	public int getNumberOfBoxes();

	public int getConnectedBox();

	public String getLanguage();

	public String getRegion();

	public String getFirmwareVersion();

	public int getFirmwareVersionAsInt();

	public boolean isVoipEnabled();
	
	public boolean isVoipEnabled(final int boxId);
}
