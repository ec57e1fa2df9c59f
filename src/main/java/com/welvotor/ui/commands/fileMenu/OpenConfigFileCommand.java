/*
 * Lets the user pick a .tsd file and either opens it as the data source when nothing is connected,
 * or imports its contents into the connected live system. Both paths first check that the file
 * exists and call convertFileIfRequired, which may convert the file in place behind a progress
 * dialog and then reads its version again. Opening connects the shared communication manager to
 * the file, opens a session and reads the hardware version entries, falling back to the initial
 * page on any failure. Importing reads the file through a separate communication manager, checks
 * compatibility and country against the live system, then transfers the data.
 */
package com.welvotor.ui.commands.fileMenu;

import LanmeRex.InputFileTypes.NoUnitsFoundException;

import com.welvotor.data.CommunicationManager;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.file.FileVersionControl;
import com.welvotor.data.impl.CommunicationManagerImpl;
import com.welvotor.data.impl.DataBunch;
import com.welvotor.data.impl.DataEntry;
import com.welvotor.ui.commands.CommandState;
import com.welvotor.ui.commands.ExplicitCheckCountryCommand;
import com.welvotor.ui.commands.fileMenu.saveToWelvoTor.AbstractDataTransferCommand;
import com.welvotor.ui.dialog.GenericConfimationDialog;
import com.welvotor.ui.dialog.GenericErrorDialog;
import com.welvotor.ui.dialog.GenericInfoDialog;
import com.welvotor.ui.dialog.GenericProgressDialog;
import com.welvotor.ui.dialog.GenericStartableProgressDialog;
import com.welvotor.ui.support.PhoenixComponentFactory;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.application.ApplicationServicesLocator;

/**
 * Displays a file chooser dialog & opens the selected .tsd file, or imports it
 * into the connected system.
 */
public class OpenConfigFileCommand extends AbstractDataTransferCommand {

	private static MessageSourceAccessor messageSource = (MessageSourceAccessor) ApplicationServicesLocator.services().getService(MessageSourceAccessor.class);
	
	/**
	 * Hardware versions that are unsupported and are rejected.
	 */
	private static List<String> UNSUPPORTED_HW_VERSIONS = Arrays.asList("24_CA");

