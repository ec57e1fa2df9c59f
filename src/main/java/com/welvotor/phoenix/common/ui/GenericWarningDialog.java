/*
 * Builds a one-message warning dialog whose text is a looked-up message formatted with the given
 * arguments. The content pane holds a single label: a wrapped HTML label when a width is given,
 * otherwise a plain JLabel. The only button is the finish command, and finishing always closes.
 */
package com.welvotor.phoenix.common.ui;

import com.welvotor.phoenix.common.forms.FormHelper;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.dialog.ApplicationDialog;

public class GenericWarningDialog extends ApplicationDialog {

	private String messageKey;
	private Object[] formatArgs;
	private String constraints = null;
	private Integer messageWidth = null;

	public GenericWarningDialog(final String messageKey, final Object... formatArgs) {
		// A null width makes createDialogContentPane use a plain, unwrapped JLabel.
		this(messageKey, null, formatArgs);
	}

	public GenericWarningDialog(final String messageKey, Integer messageWidth, final Object... formatArgs) {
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
	 * layoutArgs goes straight to the MiG layout builder; the no-argument override passes "" for
	 * default layout settings.
	 */
	protected JComponent createDialogContentPane(String layoutArgs) {
		MiGLayoutBuilder builder = new MiGLayoutBuilder(layoutArgs);

		String message = getMessage(messageKey, formatArgs);

		JLabel label;
		if(messageWidth != null) {
			label = FormHelper.createHTMLLabel(message, messageWidth);
		} else {
			label = new JLabel(message);
		}

		// constraints stays null unless setComponentConstraints was called before the content pane
		// is built.
		builder.add(label, constraints);

		return builder.getPanel();
	}

	@Override
	protected Object[] getCommandGroupMembers() {
		// Only the finish command is offered, so the dialog has a single acknowledge button.
		return new AbstractCommand[] { getFinishCommand() };
	}

	@Override
	protected boolean onFinish() {
		return true;
	}
}
