/*
 * Confirmation dialog that shows one localized message, formatted with the given arguments, and
 * records whether the user confirmed. onConfirm sets the flag and onCancel clears it, and
 * showAndGetResponse reads the flag right after showDialog. The finish and cancel command ids stay
 * the superclass's own unless setConfirmId or setCancelCommandId replaces them.
 */
package com.welvotor.phoenix.common.ui;

import com.welvotor.phoenix.common.forms.FormHelper;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.dialog.ConfirmationDialog;

public class GenericConfimationDialog extends ConfirmationDialog {

	private String messageKey;
	private Object[] formatArgs;
	private Integer messageWidth = null;
	/**
	 * Starts false, so nothing counts as confirmed until onConfirm runs.
	 */
	private boolean confirmed = false;
	private String finishCommandId = null;
	private String cancelCommandId = null;

	public GenericConfimationDialog(ActionCommand callingCommand, String messageKey, Object... formatArgs) {
		// This form sets no title and hands the calling command to the superclass, unlike the
		// title-key forms.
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
		// A null id, the default, keeps the superclass's id; getCancelCommandId decides the same
		// way.
		if(finishCommandId == null) {
			return super.getFinishCommandId();
		} else { 
			return finishCommandId;
		}
	}
	
	@Override
	protected String getCancelCommandId() {
		if(cancelCommandId == null) {
			return super.getCancelCommandId();
		} else { 
			return cancelCommandId;
		}
	}
	
	public AbstractCommand getConfirmCommand() {
		return getFinishCommand();
	}

	@Override
	protected JComponent createDialogContentPane() {
		MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 0, fill");
		// With a width, the message goes into an HTML label from FormHelper built for that width;
		// without one, a plain JLabel shows it.
		if (messageWidth != null) {
			builder.add(FormHelper.createHTMLLabel(getMessage(messageKey, formatArgs), messageWidth.intValue()), "growx");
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
		confirmed = false;
		// The flag is cleared before the superclass handles the cancel.
		super.onCancel();
	}

	public boolean isConfirmed() {
		return confirmed;
	}
	
	public boolean showAndGetResponse() {
		showDialog();
		return isConfirmed();
	}

}
