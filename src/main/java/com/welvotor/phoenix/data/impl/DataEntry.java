/*
 * Holds one path/value pair for the data manager, plus a flag that marks a write to go straight to
 * the box. Paths are normalized when set, and clone copies the path and parameter map.
 */
package com.welvotor.phoenix.data.impl;

import com.welvotor.phoenix.data.AbstractEntry;

public class DataEntry extends AbstractEntry {
	private boolean directToBox = false;

	public DataEntry(String path, String value) {
		super(path);
		setValue(value);
	}

	public DataEntry(String path) {
		super(path);
	}


	public boolean isDirectToBox() {
		return directToBox;
	}

	public void setDirectToBox(boolean directToBox) {
		this.directToBox = directToBox;
	}


	@Override
	protected void setPath(String path) {
		// Only a path without "[]" gets a leading "/": "a/b" becomes "/a/b", while "/x[]/y"
		// becomes "/x/y".
		if (path.contains("[]")) {
			// Strip empty index brackets from the path.
			path = path.replaceAll("\\[\\]", "");
		} else if (!path.startsWith("/")) {
			path = "/" + path;
		}
		super.setPath(path);
	}

	@Override
	public int getRequestType() {
		return 0;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder(getPath());
		builder.append("=");
		builder.append(getValue());
		return builder.toString();
	}

	@Override
	public DataEntry clone() {
		DataEntry clone = new DataEntry(getPath());
		// Builds the clone from the path and copies each parameter key and value into new Strings,
		// keeping null values as null.
		for (String key : this.getParamters().keySet()) {
			if (this.getParamters().get(key) != null) {
				clone.getParamters().put(new String(key),
						new String(this.getParamters().get(key)));
			} else {
				clone.getParamters().put(new String(key), null);
			}
		}
		return clone;
	}
}
