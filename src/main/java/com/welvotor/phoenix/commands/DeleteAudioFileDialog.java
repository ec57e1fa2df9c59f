/*
 * Confirmation dialog that shows a single message label; isDeleteConfirmed becomes true once the
 * user finishes it.
 */
package com.welvotor.phoenix.commands;

import java.awt.Component;

import javax.swing.JComponent;

import org.springframework.richclient.dialog.ApplicationDialog;

public class DeleteAudioFileDialog extends ApplicationDialog {

	private boolean deleteConfirmed = false;
	
	public boolean isDeleteConfirmed() {
		return deleteConfirmed;
	}

	public DeleteAudioFileDialog(Component parent) {
		super("Confirmation", parent);
	}

	@Override
	protected JComponent createDialogContentPane() {
		String label = getMessage("AUDIO_FILE_DELETE_CONFIRM");

		return getComponentFactory().createLabel(label);
	}
	
	@Override
	protected boolean onFinish() {
		// Set only on finish, so cancelling or closing leaves it false; returning true lets the
		// dialog close.
		deleteConfirmed = true;
		return true;
	}
}
