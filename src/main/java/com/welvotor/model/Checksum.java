/*
 * Exposes five checksum strings (adsi, bootblock, firmware, prompts, talkset), each loaded through
 * a value holder from its own path under "/db/platform/box/checksum".
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.ValueHolder;

public class Checksum {
	private final ValueHolder<String> adsi;
	private final ValueHolder<String> bootblock;
	private final ValueHolder<String> firmware;
	private final ValueHolder<String> prompts;
	private final ValueHolder<String> talkset;
	
	/**
	 * A Context is required, and all five holders are bound to that same context at construction.
	 */
	public Checksum(Context context) {
		this.adsi = new LoadableString(context, "/db/platform/box/checksum/adsi");
		this.bootblock = new LoadableString(context, "/db/platform/box/checksum/bootblock");
		this.firmware = new LoadableString(context, "/db/platform/box/checksum/firmware");
		this.prompts = new LoadableString(context, "/db/platform/box/checksum/prompts");
		this.talkset = new LoadableString(context, "/db/platform/box/checksum/talkset");
	}

	/**
	 * Each getter and setter only delegates to its holder, so reads and writes behave as
	 * LoadableString defines.
	 */
	public String getAdsi() {
		return adsi.getValue();
	}

	public void setAdsi(String adsi) {
		this.adsi.setValue(adsi);
	}

	public String getBootblock() {
		return bootblock.getValue();
	}

	public void setBootblock(String bootblock) {
		this.bootblock.setValue(bootblock);
	}

	public String getFirmware() {
		return firmware.getValue();
	}

	public void setFirmware(String firmware) {
		this.firmware.setValue(firmware);
	}

	public String getPrompts() {
		return prompts.getValue();
	}

	public void setPrompts(String prompts) {
		this.prompts.setValue(prompts);
	}

	public String getTalkset() {
		return talkset.getValue();
	}

	/**
	 * This uses the same delegation as the other setters, and this class does not check the value,
	 * including null.
	 */
	public void setTalkset(String talkset) {
		this.talkset.setValue(talkset);
	}
}
