/*
 * Runs the add-voicemail flow from the master form's Add button. It takes the next free general
 * voicemail from the database, opens a two-page wizard over it, and then selects the new entry in
 * the master table. The wizard dialog is customised so that only the buttons for the current page
 * are visible. The wizard's selected voicemail passes the result from the dialog back to the
 * command: if it is null once the dialog closes, nothing was added.
 */
package com.welvotor.ui.view.generalVMs;

import com.welvotor.model.GeneralVM;
import com.welvotor.model.util.ModelHelper;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.dialog.GenericErrorDialog;
import com.welvotor.ui.form.PhoenixAddRemoveMasterForm;
import com.welvotor.ui.wizard.common.PhoenixWizardDialog;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import java.awt.Dimension;

import javax.swing.JTable;

import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.wizard.WizardPage;

public class AddGeneralVoicemailCommand extends PhoenixCommand {

	private PhoenixAddRemoveMasterForm masterForm;

	public AddGeneralVoicemailCommand(PhoenixAddRemoveMasterForm masterForm) {
		super("Button_Add");
		this.masterForm = masterForm;
	}

	@Override
	protected void doExecuteCommand() {
		// The whole flow is skipped when the current view cannot be closed.
		if (canCloseCurrentView()) {
			// create voicemail here
			GeneralVM voicemail = ModelHelper.findNextAvailableGeneralVM(super.getDb());

			// we check if result is not null in case the nextAvailableVM function fails
			if (voicemail == null) {
				// No free voicemail was found; the error message gets the current number of
				// voicemails in the master list as its argument.
				AWTEventThreadHelper.showDialog(new GenericErrorDialog("voicemail.fullList.error", masterForm.getMasterEventList().size()));
				return;
			} else {
				final AddGeneralVoicemailWizard wizard = new AddGeneralVoicemailWizard(super.getCommunicationManager(), voicemail);
				final ActionCommand selectAllCommand = wizard.getSelectAllCommand();
				final ActionCommand deselectAllCommand = wizard.getDeselectAllCommand();

				PhoenixWizardDialog d = new PhoenixWizardDialog(wizard) {

					@Override
					protected void updateButtons() {
						super.updateButtons();

						WizardPage page = getCurrentPage();
						// Back is hidden on every page, so the user can only move forward from the
						// info page.
						getBackCommand().setVisible(false);

						// Info page: Next is shown and is the default button. Extensions page:
						// Finish and the select/deselect-all buttons are shown, and Finish is the
						// default.
						if (page instanceof AddGeneralVoicemailInfoWizardPage) {
							getNextCommand().setVisible(true);
							getFinishCommand().setVisible(false);
							selectAllCommand.setVisible(false);
							deselectAllCommand.setVisible(false);
							registerDefaultCommand(getNextCommand());
						} else if (page instanceof AddGeneralVoicemailExtsWizardPage) {
							getNextCommand().setVisible(false);
							getFinishCommand().setVisible(true);
							selectAllCommand.setVisible(true);
							deselectAllCommand.setVisible(true);
							registerDefaultCommand(getFinishCommand());
						}
					}

					@Override
					protected Object[] getCommandGroupMembers() {
						// Finish starts hidden because the info page comes first; updateButtons
						// reveals it on the extensions page.
						getFinishCommand().setVisible(false);
						// The array order sets the order of the dialog's buttons.
						return new AbstractCommand[] { selectAllCommand, deselectAllCommand, getNextCommand(), getFinishCommand(), getCancelCommand() };
					}
				};
				d.setPreferredSize(new Dimension(300, 230));
				d.showDialog();
				voicemail = wizard.getSelectedVoicemail();
				// The wizard's onCancel nulls its selected voicemail, so a cancelled wizard ends
				// the command here with no change to the table.
				if (voicemail == null) {
					return;
				}

				// The matcher is refreshed first so that the committed voicemail is in the master
				// event list before its index is looked up.
				masterForm.getMatcher().updatedList();
				int index = masterForm.getMasterEventList().indexOf(voicemail);
				JTable masterTable = masterForm.getMasterTable();
				masterTable.getSelectionModel().setSelectionInterval(index, index);
				masterTable.scrollRectToVisible(masterTable.getCellRect(index, index, true));
			}
		}
	}
}
