/*
 * Shows the PIN master setup dialog inside a data-manager transaction: the transaction starts as
 * the dialog is about to show, is committed on Done and reverted on Cancel. The dialog's form
 * model wraps the configuration database object and hosts a PermissionsMasterForm. Its button bar
 * holds only the finish and cancel commands, under the Button_Done and Button_Cancel ids.
 */
package com.welvotor.ui.view.classOfService;

import com.welvotor.data.TSDataAccessException;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.dialog.LoadingDialog;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import javax.swing.JOptionPane;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

/**
 * 
 * Command to show and edit the master setups of the PIN's. 
 * 
 */
public class EditPermissionCodeCommand extends PhoenixCommand {

	public EditPermissionCodeCommand(String id) {
		super(id);
	}

	@Override
	protected void doExecuteCommand() {
		AWTEventThreadHelper.showDialogLater(new LoadingDialog(
				"PermissionsMasterForm.title", 615, 300) {

			@Override
			protected boolean onFinish() {
				try {
					// A failed commit is logged and shown to the user, and the dialog stays open.
					getDataManager().commitTransaction();
				} catch (TSDataAccessException e) {
					EditPermissionCodeCommand.logger.error("Could not save PINs setup", e);
					JOptionPane.showMessageDialog(null, "Could not save PINs setup",
							null, JOptionPane.ERROR_MESSAGE);
					return false;
				}
				// The superclass finish runs only after the commit succeeded, so a failed commit
				// never reaches it.
				return super.onFinish();
			}

			@Override
			protected void onAboutToShow() {
				// The transaction starts before the superclass prepares the dialog, so everything
				// edited while it is open belongs to this transaction.
				getDataManager().startTransaction();
				super.onAboutToShow();
			}

			@Override
			protected void onCancel() {
				try {
					// A failed revert is only logged; the superclass cancel still runs, so the
					// dialog closes either way.
					getDataManager().revertTransaction();
				} catch (TSDataAccessException e) {
					EditPermissionCodeCommand.logger.error("Could not cancel PINs setup", e);
				}
				super.onCancel();
			}

			@Override
			protected ValidatingFormModel createFormModel() {
				ValidatingFormModel formModel = FormModelHelper
						.createFormModel(getDb(),
								"PermissionsMasterForm");

				return formModel;
			}

			@Override
			protected Form createForm() {
				return new PermissionsMasterForm(getFormModel());
			}

			// Replaces the default button set with just the finish and cancel commands.
			@Override
			protected Object[] getCommandGroupMembers() {
				return new AbstractCommand[] { getFinishCommand(),
						getCancelCommand() };
			}

			@Override
			protected String getCancelCommandId() {
				return "Button_Cancel";
			}

			@Override
			public String getFinishCommandId() {
				return "Button_Done";
			}
		});

	}

}
