/*
 * Shows one warning message, looked up by key and filled with optional format arguments, above a
 * single finish button. The message is a plain label or, when a width is given, an HTML label of
 * that width, and callers may set layout constraints for it before the content pane is built.
 */
package com.welvotor.ui.dialog;

import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.support.MiGLayoutBuilder;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.dialog.ApplicationDialog;

public class GenericWarningDialog extends ApplicationDialog {

	// The key of the message
	private String messageKey;
	// Optional format args for the message
	private Object[] formatArgs;
	private String constraints = null;
	private Integer messageWidth = null;

	/**
	 * Constructor.
	 * 
	 * @param messageKey
	 * @param formatArgs
	 */
	public GenericWarningDialog(String messageKey, Object... formatArgs) {
		// A null width makes the content pane use a plain label.
		this(messageKey, null, formatArgs);
	}

	/**
	 * Constructor.
	 * 
	 * @param messageKey
	 * @param formatArgs
	 */
	public GenericWarningDialog(String messageKey, Integer messageWidth, Object... formatArgs) {
		setTitle(getMessage("WARNING"));
		this.messageKey = messageKey;
		this.formatArgs = formatArgs;
		this.messageWidth = messageWidth;
	}

	public void setComponentConstraints(String constraints) {
		this.constraints = constraints;
	}

	public Integer getMessageWidth() {
		return messageWidth;
	}

	@Override
	protected JComponent createDialogContentPane() {
		return createDialogContentPane("");
	}

	/**
	 * Subclasses can pass their own MiG layout arguments here; the no-argument version passes an
	 * empty string.
	 */
	protected JComponent createDialogContentPane(String layoutArgs) {
		MiGLayoutBuilder builder = new MiGLayoutBuilder(layoutArgs);

		String message = getMessage(messageKey, formatArgs);

		JLabel label;
		if (messageWidth != null) {
			label = FormHelper.createHTMLLabel(message, messageWidth);
		} else {
			label = new JLabel(message);
		}

		builder.add(label, constraints);

		return builder.getPanel();
	}

	@Override
	protected Object[] getCommandGroupMembers() {
		// Only the finish command is listed, so the dialog has a single button.
		return new AbstractCommand[] { getFinishCommand() };
	}

	@Override
	protected boolean onFinish() {
		// Returning true accepts the finish so the dialog can close, with nothing else to do.
		return true;
	}
}
