/*
 * Handles Remove for general voicemails by disabling rather than deleting: it sets the selected
 * voicemail's active flag to false and shows a warning dialog bound to that flag. After the dialog
 * commits, it may queue the mailbox for a reset and then reselects a row in the refreshed master
 * table.
 */
package com.welvotor.ui.view.generalVMs;

import com.welvotor.data.impl.ResetMailboxPostCommitExecutor;
import com.welvotor.model.Voicemail;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.dialog.DisableWarningDialog;
import com.welvotor.ui.form.PhoenixAddRemoveMasterForm;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import javax.swing.SwingUtilities;

import org.springframework.binding.value.ValueModel;
import org.springframework.context.ApplicationContext;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.dialog.ApplicationDialog;

public class RemoveGeneralVoicemailCommand extends PhoenixCommand {

	private final PhoenixAddRemoveMasterForm masterForm;

	public RemoveGeneralVoicemailCommand(final PhoenixAddRemoveMasterForm masterForm) {
		super("Button_Remove");
		this.masterForm = masterForm;
	}

	@Override
	protected void doExecuteCommand() {
		// Validation of the current view is paused while the flag is changed and the dialog is
		// open, and is turned back on afterwards.
		setValidatingCurrentView(false);
		
		ValueModel valueModel = masterForm.getDetailForm().getValueModel("active");
		valueModel.setValue(Boolean.FALSE);
		ApplicationDialog dialog = new RemoveWarningDialog("DISABLE_MAILBOX_TITLE", "VM_DISABLE_PANEL_TEXT", "VM_DISABLE_PANEL_TEXT2", valueModel);
		AWTEventThreadHelper.showDialog(dialog);
		setValidatingCurrentView(true);
	}

	private class RemoveWarningDialog extends DisableWarningDialog {

		public RemoveWarningDialog(String title, String info1, String info2, ValueModel valueModel) {
			super(title, info1, info2, valueModel);
		}

		@Override
		protected void postCommit() {
			Voicemail vm = (Voicemail) masterForm.getDetailForm().getFormObject();
			// A mailbox reset is only queued when the communication manager reports a system
			// connection.
			if (getCommunicationManager().isSystem()) {
				getResetExecutor().addMailboxToReset(vm);
			}

			// The table refresh is deferred onto the Swing event thread, and the finally block
			// restores validation even if the refresh throws.
			SwingUtilities.invokeLater(new Runnable() {

				public void run() {
					try {
						setValidatingCurrentView(false);

						masterForm.getMatcher().updatedList();
						int rows = masterForm.getMasterTable().getRowCount();
						// If the refresh left no row selected and rows remain, the first row is
						// selected and scrolled into view.
						if (masterForm.getMasterTable().getSelectedRow() == -1 && rows > 0) {
							masterForm.getMasterTable().getSelectionModel().setSelectionInterval(0, 0);
							masterForm.getMasterTable().scrollRectToVisible(masterForm.getMasterTable().getCellRect(0, 0, true));
						}
					} finally {
						setValidatingCurrentView(true);
					}
				}
			});
		}
	}

	private ResetMailboxPostCommitExecutor getResetExecutor() {
		logger.warn("ResetMailboxPostCommitExecutor not set retrieve from app context");
		Application app = Application.instance();
		ApplicationContext ctx = app.getApplicationContext();
		// Looked up by bean name from the Spring application context on every call.
		return (ResetMailboxPostCommitExecutor) ctx.getBean("resetMailboxPostCommitExecutor");
	}
}
