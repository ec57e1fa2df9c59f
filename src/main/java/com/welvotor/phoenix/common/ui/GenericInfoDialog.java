/*
 * Information dialog with a single finish button that shows one localized, formatted message and
 * closes when the button is pressed, since onFinish returns true. With a message width the text
 * goes into an HTML label of that width from FormHelper; otherwise a plain JLabel shows it.
 */
package com.welvotor.phoenix.common.ui;

import com.welvotor.phoenix.common.forms.FormHelper;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.dialog.ApplicationDialog;

public class GenericInfoDialog extends ApplicationDialog {

	private String messageKey;
	private Object[] formatArgs;
	private String constraints = null;
	private Integer messageWidth = null;
	
	public GenericInfoDialog(String titleKey, String messageKey, Object ... formatArgs) {
		setTitle(getMessage(titleKey));
		this.messageKey = messageKey;
		this.formatArgs = formatArgs;
	}

	public GenericInfoDialog(String titleKey, String messageKey, Integer messageWidth, Object ... formatArgs) {
		setTitle(getMessage(titleKey));
		this.messageKey = messageKey;
		this.formatArgs = formatArgs;
		this.messageWidth = messageWidth;
	}
	
	/**
	 * Read once, when createDialogContentPane builds the label, so it must be set before then to
	 * apply.
	 */
	public void setComponentConstraints(String constraints) {
		this.constraints = constraints; 
	}
	
	@Override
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
		// Only the finish command is listed, so the dialog offers no cancel button.
		return new AbstractCommand[] { 
				getFinishCommand() 
		};
	}

	@Override
	protected boolean onFinish() {
		return true;
	}

}
