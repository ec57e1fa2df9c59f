/*
 * Asks for confirmation with one formatted message and records the answer in a flag. onConfirm
 * sets the flag, onCancel clears it before closing, and showAndGetResponse shows the dialog and
 * then returns the flag. Button ids can be swapped before showing; ids left unset fall back to the
 * superclass defaults.
 */
package com.welvotor.ui.dialog;

import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.support.MiGLayoutBuilder;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.dialog.ConfirmationDialog;

public class GenericConfimationDialog extends ConfirmationDialog {

	private String messageKey;
	private Object[] formatArgs;
	private Integer messageWidth = null;
	private boolean confirmed = false;

	private String finishCommandId = null;
	private String cancelCommandId = null;

	public GenericConfimationDialog(ActionCommand callingCommand, String messageKey, Object... formatArgs) {
		// No title is set here; the dialog is tied to the calling command instead.
		setTitle(null);
		setCallingCommand(callingCommand);
		this.messageKey = messageKey;
		this.formatArgs = formatArgs;
	}

	public GenericConfimationDialog(String titleKey, String messageKey, Object... formatArgs) {
		setTitle(getMessage(titleKey));
		this.messageKey = messageKey;
		this.formatArgs = formatArgs;
	}

	public GenericConfimationDialog(String titleKey, String messageKey, int messageWidth, Object... formatArgs) {
		setTitle(getMessage(titleKey));
		this.messageKey = messageKey;
		this.formatArgs = formatArgs;
		this.messageWidth = messageWidth;
	}

	public void setConfirmId(String finishCommandId) {
		this.finishCommandId = finishCommandId;
	}

	public void setCancelCommandId(String cancelCommandId) {
		this.cancelCommandId = cancelCommandId;
	}

	@Override
	protected String getFinishCommandId() {
		if (this.finishCommandId == null) {
			return super.getFinishCommandId();
		} else {
			return this.finishCommandId;
		}
	}

	@Override
	protected String getCancelCommandId() {
		if (this.cancelCommandId == null) {
			return super.getCancelCommandId();
		} else {
			return this.cancelCommandId;
		}
	}

	public AbstractCommand getConfirmCommand() {
		return getFinishCommand();
	}

	protected JComponent createDialogContentPane() {
		MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 0, fill");
		if (messageWidth != null) {
			// With a width, the message goes in an HTML label sized to that width; otherwise it
			// goes in a plain label.
			builder.add(FormHelper.createHTMLLabel(getMessage(messageKey, formatArgs), messageWidth), "growx");
		} else {
			builder.add(new JLabel(getMessage(messageKey, formatArgs)), "growx");
		}
		return builder.getPanel();
	}

	protected void onConfirm() {
		confirmed = true;
	}

	@Override
	protected void onCancel() {
		// Cleared explicitly, so a dialog that was confirmed earlier reports false after a cancel.
		confirmed = false;
		super.onCancel();
	}

	public boolean isConfirmed() {
		return confirmed;
	}

	public boolean showAndGetResponse() {
		// The flag is read as soon as showDialog returns, so it reflects the answer only when
		// showing blocks until the dialog closes.
		showDialog();
		return isConfirmed();
	}
}
