/*
 * Removes the selected extension by switching the detail form's "enabled" value off rather than
 * deleting the object. postDisabled then queues the extension's voicemail mailbox for reset when
 * the system flag is set, refreshes the master list through the matcher, and reselects the first
 * row if nothing is selected. The command's own enabled state follows the master table's row count
 * through propertyChange.
 */
package com.welvotor.phoenix.lext;

import com.welvotor.phoenix.commands.PhoenixCommand;
import com.welvotor.phoenix.common.ui.DisableConfimationListener;
import com.welvotor.phoenix.data.impl.ResetMailboxPostCommitExecutor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

import org.springframework.context.ApplicationContext;
import org.springframework.richclient.application.Application;

public class RemoveExtensionCommand extends PhoenixCommand
                                    implements PropertyChangeListener, DisableConfimationListener
{
    
    private ExtensionMasterForm masterForm;
    
    
    
    public RemoveExtensionCommand(ExtensionMasterForm masterForm)
    {
        super("Button_Remove");
        this.masterForm = masterForm;
        // Starts disabled until a property change reports that the master table has rows.
        setEnabled(false);
    }
    
    
    protected void doExecuteCommand()
    {
        // Form validation is switched off only around the write to "enabled" and switched back on
        // straight after.
        setCurrentFormValidating(false);
        masterForm.getDetailForm().getValueModel("enabled").setValue(false);
        setCurrentFormValidating(true);
    }

    @Override
    public void postDisabled() 
    {
        Extension ext = (Extension)masterForm.getDetailForm().getFormObject();
        // The mailbox is queued for reset only when the communication manager reports isSystem();
        // otherwise the voicemail is left as it is.
        if (getCommunicationManager().isSystem())
            getResetExecutor().addMailboxToReset(ext.getVoicemail());
        masterForm.getMatcher().updatedList();
        // Deferred to a later turn of the Swing event queue, after the current event's work
        // including updatedList; if rows exist and none is selected, row 0 becomes selected.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                int rows = masterForm.getMasterTable().getRowCount();
                if (masterForm.getMasterTable().getSelectedRow() == -1 && rows > 0)
                    masterForm.getMasterTable().getSelectionModel().setSelectionInterval(0, 0);
            }});
    }

    private ResetMailboxPostCommitExecutor getResetExecutor()
    {
        // Every call logs this warning and looks the executor up by bean name in the application
        // context; nothing is cached between calls.
        logger.warn("ResetMailboxPostCommitExecutor not set attempting to retrieve from app context");
        Application app = Application.instance();
        ApplicationContext ctx = app.getApplicationContext();
        return (ResetMailboxPostCommitExecutor)ctx.getBean("resetMailboxPostCommitExecutor");
    }


    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        setEnabled(masterForm.getMasterTable().getRowCount() > 0);
    }

}
