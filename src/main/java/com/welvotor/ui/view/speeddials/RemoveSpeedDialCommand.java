/*
 * Removes the speed dial shown in the detail form by setting its active flag to false and
 * committing, not by deleting it. It then refreshes the list matcher and selects the first row if
 * nothing is selected.
 */
package com.welvotor.ui.view.speeddials;

import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.form.AbstractAddRemoveMasterDetailForm;

public class RemoveSpeedDialCommand extends PhoenixCommand {
	private AbstractAddRemoveMasterDetailForm masterForm;
	
	public RemoveSpeedDialCommand(AbstractAddRemoveMasterDetailForm masterForm) {
		super("Button_Remove");

		this.masterForm = masterForm;
	}
	
	@Override
	protected void doExecuteCommand() {
		setValidatingCurrentView(false);
		masterForm.getDetailForm().getValueModel("active").setValue(false);
		
		masterForm.commit();
		
		// Update the list
        masterForm.getMatcher().updatedList();
        
        // Make sure something is selected
        int rows = masterForm.getMasterTable().getRowCount();
        // When the table is empty, no row is selected.
        if (masterForm.getMasterTable().getSelectedRow() == -1 && rows > 0)
        	masterForm.getMasterTable().getSelectionModel().setSelectionInterval(0, 0);

        setValidatingCurrentView(true);
	}
}