	/**
	 * The dialog and the switch to "initialView" are queued on the event thread, but the
	 * disconnect runs at once on the calling thread, so it happens before the queued UI work; a
	 * null msgKey skips only the dialog.
	 */
	private void fileOpenFailed(final String msgKey, final Object... args) {

		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				if(msgKey != null) {
					new GenericErrorDialog(msgKey, args).showDialog();
				}

				//Always go back to the home page
				getApplicationWindow().showPage("initialView");
			}
			
		});
		getCommunicationManager().disconnect();
	}

	@Override
	protected void doExecuteCommand() {
		JFileChooser fileChooser = getFileChooser();

		int returnVal = fileChooser.showOpenDialog(getApplicationWindow().getControl());
		// Cancelling the chooser does nothing; otherwise the connection state picks the path,
		// opening the file when unconnected and importing it into the live system when connected.
		if(JFileChooser.APPROVE_OPTION == returnVal) {
			File file = fileChooser.getSelectedFile();
			if(!getCommunicationManager().isConnected()){
				openFile(file);
			}else{
				importFile(file);
			}
		}

	}

	private JFileChooser getFileChooser() {
		JFileChooser fileChooser = PhoenixComponentFactory.createFileChooser("/userSettings/lastFileOpenPath");
		fileChooser.setAcceptAllFileFilterUsed(false);
		// Directories are accepted so the user can navigate into them; files match on the
		// lower-cased path, so "CONFIG.TSD" passes as well as "config.tsd".
		fileChooser.setFileFilter(new FileFilter() {

			public boolean accept(File file) {
				if(file.isDirectory()) {
					return true;
				}
				return file.getPath().toLowerCase().endsWith(".tsd");
			}

			public String getDescription() {
				return messageSource.getMessage("Dialog_OpenTSD_title");
			}
		});
		return fileChooser;
	}

	public void openFile(final File file) {

		if(! file.exists()) {
			logger.error("File doesn't exist");
			fileOpenFailed("CONNECT_ERROR_MSG", file.getPath());
			return;
		}

		// A cancelled or failed conversion returns without calling fileOpenFailed, so nothing is
		// disconnected or shown from here; convertFileIfRequired shows its own error dialogs.
		if(!convertFileIfRequired(file)){
			return;
		}

		// If connect returns false the method ends silently and the current page stays as it is.
		if(getCommunicationManager().connect(file)) {
			try {
				getCommunicationManager().getDataManager().openSession();
			} catch(TSDataAccessException e) {
				logger.error("Failed to open file session", e);
				getCommunicationManager().disconnect();
				fileOpenFailed("CONNECT_ERROR_MSG", file.getPath());
				return;
			}

			// Reject unsupported hardware versions
			try {
				DataBunch bunch = new DataBunch();
				bunch.add(new DataEntry("/db/platform/box/hardwareVer"), true);
				getDataManager().get(bunch);
				
				// If any of the hardware versions are unsupported, go back to the start page
				for(DataEntry entry : bunch.getEntries()) {
					if(UNSUPPORTED_HW_VERSIONS.contains(entry.getValue())) {
						logger.error("Hardware version not supported: " + entry.getValue());
						getCommunicationManager().disconnect();
						
						// Replace the underscores with spaces
						String hwVerStr = entry.getValue().replaceAll("_", " ");
						
						fileOpenFailed("openConfigFileCommand.unsupportedVersion.error", hwVerStr);
						return;
					}
				}
				
			} catch(TSDataAccessException e) {
				logger.error("Failed to check hardware versions are supported", e);
				fileOpenFailed("CONNECT_ERROR_MSG", file.getPath());
				return;
			}
			
			// Only a fully successful open reaches this point, where the current page is closed
			// and the "About" page is shown on the event thread.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					getApplicationWindow().getPage().close();
					getApplicationWindow().showPage("About");
				}
			});
		}
	}

	/**
	 * The active component's id is captured before the page switches to "EmptyView", so that the
	 * same view can be shown again once the import dialog call has returned.
	 */
	public void importFile(final File file)  {
		//saving current view
		String currentView = getApplicationWindow().getPage().getActiveComponent().getId();

		if(! file.exists()) {
			// The live connection is left untouched here, unlike in openFile, because importing
			// never replaces it.
			AWTEventThreadHelper.showDialog(new GenericErrorDialog("CONNECT_ERROR_MSG"));
			return;
		}
		if(!convertFileIfRequired(file)){
			return;
		}

		getApplicationWindow().showPage("EmptyView");

		new GenericProgressDialog(getApplicationWindow().getControl(), "IMPORT_FROM_FILE_Dialog_title", "IMPORT_FROM_FILE_Wait", new Runnable() {

			public void run() {
				// A separate manager reads the file so the shared manager stays connected to the
				// live system; the finally block disconnects this file manager on every path,
				// including a false connect and any exception.
				CommunicationManager fileCommMgr = new CommunicationManagerImpl();
				try {
					if(fileCommMgr.connect(file)) {
						fileCommMgr.getDataManager().openSession();
						if(areSystemsCompatible(fileCommMgr, getCommunicationManager())) {
							//tests for differences in countries
							int liveCountryCode = getCommunicationManager().getDataManager().getDb().getCountryInfo().getCountryCode().getCountryCode();
							int filecountryCode = fileCommMgr.getDataManager().getDb().getCountryInfo().getCountryCode().getCountryCode();
							String fileCountryShortName = fileCommMgr.getDataManager().getDb().getCountryInfo().getCountryCode().getCountryShortname();
							String liveCountryShortName = getCommunicationManager().getDataManager().getDb().getCountryInfo().getCountryCode().getCountryShortname();
							// Only the numeric country codes are compared; the short names serve
							// only as message arguments. On a mismatch the user may confirm an
							// explicit country check, but doTransfer runs afterwards whether or
							// not they confirm.
							if(liveCountryCode != filecountryCode) {
								//inform using a dialog box
								Object[] args = { liveCountryShortName, fileCountryShortName };
								GenericConfimationDialog dialog = new GenericConfimationDialog("Different_Country_Title", "Different_Country_Message", 350, args);
								AWTEventThreadHelper.showDialog(dialog);

								// If confirmed, run the explicit country check
								if(dialog.isConfirmed()) {
									ExplicitCheckCountryCommand checkCountryCmd = (ExplicitCheckCountryCommand)
											Application.instance().getActiveWindow()
											.getCommandManager().getCommand("explicitCheckCountryCommand");
									checkCountryCmd.execute();
								}
							}
							doTransfer(fileCommMgr, getCommunicationManager());
							AWTEventThreadHelper.showDialog(new GenericInfoDialog("IMPORT_FROM_FILE_Dialog_title", "IMPORT_FROM_FILE_Done"));
						} else {
							// The error text is HTML: the wrong-platform message, a blank line,
							// then one line per compatibility error reported for the two managers.
							StringBuffer buffer = new StringBuffer();
							buffer.append("<html>");

							buffer.append(messageSource.getMessage("IMPORT_FROM_FILE_ErrorWrongPlatform"));
							buffer.append("<br>");
							buffer.append("<br>");

							List<String> errors = getSystemCompabilityErrors(fileCommMgr, getCommunicationManager());
							for(String error : errors) {
								buffer.append(error);
								buffer.append("<br>");
							}
							buffer.append("<html>");

							AWTEventThreadHelper.showDialog(new GenericErrorDialog(buffer.toString()));
						}
					}
				} catch(TSDataAccessException e) {
					// A TSDataAccessException from connect, openSession or the transfer ends the
					// import with a generic error dialog.
					AWTEventThreadHelper.showDialog(new GenericErrorDialog("IMPORT_FROM_FILE_Error"));
				} finally {
					fileCommMgr.disconnect();
				}
			}
		});

		getApplicationWindow().showPage(currentView);
	}


	/**
	 * @return false if the file was supposed to be converted but the conversion was not performed successfully.
	 */
	private boolean convertFileIfRequired(final File file) {
		// Conversion errors are logged and shown inside the runnable and are not passed back, so
		// success is judged afterwards: a cancelled dialog, or a file whose re-read version still
		// needs conversion, gives false. A file that needs no conversion gives true at once.
		final FileVersionControl.FileVersion version = FileVersionControl.getFileVersion(file);
		logger.info("Try to open a file with version: " + version);
		if(FileVersionControl.isConversionRequired(version)){
			GenericStartableProgressDialog convertDlg = new GenericStartableProgressDialog(getApplicationWindow().getControl(), "ConvertFileDialog_title", "ConvertFileDialog_warning", new Runnable() {
				public void run() {
					try {
						FileVersionControl.convertFile(version, file);
					} catch (NoUnitsFoundException e) {
						logger.error("File conversion failed", e);
						AWTEventThreadHelper.showDialog(new GenericErrorDialog("ConvertFileDialog_failedNoUnits"));
					} catch (Exception e) {
						logger.error("File conversion failed", e);
						AWTEventThreadHelper.showDialog(new GenericErrorDialog("ConvertFileDialog_failed"));
					}
				}
			});
			AWTEventThreadHelper.showDialog(convertDlg);

			if(convertDlg.isCanceled()){
				return false;
			}else{
				FileVersionControl.FileVersion newVersion = FileVersionControl.getFileVersion(file);
				if(FileVersionControl.isConversionRequired(newVersion)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * The command is enabled in the INITIAL and SYSTEM states and disabled while a file is open
	 * (FILE) and in any other state.
	 */
	@Override
	public boolean isEnabled(CommandState newState) {
		switch (newState) {
			case INITIAL:	return true;
			case FILE:		return false;
			case SYSTEM:	return true;
			default:		return false;
		}
	}

}
