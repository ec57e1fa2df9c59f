/*
 * Displays a modal notice that a resource is unavailable: a general message sits above a
 * resource-specific message, with a single Close button beneath. The panel built in
 * createDialogContentPane is kept so onAboutToShow can focus it, and the finish command does
 * nothing but close.
 */
package com.welvotor.phoenix.common.forms.callcascade;

import com.welvotor.phoenix.common.support.MiGLayoutBuilder;

import java.text.MessageFormat;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.dialog.ApplicationDialog;

public class NoResourceDialog extends ApplicationDialog {

	/**
	 * Builds the message key from the resource text; a resource whose toString is "fax" yields
	 * "callhandling.noresource.fax.label".
	 */
	private  static final MessageFormat RESOURCE_KEY = new MessageFormat("callhandling.noresource.{0}.label");
	private final Object resource;
	private JPanel panel;
		
	public NoResourceDialog(Object resource) {
		super();
		
		this.setTitle(this.getMessage("callhandling.noresource.title")); //$NON-NLS-1$
		this.setModal(true);
		// Must not be null, because createDialogContentPane calls toString on it.
		this.resource=resource;
	}

	@Override
	protected JComponent createDialogContentPane() {
		MiGLayoutBuilder layoutBuilder = new MiGLayoutBuilder("insets 10 10 10 10, wrap 1");
		
		layoutBuilder.add(new JLabel(getMessage("callhandling.noresource.label"), SwingConstants.CENTER), "w 300lp");
		layoutBuilder.add(new JLabel(getMessage(RESOURCE_KEY.format(new Object[]{resource.toString()})), SwingConstants.CENTER), "w 300lp");

		panel = layoutBuilder.getPanel();
		panel.revalidate();

		return panel;
	}

	@Override
	protected Object[] getCommandGroupMembers() {
		ActionCommand cmd = this.getFinishCommand();
		// The finish command is relabelled with the "Button_Close" message and is the only button
		// returned.
		cmd.setLabel(this.getMessage("Button_Close"));
		return new AbstractCommand[] {getFinishCommand()};
	}

	@Override
	protected boolean onFinish() {
		// There is nothing to save, so finishing always succeeds.
		return true;
	}
	
    @Override
    protected void onAboutToShow() {
    	// Relies on createDialogContentPane having stored panel before the dialog is shown.
    	panel.requestFocus();
    }
    
}
