/*
 * Shows a small dialog offering two choices: open a configuration file or start a new template.
 * Each choice runs the application command registered under that id, and picking either also
 * closes the dialog.
 */
package com.welvotor.phoenix.commands;

import com.welvotor.phoenix.common.forms.FormHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.dialog.ApplicationDialog;

public class FileDiscoveryCommand extends ImageCommand {

	@Override
	protected void doExecuteCommand() {
		ChoiceDialog dlg = new ChoiceDialog();
		dlg.showDialog();
	}
	
	private class ChoiceDialog extends ApplicationDialog implements ActionListener {
		
		public ChoiceDialog() {
			setTitle(getMessage("FileDiscoveryCommand.title"));
			setResizable(false);
		}
		
		/**
		 * Only a cancel button is shown. onFinish returns false, so the dialog closes only through
		 * cancel.
		 */
		@Override
		protected Object[] getCommandGroupMembers() {
			return new AbstractCommand[] { getCancelCommand() };
		}		
		
		@Override
		protected boolean onFinish() {
			return false;
		}
		
		@Override
		protected JComponent createDialogContentPane() {
			
			JPanel panel = getComponentFactory().createPanel(new MigLayout());
			
			panel.add(FormHelper.createHTMLLabel(getMessage("OpenFileOrTemplate"), 300), "gapbottom u, wrap");
			
			// A command must be registered under this id, or the cast result is null and
			// createButton fails.
			AbstractCommand openCommand = (AbstractCommand) getApplicationWindow().getCommandManager().getCommand("openConfigFileCommand");
			AbstractButton openBtn = openCommand.createButton();
			openBtn.setText(getMessage("FileDiscoveryCommand.openFile.label"));
			// This dialog also listens on each button, so a click runs the command and calls
			// onCancel to close the dialog.
			openBtn.addActionListener(this);
			panel.add(openBtn, "alignx center, wrap, w button, sgx 1");
			
			AbstractCommand templateCommand = (AbstractCommand) getApplicationWindow().getCommandManager().getCommand("newTemplateCommand");
			AbstractButton templateBtn = templateCommand.createButton();
			templateBtn.setText(getMessage("FileDiscoveryCommand.newTemplate.label"));
			templateBtn.addActionListener(this);
			panel.add(templateBtn, "alignx center, w button, sgx 1");

			return panel;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			onCancel();
		}
	}
}
