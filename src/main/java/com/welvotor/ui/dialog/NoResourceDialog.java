/*
 * Shows a message that a resource is unavailable, built from a general label plus a label whose
 * message key is derived from the resource's string form, with a single Close button that always
 * finishes.
 */
package com.welvotor.ui.dialog;

import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.support.MiGLayoutBuilder;

import java.text.MessageFormat;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.dialog.ApplicationDialog;

public class NoResourceDialog extends ApplicationDialog {

	/**
	 * The resource text fills {0}: a resource whose toString is "x" gives key
	 * "callhandling.noresource.x.label".
	 */
	private static final MessageFormat RESOURCE_KEY = new MessageFormat("callhandling.noresource.{0}.label");

	private final Object resource;

	public NoResourceDialog(Object resource) {
		setTitle(getMessage("callhandling.noresource.title"));
		this.resource = resource;
	}

	@Override
	protected JComponent createDialogContentPane() {

		MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 10");
		JLabel label;

		label = FormHelper.createHTMLLabel(getMessage("callhandling.noresource.label"), 300);
		builder.add(label);

		builder.row();

		// The resource must be non-null here because its toString supplies the key.
		label = FormHelper.createHTMLLabel(getMessage(RESOURCE_KEY.format(new Object[] { resource.toString() })), 300);
		builder.add(label);

		return builder.getPanel();
	}

	@Override
	protected Object[] getCommandGroupMembers() {

		ActionCommand finishCommand = getFinishCommand();
		// Relabels the finish command as the dialog's close button; it is the only command
		// offered.
		finishCommand.setLabel(getMessage("Button_Close"));

		return new AbstractCommand[] { getFinishCommand() };
	}

	@Override
	protected boolean onFinish() {
		return true;
	}

}
