/*
 * Resource kinds offered by AddResourcePage; once a FAX extension is stored under FAX_EXT_KEY, FAX
 * is filtered out.
 */
package com.welvotor.ui.wizard.initialSetup.users;

public enum UserResourceType {
	FAX,
	OTHER
}
