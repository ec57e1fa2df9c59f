/*
 * Kinds of extension a user can get, each checked by UserExtTypeFilter.
 */
package com.welvotor.ui.wizard.initialSetup.users;

public enum UserExtType {
	INTERNAL_ANALOG,
	INTERNAL_IP,
	EXTERNAL,
	MOBILE
}
