/*
 * Removes a local extension by setting its "active" property false on the master form's detail
 * form, then showing a warning dialog bound to that same value model. Before commit the dialog
 * resets the extension; after commit it queues the extension's voicemail mailbox for reset when
 * the communication manager reports system, and on the event thread refreshes the master list,
 * selecting and scrolling to the first row when nothing is selected. Validation of the current
 * view is switched off around these steps and switched back on afterwards.
 */
package com.welvotor.ui.view.localExts.command;

import com.welvotor.data.impl.ResetMailboxPostCommitExecutor;
import com.welvotor.model.LocalExt;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.dialog.DisableWarningDialog;
import com.welvotor.ui.view.localExts.LocalExtensionMasterForm;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import javax.swing.SwingUtilities;

import org.springframework.binding.value.ValueModel;
import org.springframework.context.ApplicationContext;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.dialog.ApplicationDialog;

public class RemoveLocalExtensionCommand extends PhoenixCommand {
	private final LocalExtensionMasterForm masterForm;

	/**
	 * @param masterForm
	 */
	public RemoveLocalExtensionCommand(LocalExtensionMasterForm masterForm) {
		super("Button_Remove");
		this.masterForm = masterForm;
	}

	@Override
	protected void doExecuteCommand() {
		// Validation is off while "active" is flipped and the dialog is shown, and is switched
		// back on once showDialog returns.
		setValidatingCurrentView(false);
		ValueModel valueModel = this.masterForm.getDetailForm().getValueModel("active");
		// The value is set false before the dialog opens, and the dialog gets the same value
		// model.
		valueModel.setValue(Boolean.FALSE);
		ApplicationDialog dialog = new RemoveWarningDialog("DISABLE_LOCAL_EXTENSION_TITLE", "EXT_DISABLE_PANEL_TEXT",
				"EXT_DISABLE_PANEL_TEXT2", valueModel);
		AWTEventThreadHelper.showDialog(dialog);
		setValidatingCurrentView(true);
	}

	private class RemoveWarningDialog extends DisableWarningDialog {
		public RemoveWarningDialog(String title, String info1, String info2, ValueModel disableValueModel) {
			super(title, info1, info2, disableValueModel);
		}

		@Override
		protected void preCommit() {
			// Clears the detail form's extension object before the commit writes it.
			LocalExt ext = (LocalExt) masterForm.getDetailForm().getFormObject();
			ext.resetExtension();
		}
		
		@Override
		protected void postCommit() {
			LocalExt ext = (LocalExt) masterForm.getDetailForm().getFormObject();
			// The mailbox is queued for reset only when the communication manager reports system.
			if(RemoveLocalExtensionCommand.this.getCommunicationManager().isSystem()) {
				RemoveLocalExtensionCommand.this.getResetExecutor().addMailboxToReset(ext.getVoicemail());
			}
			// The list refresh is deferred to the event thread so it runs after the commit
			// finishes.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					try {
						RemoveLocalExtensionCommand.this.setValidatingCurrentView(false);
						// The list is refreshed through the matcher before the row count is read,
						// so the count reflects the update.
						masterForm.getMatcher().updatedList();
						int rows = masterForm.getMasterTable().getRowCount();
						// With nothing selected and at least one row, row 0 is selected and
						// scrolled into view; an empty table keeps no selection.
						if (masterForm.getMasterTable().getSelectedRow() == -1 && rows > 0) {
							masterForm.getMasterTable().getSelectionModel().setSelectionInterval(0, 0);
							masterForm.getMasterTable().scrollRectToVisible(
									masterForm.getMasterTable().getCellRect(0, 0, true));
						}
					} finally {
						// In a finally block so validation comes back on even if the refresh
						// throws.
						RemoveLocalExtensionCommand.this.setValidatingCurrentView(true);
					}
				}
			});
		}
		
	}
	
	/**
	 * Looks the executor up by bean name from the application context on every call, logging a
	 * warning each time.
	 */
	private ResetMailboxPostCommitExecutor getResetExecutor() {
		logger.warn("ResetMailboxPostCommitExecutor not set retrieve from app context");
		Application app = Application.instance();
		ApplicationContext ctx = app.getApplicationContext();
		return (ResetMailboxPostCommitExecutor) ctx.getBean("resetMailboxPostCommitExecutor");
	}
}
