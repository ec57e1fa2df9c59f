// Stand-in for Spring Rich Client: CloseAction, what closing a dialog does: hide it (to show it again) or
// dispose of it.
package org.springframework.richclient.dialog;

public enum CloseAction {

	HIDE,

	DISPOSE
}
