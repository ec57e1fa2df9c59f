/*
 * Asks the user how to set the system proxy, offering automatic, manual and ignore buttons. The
 * automatic and manual commands receive this dialog, reach the owning CheckProxyCommand through
 * the command field, and each dispose the dialog themselves. onFinish returns false, so the
 * framework's finish path never closes it.
 */
package com.welvotor.ui.commands;

import com.welvotor.ui.support.MiGLayoutBuilder;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.dialog.ApplicationDialog;

class CheckProxyDialog extends ApplicationDialog {
	
	private ActionCommand autoSetProxyCommand = new AutoSetProxyCommand(this, "Button_Automatic_Save");
	private ActionCommand manualSetProxyCommand = new ManualSetProxyCommand(this, "Button_Manual");
	final CheckProxyCommand command;
	
	CheckProxyDialog(CheckProxyCommand command){
		super();
		this.command = command;
	}
	
	@Override
	protected String getCancelCommandId() {
		return "Button_Ignore";
	}
	
	protected JComponent createDialogContentPane() {
		setTitle(getMessage("PROXY_SET_TITLE"));
		MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 0, gap 10");
		builder.add(new JLabel(new ImageIcon(getClass().getResource("/images/icons/error.png"))), "top");
		builder.add(getComponentFactory().createLabel("PROXY_SET_TEXT"));
		return builder.getPanel();
	}
	
	@Override
	protected Object[] getCommandGroupMembers() {
	    // The ignore button is the standard cancel command, renamed through getCancelCommandId.
	    return new AbstractCommand[] { autoSetProxyCommand, manualSetProxyCommand, getCancelCommand() };
	}
	
	@Override
	protected boolean onFinish() {
		return false;
	}
}//end CheckProxyDialog
