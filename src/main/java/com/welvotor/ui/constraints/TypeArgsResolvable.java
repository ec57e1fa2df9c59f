/*
 * Exposes arguments to fill into a validation message.
 */
package com.welvotor.ui.constraints;

public interface TypeArgsResolvable {
	public Object[] getTypeArgs();
}
