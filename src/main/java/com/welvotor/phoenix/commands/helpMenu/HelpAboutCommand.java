/*
 * Shows an About dialog with an image and a text message that carries the version and build of the
 * package holding the dialog class. A new dialog is built on each run, and its only button closes
 * it.
 */
package com.welvotor.phoenix.commands.helpMenu;

import com.welvotor.phoenix.commands.CommandState;
import com.welvotor.phoenix.commands.PhoenixCommand;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.dialog.ApplicationDialog;

/**
 * This class is responsible for showing the Help About dialog.
 *
 */
public class HelpAboutCommand extends PhoenixCommand {
	@Override
	protected void doExecuteCommand() {
		new HelpAboutDialog().showDialog();
	}
	
	private class HelpAboutDialog extends ApplicationDialog {
		public HelpAboutDialog() {
			setTitle(getMessage("helpAboutCommand.label"));
		}

		@Override
		protected JComponent createDialogContentPane() {
			//Set version of Phoenix
			Package pkg = getClass().getPackage();
	        // Both values come from the package's manifest data and can be null when it has no
	        // such entries.
	        String version = pkg.getSpecificationVersion();
	        String build = pkg.getImplementationVersion();
			
			JPanel panel = getComponentFactory().createPanel(new MigLayout("w 500, h 500"));
			panel.add(new JLabel(new ImageIcon(getClass().getResource("/images/icons/CtrPointA.png"))));
			// The version fills the message's first argument and the build its second.
			panel.add(new JLabel(getMessage("ABOUT_TEXT", new Object[] {version, build})), "newline, gapy 50");
			return panel;
		}
	
		@Override
		protected String getCancelCommandId() {
			// The cancel command takes the OK button's id, so the dialog's single button reads as
			// OK but closes the dialog.
			return "Button_OK";
		}
		
		@Override
		protected Object[] getCommandGroupMembers() {
			// Only the cancel command is in the button group, so no finish button is shown.
			return new AbstractCommand[] {getCancelCommand()};
		}
		
		@Override 
		protected boolean onFinish() {
			return false;
		}
	}

	@Override
	public boolean isEnabled(CommandState newState) {
		// Enabled in every command state.
		return true;
	}
}
