package com.welvotor.phoenix.scheduling;

import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.DataEntry;
import com.welvotor.phoenix.model.DisplayValueProvider;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;

/**
 * The unit's three modes. The constant names are the values the unit stores (for example in
 * /db/mode/currentMode); each mode's name and active flag come from /db/mode/info[id] and are
 * cached here by {@link #load(CommunicationManager)}.
 */
public enum ModeEnum implements DisplayValueProvider {
	/**
	 * getId is ordinal() + 1, so reordering or inserting constants changes which /db/mode/info
	 * slot each mode reads and writes.
	 */
	MODENAME1, MODENAME2, MODENAME3;

	private String name;
	/**
	 * Until load runs, every mode counts as active and is offered by getSelectableModeList.
	 */
	private boolean active = true;

	/** 1-based index of the mode under /db/mode/info. */
	public int getId() {
		return ordinal() + 1;
	}

	private String infoPath(String field) {
		return "/db/mode/info[" + getId() + "]/" + field;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/** The name stored on the unit, as the user edits it. */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Reads the active flag from the unit itself rather than the cache: false when the read fails.
	 */
	public boolean isCurrentlyActive() {
		if (dataManager == null) {
			return false;
		}
		// The entry starts as "0", so if the read leaves the value unchanged the mode reads as
		// inactive.
		DataEntry entry = new DataEntry(infoPath("active"), "0");
		entry.setDirectToBox(true);
		try {
			dataManager.get(entry);
		} catch (TSDataAccessException e) {
			return false;
		}
		return "1".equals(entry.getValue());
	}

	/** Data manager of the last load, which isCurrentlyActive reads through. */
	private static DataManager dataManager;

	/**
	 * The user's name for the mode; when none is set (or it is still the key), the localized
	 * default for the key.
	 */
	public String getDisplayValue() {
		if (name != null && name.length() > 0 && !name.equals(name())) {
			return name;
		}
		try {
			MessageSourceAccessor messageSource = (MessageSourceAccessor) ApplicationServicesLocator.services()
					.getService(MessageSourceAccessor.class);
			// The mode's key serves as both message code and default, so a missing message yields
			// the key.
			return messageSource.getMessage(name(), name());
		} catch (RuntimeException e) {
			return name();
		}
	}

	@Override
	public String toString() {
		// Returns the key and not the user's name, so values written through toString stay the
		// stored constant names.
		return name();
	}

	/** The active modes, in order, for the user to choose from. */
	public static List<ModeEnum> getSelectableModeList() {
		List<ModeEnum> modes = new ArrayList<ModeEnum>();
		for (ModeEnum mode : values()) {
			if (mode.isActive()) {
				modes.add(mode);
			}
		}
		return modes;
	}

	/** Refreshes every mode's name and active flag from the connected unit or file. */
	public static void load(CommunicationManager communicationManager) throws TSDataAccessException {
		dataManager = communicationManager.getDataManager();
		for (ModeEnum mode : values()) {
			mode.name = dataManager.get(mode.infoPath("name"));
			mode.active = "1".equals(dataManager.get(mode.infoPath("active")));
		}
	}

	/** Writes every mode's cached name and active flag back. */
	public static void save(CommunicationManager communicationManager) throws TSDataAccessException {
		DataManager dataManager = communicationManager.getDataManager();
		for (ModeEnum mode : values()) {
			// A name never loaded stays null and is not written. The active flag is always
			// written, as "1" or "0".
			if (mode.name != null) {
				dataManager.set(mode.infoPath("name"), mode.name);
			}
			dataManager.set(mode.infoPath("active"), mode.active ? "1" : "0");
		}
	}
}
