/*
 * Entry for a command request that reports request type 3 and prints itself as path=response.
 */
package com.welvotor.phoenix.data.impl;

import com.welvotor.phoenix.data.AbstractEntry;

public class CommandEntry extends AbstractEntry {

	public CommandEntry(String path) {
		super(path);
	}

	public int getRequestType() {
		// 3: command request
		return 3;
	}

	/**
	 * A null response prints as "path=null", because StringBuilder.append writes "null".
	 */
	public String toString() {
		StringBuilder builder = new StringBuilder(getPath());
		builder.append("=");
		builder.append(getResponse());
		return builder.toString();
	}
}
