/*
 * Holds CommandEntry objects; createEntry reuses the entry already held for a path and otherwise
 * creates a new one.
 */
package com.welvotor.data.impl;

import com.welvotor.data.AbstractBunch;

public class CommandBunch extends AbstractBunch<CommandEntry>{
	public CommandBunch() {
	}

	@Override
	public CommandEntry createEntry(String path) {
		if(get(path) != null)
			return get(path);
		return new CommandEntry(path);
	}
}
