/*
 * Adds a voicemail broadcast list from the master form. It asks for the next free list in the
 * configuration, or shows a full-list error if there is none. It opens the broadcast wizard on
 * that list in a dialog whose buttons change with the current page. It then refreshes the master
 * table and selects the new row. The result is read only after showDialog returns, and a null list
 * means the user cancelled.
 */
package com.welvotor.ui.view.voicemailBroadcasts;

import com.welvotor.model.VoicemailDistributionList;
import com.welvotor.model.util.ModelHelper;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.dialog.GenericErrorDialog;
import com.welvotor.ui.form.AbstractAddRemoveMasterDetailForm;
import com.welvotor.ui.wizard.common.PhoenixWizardDialog;

import java.awt.Dimension;

import javax.swing.JTable;

import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.wizard.WizardPage;

public class AddVoicemailBroadcastCommand extends PhoenixCommand {

	private AbstractAddRemoveMasterDetailForm masterForm;

	public AddVoicemailBroadcastCommand(AbstractAddRemoveMasterDetailForm masterForm) {
		super("Button_Add");
		this.masterForm = masterForm;
	}

	@Override
	protected void doExecuteCommand() {

		// Nothing happens unless the current view agrees to close.
		if (canCloseCurrentView()) {

			VoicemailDistributionList distro = ModelHelper.findNextAvailableVoicemailDistributionList(getDb());

			if (distro == null) {
				// The error message is given the current number of lists in the master list.
				new GenericErrorDialog("VoicemailBroadcast.fullList.error", masterForm.getMasterEventList().size()).showDialog();
			} else {

				AdVoicemailBroadcastWizard wizard = new AdVoicemailBroadcastWizard(getCommunicationManager(), distro);

				final ActionCommand selectAllCommand = wizard.getSelectAllCommand();
				final ActionCommand deselectAllCommand = wizard.getDeselectAllCommand();
				// The anonymous dialog puts the wizard's Select All and Deselect All commands into
				// its button bar and shows them only on the subscribers page.
				PhoenixWizardDialog dialog = new PhoenixWizardDialog(wizard) {

					@Override
					protected void updateButtons() {
						super.updateButtons();

						WizardPage page = getCurrentPage();

						// Back is always hidden, so once the user leaves the info page they cannot
						// return to it.
						getBackCommand().setVisible(false);

						if (page instanceof AddVoicemailBroadcastInfoWizardPage) {
							getNextCommand().setVisible(true);
							getFinishCommand().setVisible(false);
							selectAllCommand.setVisible(false);
							deselectAllCommand.setVisible(false);
							// Registering the visible command as the default lets Enter go to Next
							// on the info page and to Finish on the subscribers page.
							registerDefaultCommand(getNextCommand());
						} else if (page instanceof AddVoicemailBroadcastVMsWizardPage) {
							getNextCommand().setVisible(false);
							getFinishCommand().setVisible(true);
							selectAllCommand.setVisible(true);
							deselectAllCommand.setVisible(true);
							registerDefaultCommand(getFinishCommand());
						}
					}

					@Override
					protected Object[] getCommandGroupMembers() {
						// Finish starts hidden so that only Next is shown before updateButtons has
						// run for the first page.
						getFinishCommand().setVisible(false);
						return new AbstractCommand[] { selectAllCommand, deselectAllCommand, getNextCommand(), getFinishCommand(), getCancelCommand() };

					}

				};

				dialog.setPreferredSize(new Dimension(300, 230));
				dialog.showDialog();

				// On finish this is the same list object that was handed to the wizard; on cancel
				// the wizard has set it to null.
				distro = wizard.getSelectedVoicemailDistributionList();
				if (distro == null) {
					return;
				}

				// The matcher is refreshed first so the new active list is in the master event
				// list before indexOf looks it up.
				masterForm.getMatcher().updatedList();
				int index = masterForm.getMasterEventList().indexOf(distro);
				JTable masterTable = masterForm.getMasterTable();
				masterTable.getSelectionModel().setSelectionInterval(index, index);
				masterTable.scrollRectToVisible(masterTable.getCellRect(index, index, true));
			}
		}

	}

}
