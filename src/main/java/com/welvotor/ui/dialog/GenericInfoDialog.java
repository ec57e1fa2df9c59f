/*
 * Shows a formatted message with a single finish button that closes the dialog. A width switches
 * the message to an HTML label of that size. Layout constraints from setComponentConstraints apply
 * to the label if they are set before the content pane is built.
 */
package com.welvotor.ui.dialog;

import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.support.MiGLayoutBuilder;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.dialog.ApplicationDialog;

public class GenericInfoDialog extends ApplicationDialog {

	private String messageKey;
	private Object[] formatArgs;
	private String constraints = null;
	private Integer messageWidth = null;

	public GenericInfoDialog(String titleKey, String messageKey, Object... formatArgs) {
		setTitle(getMessage(titleKey));
		this.messageKey = messageKey;
		this.formatArgs = formatArgs;
	}
	
	/**
	 * The width is an Integer, so passing null gives the same plain label as the other
	 * constructor.
	 */
	public GenericInfoDialog(String titleKey, String messageKey, Integer messageWidth, Object... formatArgs) {
		setTitle(getMessage(titleKey));
		this.messageKey = messageKey;
		this.formatArgs = formatArgs;
		this.messageWidth = messageWidth;
	}

	public void setComponentConstraints(String constraints) {
		this.constraints = constraints;
	}
	
	protected JComponent createDialogContentPane() {
		MiGLayoutBuilder builder = new MiGLayoutBuilder();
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
		return new AbstractCommand[] { getFinishCommand() };
	}

	protected boolean onFinish() {
		// Returning true lets the single button close the dialog.
		return true;
	}

}
