/*
 * Menu command that lets the user pick a target system and saves the open configuration to it,
 * checking hardware compatibility first. The transfer runs inside a progress dialog and ends with
 * a success dialog, an HTML list of compatibility errors, or a generic error.
 */
package com.welvotor.ui.commands.fileMenu.saveToWelvoTor;

import com.welvotor.data.CommunicationManager;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.SystemDataManagerImpl;
import com.welvotor.ui.commands.CommandState;
import com.welvotor.ui.dialog.GenericErrorDialog;
import com.welvotor.ui.dialog.GenericInfoDialog;
import com.welvotor.ui.dialog.GenericProgressDialog;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import java.util.List;

import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;

public class SaveToWelvoTorCommand extends AbstractDataTransferCommand {

	private static MessageSourceAccessor messageSource;
	static {
		messageSource = (MessageSourceAccessor)ApplicationServicesLocator.services().getService(MessageSourceAccessor.class);
	}
	
	@Override
	protected void doExecuteCommand() {
		
		// Commits pending edits in the current view so the transfer reads the latest values.
		commitCurrentView();

		final SelectWelvoTorDialog dialog = new SelectWelvoTorDialog(getCommunicationManager());
		dialog.setCallingCommand(this);
		dialog.showDialog();
		
		// Nothing is transferred unless the selection dialog left its communication manager
		// connected.
		if (dialog.getSystemCommMgr().isConnected()) {
			new GenericProgressDialog(getApplicationWindow().getControl(), getText(), "SAVE_TO_TS_Wait", new Runnable() {
				
				public void run() {
					CommunicationManager targetCommMgr = dialog.getSystemCommMgr();
					try {
						targetCommMgr.getDataManager().openSession();
						if (areSystemsCompatible(getCommunicationManager(), targetCommMgr)) {
							doTransfer(getCommunicationManager(), targetCommMgr);
							// After a successful transfer, a backup file is created on the target
							// before the commit.
							targetCommMgr.getDataManager().createBackupFile(SystemDataManagerImpl.BACKUP_FILE, null);
							targetCommMgr.getDataManager().commit();
							
							AWTEventThreadHelper.showDialog( new GenericInfoDialog(getText(), "SAVE_TO_TS_Done"));
						} else {
							
							StringBuffer buffer = new StringBuffer();
							buffer.append("<html>");
							buffer.append(messageSource.getMessage("SAVE_TO_TS_ErrorWrongPlatform"));
							buffer.append("<br>");
							buffer.append("<br>");
							
							// Compatibility is checked again here to collect one message per
							// shortfall for the error list.
							List<String> errors = getSystemCompabilityErrors(getCommunicationManager(), targetCommMgr);
							
							for ( String error : errors ) {
								buffer.append(error);
								buffer.append("<br>");
							}
							
							buffer.append("<html>");
							
							AWTEventThreadHelper.showDialog( new GenericErrorDialog( buffer.toString() ));
						}
					} catch (TSDataAccessException e) {
						AWTEventThreadHelper.showDialog( new GenericErrorDialog("SAVE_TO_TS_Error"));
					} finally {
						// The target connection is closed whatever the outcome, including a failed
						// session open.
						targetCommMgr.disconnect();
					}
				}
			});
		}
		
	}
		
	public boolean isEnabled(CommandState newState) {
		// Enabled only in the FILE state; INITIAL, SYSTEM and any other state disable it.
		switch (newState) {
			case INITIAL :
				return false;
			case FILE :
				return true;
			case SYSTEM :
				return false;
			default :
				return false;
		}
	}
}
