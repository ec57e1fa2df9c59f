/*
 * Progress dialog with no buttons: the command list is empty and the button bar is a bare panel,
 * so the user cannot cancel it, and it is closed by close(), which the task thread calls when the
 * task ends.
 */
package com.welvotor.ui.dialog;

import com.welvotor.ui.form.FormHelper;

import java.awt.Window;

import javax.swing.JComponent;

public class GenericProgressDialog extends GenericCancelableProgressDialog {

	public GenericProgressDialog(Window owner, String title, String messageKey) {
		super(owner, title, messageKey);
	}

	public GenericProgressDialog(Window owner, String title, String messageKey, Runnable runnable) {
		super(owner, title, messageKey, runnable);
	}

	@Override
	protected JComponent createButtonBar() {
		return FormHelper.createOpaquePanel();
	}

	@Override
	protected Object[] getCommandGroupMembers() {
		return new Object[0];
	}
}
