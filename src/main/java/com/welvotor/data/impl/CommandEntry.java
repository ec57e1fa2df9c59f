/*
 * Plain command entry for a path that always reports request type 3 and prints itself as
 * path=response.
 */
package com.welvotor.data.impl;

import com.welvotor.data.AbstractEntry;

public class CommandEntry extends AbstractEntry {

	public CommandEntry(String path) {
		super(path);
	}

	/* (non-Javadoc)
	 * @see com.welvotor.data.AbstractEntry#getRequestType()
	 */
	@Override
	public int getRequestType() {
		return 3;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder(getPath());
		builder.append("=");
		builder.append(getResponse());
		return builder.toString();
	}
}
