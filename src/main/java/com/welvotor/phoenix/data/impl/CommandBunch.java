/*
 * Bunch of command entries whose factory returns the entry already held for a path, or else a new
 * one.
 */
package com.welvotor.phoenix.data.impl;

import com.welvotor.phoenix.data.AbstractBunch;

/**
 * Class for bunches of command entries.
 */
public class CommandBunch extends AbstractBunch<CommandEntry> {

	public CommandEntry createEntry(String path) {
		if (get(path) != null) {
			return get(path);
		}
		
		// A new entry is not added to the bunch by this method.
		return new CommandEntry(path);
	}

}
