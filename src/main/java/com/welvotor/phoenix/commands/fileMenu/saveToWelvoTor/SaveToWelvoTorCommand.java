/*
 * Runs the file-menu save-to-system action. It stores the active form, lets the user pick and
 * connect to a target system, then, under a progress dialog, checks compatibility, copies the
 * current settings, writes a backup file on the target and commits. The action is enabled only in
 * the FILE state.
 */
package com.welvotor.phoenix.commands.fileMenu.saveToWelvoTor;

import com.welvotor.phoenix.commands.CommandState;
import com.welvotor.phoenix.common.ui.GenericErrorDialog;
import com.welvotor.phoenix.common.ui.GenericInfoDialog;
import com.welvotor.phoenix.common.ui.GenericProgressDialog;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.SystemDataManagerImpl;
import com.welvotor.phoenix.util.AWTEventThreadHelper;
import com.welvotor.phoenix.views.AbstractLoadableView;

import org.springframework.richclient.application.PageComponent;

public class SaveToWelvoTorCommand extends AbstractDataTransferCommand {

	@Override
	protected void doExecuteCommand() {
		PageComponent activeComponent = getApplicationWindow().getPage().getActiveComponent();
		// Saving the active view first puts its pending edits into the source data before that
		// data is read.
		if (activeComponent instanceof AbstractLoadableView) {
			((AbstractLoadableView)activeComponent).saveForm();
		}
		
		final SelectWelvoTorDialog dialog = new SelectWelvoTorDialog(getCommunicationManager());
		dialog.setCallingCommand(this);
		dialog.showDialog();
		// A cancelled selection, a failed connection or failed authentication all leave the
		// manager disconnected, so nothing is transferred.
		if(dialog.getSystemCommMgr().isConnected()) {
			new GenericProgressDialog(getApplicationWindow().getControl(), getText(), "SAVE_TO_TS_Wait", new Runnable() {
	
				@Override
				public void run() {
					CommunicationManager targetCommMgr = dialog.getSystemCommMgr();
					try {
						// Open a data session to the selected target system
						targetCommMgr.getDataManager().openSession();
						// The order on the target is: open a session, check, transfer, back up,
						// commit. Any data access failure shows the generic error, and the finally
						// still disconnects.
						if (areSystemsCompatible(getCommunicationManager(), targetCommMgr)) {
							doTransfer(getCommunicationManager(), targetCommMgr);
							targetCommMgr.getDataManager().createBackupFile(SystemDataManagerImpl.BACKUP_FILE, null);
							targetCommMgr.getDataManager().commit();
							
							AWTEventThreadHelper.showDialog(new GenericInfoDialog(getText(), "SAVE_TO_TS_Done"));
						}
						else {
							AWTEventThreadHelper.showDialog(new GenericErrorDialog("SAVE_TO_TS_ErrorWrongPlatform"));
						}
						
					} catch (TSDataAccessException e) {
						AWTEventThreadHelper.showDialog(new GenericErrorDialog("SAVE_TO_TS_Error"));
					} finally {
						targetCommMgr.disconnect();
					}
				}});				
		}
	}

	@Override
	public boolean isEnabled(CommandState newState) {
		// Only FILE returns true; every other state, including the default, returns false.
		switch (newState) {
		case FILE:
			return true;
		case INITIAL:
			return false;		
		case SYSTEM:
			return false;
		default:
			return false;
		}
	}
}
