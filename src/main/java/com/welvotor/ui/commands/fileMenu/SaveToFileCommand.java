/*
 * Saves the current configuration to a .tsd file the user picks. It first checks that the current
 * view can close and commits it, then asks before overwriting an existing file. The save runs
 * inside a progress dialog: a live system writes its dirty entries and creates a backup file,
 * while an open file is written out directly. The command is enabled only in the FILE and SYSTEM
 * states.
 */
package com.welvotor.ui.commands.fileMenu;

import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.FileDataManagerImpl;
import com.welvotor.data.impl.SaveDefaultingErrorInterceptor;
import com.welvotor.data.impl.SystemDataManagerImpl;
import com.welvotor.ui.commands.CommandState;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.dialog.GenericConfimationDialog;
import com.welvotor.ui.dialog.GenericErrorDialog;
import com.welvotor.ui.dialog.GenericInfoDialog;
import com.welvotor.ui.dialog.GenericProgressDialog;
import com.welvotor.ui.support.PhoenixComponentFactory;
import com.welvotor.phoenix.util.AWTEventThreadHelper;
import com.welvotor.phoenix.util.FileHelper;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;

public class SaveToFileCommand extends PhoenixCommand {
	private static MessageSourceAccessor messageSource = (MessageSourceAccessor) ApplicationServicesLocator.services()
			.getService(MessageSourceAccessor.class);
	/**
	 * One interceptor instance is shared across saves; it is cleared at the start of each system
	 * save so errors from a previous run are not counted.
	 */
	private SaveDefaultingErrorInterceptor errorInterceptor = new SaveDefaultingErrorInterceptor();

	@Override
	protected void doExecuteCommand() {
		if (!canCloseCurrentView()) {
			return;
		}
		// Committing before choosing the file makes sure pending edits in the view are part of
		// what gets saved.
		commitCurrentView();
		JFileChooser fileChooser = PhoenixComponentFactory.createFileChooser("/userSettings/lastFileOpenPath");
		fileChooser.setFileFilter(new FileFilter() {
			@Override
			public boolean accept(File file) {
				// Only show files that are directories or have the .tsd extension
				if (file.isDirectory()) {
					return true;
				}
				return file.getPath().toLowerCase().endsWith(".tsd");
			}

			@Override
			public String getDescription() {
				return messageSource.getMessage("Dialog_OpenTSD_title");
			}
		});
		fileChooser.setMultiSelectionEnabled(false);
		int returnVal = fileChooser.showSaveDialog(getApplicationWindow().getControl());

		// 0 is JFileChooser.APPROVE_OPTION; cancel or error just ends the command.
		if (0 == returnVal) {
			// The .tsd extension is added before the existence check so the overwrite prompt tests
			// the file that will actually be written.
			final File saveToFile = FileHelper.addFileExtIfRequired(fileChooser.getSelectedFile(), ".tsd");

			// Ask for confirmation before overwriting an existing file
			if (saveToFile.exists()) {
				GenericConfimationDialog dialog = new GenericConfimationDialog(getText(), "SAVE_TO_FILE_Warning");
				AWTEventThreadHelper.showDialog(dialog);
				if (!dialog.isConfirmed()) {
					return;
				}
			}
			// Spawn a thread to save file, remember to switch to AWT Event thread for the GUI
			new GenericProgressDialog(getApplicationWindow().getControl(), getText(), "SAVE_TO_FILE_Wait",
					new Runnable() {
						@Override
						public void run() {
							// Save to file
							try {
								// The cast depends on the connection mode: system mode is assumed
								// to hold a SystemDataManagerImpl and file mode a
								// FileDataManagerImpl. In any other mode nothing is saved, but the
								// done dialog still shows.
								if (getCommunicationManager().isSystem()) {
									SystemDataManagerImpl dataManager = (SystemDataManagerImpl) getDataManager();
									try {
										errorInterceptor.clearErrors();
										// The interceptor is attached only while entries are
										// applied and the backup is made, and the finally block
										// removes it even on failure.
										dataManager.addRequestErrorInterceptor(errorInterceptor);
										dataManager.applyDirtyEntries();
										dataManager.createBackupFile(saveToFile, null);
									} finally {
										dataManager.removeRequestErrorInterceptor(errorInterceptor);
									}
								} else if (getCommunicationManager().isFile()) {
									FileDataManagerImpl dataManager = (FileDataManagerImpl) getDataManager();
									dataManager.saveToFile(saveToFile);
								}
								AWTEventThreadHelper.showDialog(new GenericInfoDialog("SAVE_TO_FILE_DialogTitle",
										"SAVE_TO_FILE_Done"));
							} catch (TSDataAccessException e) {
								logger.error("Failed to save to file", e);
								// If the failure came from request errors that the interceptor
								// could reset to defaults, the whole save is run again from the
								// start; otherwise the error dialog is shown.
								if (errorInterceptor.wasErrorFound()
										&& errorInterceptor.setErrorsToDefaults(getDataManager())) {
									run();
									return;
								}
								AWTEventThreadHelper.showDialog(new GenericErrorDialog("SaveToFile_Error"));
							}
						}
					});
		}
	}

	@Override
	public boolean isEnabled(CommandState newState) {
		// Saving needs something open, either a file or a live system.
		switch (newState) {
		case INITIAL:
			return false;
		case FILE:
			return true;
		case SYSTEM:
			return true;
		default:
			return false;
		}
	}
}
