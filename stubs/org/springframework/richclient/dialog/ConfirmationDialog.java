// Stand-in for Spring Rich Client: ConfirmationDialog, asks the user to confirm: finishing runs onConfirm.
package org.springframework.richclient.dialog;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;

public abstract class ConfirmationDialog extends ApplicationDialog {

	public static final String CONFIRM_COMMAND_ID = "yesCommand";

	public static final String CANCEL_COMMAND_ID = "noCommand";

	private String confirmationMessage;

	public ConfirmationDialog() {
	}

	public ConfirmationDialog(String title, Component parent) {
		super(title, parent);
	}

	public ConfirmationDialog(String title, Component parent, String confirmationMessage) {
		super(title, parent);
		this.confirmationMessage = confirmationMessage;
	}

	protected String getFinishCommandId() {
		return CONFIRM_COMMAND_ID;
	}

	protected String getCancelCommandId() {
		return CANCEL_COMMAND_ID;
	}

	protected JComponent createDialogContentPane() {
		return new JLabel(confirmationMessage);
	}

	protected final boolean onFinish() {
		onConfirm();
		return true;
	}

	protected abstract void onConfirm();
}
