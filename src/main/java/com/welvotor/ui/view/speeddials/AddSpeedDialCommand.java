/*
 * Adds a speed dial from a master/detail list, but only if the current view may close. It asks the
 * model helper for the next free entry and shows an error, with the list size as its argument,
 * when there is none. Otherwise it runs the add wizard in a 300x230 dialog. After a finish it
 * refreshes the list matcher and selects the new entry in the master table, scrolling it into
 * view.
 */
package com.welvotor.ui.view.speeddials;

import com.welvotor.model.SpeedDialEntry;
import com.welvotor.model.util.ModelHelper;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.dialog.GenericErrorDialog;
import com.welvotor.ui.form.AbstractAddRemoveMasterDetailForm;
import com.welvotor.ui.wizard.common.PhoenixWizardDialog;

import java.awt.Dimension;

import javax.swing.JTable;

public class AddSpeedDialCommand extends PhoenixCommand {
	private AbstractAddRemoveMasterDetailForm masterForm;
	
	public AddSpeedDialCommand(AbstractAddRemoveMasterDetailForm masterForm) {
		super("Button_Add");
		
		this.masterForm = masterForm;
	}
	
	@Override
	protected void doExecuteCommand() {
		if (canCloseCurrentView()) {
			// A null result means no speed dial slot is free, which leads to the full-list error.
			SpeedDialEntry speedDial = ModelHelper.findNextAvailableSpeedDial(getDb());
			if (speedDial == null) {
				new GenericErrorDialog("SpeedDial.fullList.error", masterForm.getMasterEventList().size()).showDialog();
			} else {
				AddSpeedDialWizard wizard = new AddSpeedDialWizard(getCommunicationManager(), speedDial);
				PhoenixWizardDialog dialog = new PhoenixWizardDialog(wizard);
				dialog.setPreferredSize(new Dimension(300, 230));
				dialog.showDialog();
				
				// Canceled?
				speedDial = wizard.getSelectedSpeedDial();
				// The wizard sets its selected entry to null on cancel, so null here means nothing
				// was added and the list is left as it was.
				if (speedDial == null)
					return;
				
				// Update list and select added speed dial
				masterForm.getMatcher().updatedList();
				
		        int index = masterForm.getMasterEventList().indexOf(speedDial);
		        
		        JTable masterTable = masterForm.getMasterTable();
		        masterTable.getSelectionModel().setSelectionInterval(index, index);
		        masterTable.scrollRectToVisible(masterTable.getCellRect(index, index, true));
			}
		}
	}
}
