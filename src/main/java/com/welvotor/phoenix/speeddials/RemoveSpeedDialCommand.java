/*
 * Removes a speed dial by marking the detail form's current entry inactive and committing, not by
 * deleting it, which leaves the slot for the add command to reuse. Form validation is switched off
 * around the commit and switched back on at the end. Property change events enable the command
 * only while the master table has rows.
 */
package com.welvotor.phoenix.speeddials;

import com.welvotor.phoenix.commands.PhoenixCommand;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class RemoveSpeedDialCommand extends PhoenixCommand implements PropertyChangeListener {

    private SpeedDialMasterForm masterForm;

    public RemoveSpeedDialCommand(SpeedDialMasterForm masterForm) {
        super("Button_Remove");
        this.masterForm = masterForm;
        setEnabled(false);
    }
    
    @Override
    protected void doExecuteCommand() {
        setCurrentFormValidating(false);
        masterForm.getDetailForm().getValueModel("active").setValue(false);
        masterForm.commit();
        masterForm.getMatcher().updatedList();
        int rows = masterForm.getMasterTable().getRowCount();
        // If the refresh leaves no row selected, the first row is selected so the detail form
        // keeps showing an entry. An empty table is left with no selection.
        if ((masterForm.getMasterTable().getSelectedRow() == -1) && (rows > 0)) {
            masterForm.getMasterTable().getSelectionModel().
                    setSelectionInterval(0, 0);
        }
        setCurrentFormValidating(true);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        setEnabled(masterForm.getMasterTable().getRowCount() > 0);
    }

}
