/*
 * Adds a speed dial by reusing the first inactive entry in the master form's collection rather
 * than creating a new object. The slot is defaulted through a loader bean from the Spring
 * application context and edited in an add dialog. Afterwards the master list is refreshed and the
 * slot is selected in the table. When no inactive slot remains, an error dialog reports the list
 * size instead. Nothing happens unless the currently open form can be closed.
 */
package com.welvotor.phoenix.speeddials;

import com.welvotor.phoenix.commands.PhoenixCommand;
import com.welvotor.phoenix.common.ui.GenericErrorDialog;
import com.welvotor.phoenix.data.TSDataAccessException;

import java.util.Collection;

import org.springframework.richclient.application.Application;

public class AddSpeedDialCommand extends PhoenixCommand {

    private SpeedDialMasterForm masterForm;

    public AddSpeedDialCommand(SpeedDialMasterForm masterForm) {
        super("Button_Add");
        this.masterForm = masterForm;
    }

    @Override
    protected void doExecuteCommand() {
        if (canCloseCurrentForm()) {
            // The first entry whose active flag is false becomes the slot, so the collection's
            // iteration order decides which id a new speed dial gets.
            SpeedDial selectedSD = null;
            Collection<SpeedDial> speedDials = 
                (Collection<SpeedDial>)masterForm.getCollectionValueModel().getValue();
            for (SpeedDial speedDial : speedDials) {
                if (speedDial.isActive() == false) {
                    selectedSD = speedDial;
                    break;
                }
            }
            if (selectedSD != null) {
                //force defaulting of speed dial
                try {
                    // A defaulting failure is only logged, so the dialog still opens with whatever
                    // values the slot already held.
                    getLoader().defaultSpeedDial(selectedSD);
                }
                catch (TSDataAccessException e) {
                    logger.error("Failed to default extension", e);
                }
                
                new AddSpeedDialDialog(masterForm, selectedSD).showDialog();
                // The list is refreshed after the dialog closes and before the slot's index is
                // looked up.
                masterForm.getMatcher().updatedList();
                //need to find and select new speedDial in list
                int index = masterForm.getMasterEventList().indexOf(selectedSD);
                // An index of -1 means the slot is not in the master event list, and the current
                // selection is left as it is.
                if (index != -1) {
                    masterForm.getMasterTable().getSelectionModel().
                            setSelectionInterval(index, index);                    
                }
            }
            else {
                //display the unable to add more speed dials dialog
                new GenericErrorDialog(
                        "SpeedDial.fullList.error", masterForm.getMasterEventList().size()).showDialog();
            }
        }
    }

    /**
     * Looks up the loader by the bean name "speedDialLoader" on every call; the method is
     * protected, so a subclass can supply another loader.
     */
    protected SpeedDialLoader getLoader() {
        return (SpeedDialLoader)Application.instance().getApplicationContext().
                getBean("speedDialLoader");
    }
}
