/*
 * Provides the remove button for the general voicemail master form, and it removes an entry by
 * setting the detail form's enabled value to false instead of deleting it. After the disable is
 * confirmed, postDisabled queues the mailbox for reset when the communication manager reports a
 * system connection, refreshes the master list matcher, then selects a row later on the event
 * thread. The button is enabled only while the master table has rows, and propertyChange checks
 * this again on each event.
 */
package com.welvotor.phoenix.voicemailboxes;

import com.welvotor.phoenix.commands.PhoenixCommand;
import com.welvotor.phoenix.common.ui.DisableConfimationListener;
import com.welvotor.phoenix.data.impl.ResetMailboxPostCommitExecutor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

import org.springframework.context.ApplicationContext;
import org.springframework.richclient.application.Application;

public class RemoveGeneralVoicemailCommand extends PhoenixCommand implements PropertyChangeListener,
		DisableConfimationListener {
	private GeneralVoicemailForm masterForm;

	public RemoveGeneralVoicemailCommand(GeneralVoicemailForm masterForm) {
		super("Button_Remove");// id
		this.masterForm = masterForm;
		setEnabled(false);
	}

	@Override
	protected void doExecuteCommand() {
		// Validation is turned off only for this one write and turned back on right after it.
		setCurrentFormValidating(false);
		masterForm.getDetailForm().getValueModel("enabled").setValue(Boolean.FALSE);
		setCurrentFormValidating(true);
	}

	public void postDisabled() {
		Voicemail vm = (Voicemail)masterForm.getDetailForm().getFormObject(); 
		
		if(getCommunicationManager().isSystem())
			getResetExecutor().addMailboxToReset(vm);
		masterForm.getMatcher().updatedList();

		// selects the first voicemail in the list if none is selected
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				int rows = masterForm.getMasterTable().getRowCount();
				if (masterForm.getMasterTable().getSelectedRow() == -1 && rows > 0)
					masterForm.getMasterTable().getSelectionModel().setSelectionInterval(0, 0);
			}
		});
	}

	/**
	 * Looks the executor up in the Spring application context on every call and logs a warning
	 * each time.
	 */
	private ResetMailboxPostCommitExecutor getResetExecutor() {
		logger.warn("ResetMailboxPostCommitExecutor not set attempting to retrieve from app context");
		Application app = Application.instance();
		ApplicationContext ctx = app.getApplicationContext();
		return (ResetMailboxPostCommitExecutor) ctx.getBean("resetMailboxPostCommitExecutor");
	}

	public void propertyChange(PropertyChangeEvent evt) {
		setEnabled(masterForm.getMasterTable().getRowCount() > 0);
	}

}
