/*
 * Removes a remote extension by setting its detail form's enabled property to false, with form
 * validation turned off during the change, rather than deleting anything. The command starts
 * disabled, and once registered on the editing index it becomes enabled whenever the master table
 * has rows. After a removal, postDisabled queues the extension's voicemail for reset when
 * connected to the system, refreshes the table matcher and reselects the first row if nothing is
 * selected.
 */
package com.welvotor.phoenix.rext;

import com.welvotor.phoenix.commands.PhoenixCommand;
import com.welvotor.phoenix.common.ui.DisableConfimationListener;
import com.welvotor.phoenix.data.impl.ResetMailboxPostCommitExecutor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

import org.springframework.context.ApplicationContext;
import org.springframework.richclient.application.Application;

public class RemoveRemoteExtensionCommand extends PhoenixCommand implements PropertyChangeListener, DisableConfimationListener {
	
	private RemoteExtensionMasterForm masterForm;
	
	public RemoveRemoteExtensionCommand(RemoteExtensionMasterForm masterForm){
		super("Button_Remove");
		this.masterForm = masterForm;
		setEnabled(false);
	}
	
	@Override
	protected void doExecuteCommand() {
		setCurrentFormValidating(false);
		masterForm.getDetailForm().getValueModel("enabled").setValue(false);
		setCurrentFormValidating(true);
		
	}

	@Override
	public void postDisabled() {
		RemoteExtension obj = (RemoteExtension)masterForm.getDetailForm().getFormObject();
		if (getCommunicationManager().isSystem()) {
			getResetExecutor().addMailboxToReset(obj.getVoicemail());
		}
		masterForm.getMatcher().updatedList();
		
		// Deferred to a later event-queue turn, after the matcher update above has been handled,
		// before the selection is checked.
		SwingUtilities.invokeLater(new Runnable(){

			@Override
			public void run() {
				int rows = masterForm.getMasterTable().getRowCount();
				if( masterForm.getMasterTable().getSelectedRow() == -1 && rows > 0) {
					masterForm.getMasterTable().getSelectionModel().setSelectionInterval(0,0);
				}
			}});
	}
	
	private ResetMailboxPostCommitExecutor getResetExecutor(){
		// No executor is cached, so every call logs this warning and looks up the bean again.
		logger.warn("ResetMailboxPostCommitExecutor not set attempting to retrieve from app context");
		Application app = Application.instance();
		ApplicationContext ctx = app.getApplicationContext();
		return (ResetMailboxPostCommitExecutor) ctx.getBean("resetMailboxPostCommitExecutor");
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		setEnabled(masterForm.getMasterTable().getRowCount() > 0);
	}
}
