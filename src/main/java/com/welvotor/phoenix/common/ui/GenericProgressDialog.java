/*
 * Progress dialog with no buttons: it keeps the inherited background task and indeterminate bar
 * but puts an empty opaque panel in place of the button bar and lists no commands, so it closes
 * when the task ends.
 */
package com.welvotor.phoenix.common.ui;

import com.welvotor.phoenix.common.forms.FormHelper;

import java.awt.Window;

import javax.swing.JComponent;

public class GenericProgressDialog extends GenericCancelableProgressDialog {

	public GenericProgressDialog(Window owner, String title, String messageKey) {
		super(owner, title, messageKey);
	}

	public GenericProgressDialog(Window owner, String title, String messageKey, final Runnable runnable) {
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
