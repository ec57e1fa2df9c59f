/*
 * Menu command, enabled only in the SYSTEM state, that reads the host part of the connection info
 * and the box's HTTP port. It then shows a dialog with two links, each opening an HTMLWindowDialog
 * at a URL built from a message template with the host and port as arguments. If anything fails
 * while reading these values or building the dialog, the error is logged and no dialog appears.
 */
package com.welvotor.phoenix.commands.troubleshootingMenu;

import com.welvotor.phoenix.commands.CommandState;
import com.welvotor.phoenix.commands.PhoenixCommand;
import com.welvotor.phoenix.common.forms.FormHelper;
import com.welvotor.phoenix.common.ui.HTMLWindowDialog;
import com.welvotor.phoenix.common.ui.JHyperlink;
import com.welvotor.phoenix.data.impl.DataEntry;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.dialog.ApplicationDialog;

/**
 * Troubleshooting->Enable logging menu command.
 * 
 */
public class EnableLoggingCommand extends PhoenixCommand {
	private static Log logger = LogFactory.getLog(EnableLoggingCommand.class);

	
	@Override
	protected void doExecuteCommand() {
		try {
			// Keeps the text before the first colon: "box:5000" gives "box", and a string with no
			// colon is kept whole.
			String ipAddress = getDataManager().getConnectionInfo().split(":")[0];
			
			DataEntry infoEntry = new DataEntry("/db/System/httpPort");
			infoEntry.setDirectToBox(true);
			// The get fills infoEntry, whose value is read below as the port.
			getDataManager().get(infoEntry);

			EnableLoggingDialog dialog = new EnableLoggingDialog(ipAddress, infoEntry.getValue());
			dialog.showDialog();
		}
		catch (Exception e) {
			// This catch covers every step above, including building the dialog, so any failure
			// only logs the error.
			logger.error("Failed to load system http ip and port", e);
		}

	}

	@Override
	public boolean isEnabled(CommandState newState) {
		// Unlisted states fall through to false.
		switch (newState) {
			case INITIAL:
				return false;
			case FILE:
				return false;
			case SYSTEM:
				return true;
		}
		return false;
	}

	private class EnableLoggingDialog extends ApplicationDialog {
		private ActionListener sipAction;
		private ActionListener cpAction;
		
		public EnableLoggingDialog(String ipAddress, String port) {
			
			setTitle(getMessage("EnableLoggingCommand.title"));
			// Both URLs get the same arguments, host first and port second.
			Object[] urlArgs = new Object[]{ipAddress, port};
			// The HTML dialogs are created when this dialog is built, not on each click, so every
			// click reopens the same instance.
			sipAction = new HtmlDialogActionListner(getMessage("EnableLoggingCommand.SipTrace.url", urlArgs));
			cpAction = new HtmlDialogActionListner(getMessage("EnableLoggingCommand.CPLogging.url", urlArgs));
		}
		
		@Override
		protected JComponent createDialogContentPane() {
			JPanel panel = getComponentFactory().createPanel(new MigLayout("gapy 10, w 150"));
			panel.add(new JHyperlink(getMessage("EnableLoggingCommand.SipTrace.label"), sipAction), "wrap");
			panel.add(new JHyperlink(getMessage("EnableLoggingCommand.CPLogging.label"), cpAction), "wrap");
			FormHelper.addHelpBorder(panel, getTitle(), "Help_TRBLshoot_EnableLogging");
			return panel;
		}

		@Override
		protected boolean onFinish() {
			return true;
		}
		
		@Override
		protected Object[] getCommandGroupMembers() {
			// Only the cancel command is placed in the button bar, so no finish button appears.
			return new AbstractCommand[] { getCancelCommand() };
		}
		
		@Override
		protected String getCancelCommandId() {
			return "Button_Close";
		}
	}
	
	private class HtmlDialogActionListner implements ActionListener{

		/**
		 * Built once per listener and shown again on each click.
		 */
		private HTMLWindowDialog dialog;
		public HtmlDialogActionListner(String url) {
			dialog = new HTMLWindowDialog(url);
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			dialog.showDialog();
		}
		
	}
}
