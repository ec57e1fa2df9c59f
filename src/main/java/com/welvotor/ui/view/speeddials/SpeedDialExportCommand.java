/*
 * Exports the speed dial list to a CSV file chosen by the user. After the current view is
 * committed, a save dialog picks the target file. Two tasks are then handed to a progress dialog:
 * one creates the file, and the next writes a header row and one row per active entry. The header
 * uses the same column names the import command looks for, so an exported file carries the INDEX
 * column and keeps entry ids on re-import.
 */
package com.welvotor.ui.view.speeddials;

import au.com.bytecode.opencsv.CSVWriter;

import com.welvotor.model.SpeedDialEntry;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.phoenix.common.ui.TaskProgressDialog;
import com.welvotor.ui.support.PhoenixComponentFactory;
import com.welvotor.phoenix.common.Task;
import com.welvotor.phoenix.util.FileHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;

public class SpeedDialExportCommand extends PhoenixCommand {

	/**
	 * Resolved once when the class loads, so the application services must already be available by
	 * then.
	 */
	private static final MessageSourceAccessor messageSource = (MessageSourceAccessor) ApplicationServicesLocator
			.services().getService(MessageSourceAccessor.class);

	private static final String INDEX_COL = "INDEX";
	private static final String SSD_COL = "SSD";
	private static final String FIRST_NAME_COL = "FIRST NAME";
	private static final String LAST_NAME_COL = "LAST NAME";
	private static final String PHONE_NUMBER_COL = "PHONE NUMBER";

	@Override
	protected void doExecuteCommand() {
		// Does nothing when the current view refuses to close; committing first means unsaved
		// edits are part of what gets exported.
		if (canCloseCurrentView()) {

			commitCurrentView();

			JFileChooser chooser = PhoenixComponentFactory.createFileChooser();
			FileFilter filter = new FileNameExtensionFilter(
					messageSource.getMessage("speedDialValidFileTypes.label"),
					"csv");
			chooser.setFileFilter(filter);
			chooser.setDialogTitle(messageSource
					.getMessage("speedDialExportCommand.title"));
			// Any result other than approve, such as cancel, ends the command without writing
			// anything.
			int returnVal = chooser.showSaveDialog(getParentWindowControl());

			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File outputFile = chooser.getSelectedFile();
				outputFile = FileHelper.addFileExtIfRequired(outputFile, ".csv");

				// The entry list is read here, before either task runs, and both tasks receive the
				// same File object.
				List<SpeedDialEntry> sdEntries = getDb().getSpeedDial()
						.getEntries();

				TaskProgressDialog dialog = new TaskProgressDialog(
						"speedDialExportCommand.title", new OpenFileTask(
								outputFile), new ExportSpeedDialsTask(
								outputFile, sdEntries)) {
					@Override
					protected void postDone() {
						// A failed run leaves the dialog open rather than disposing it.
						if (!isTaskFailed()) {
							this.dispose();
						}
					}
				};

				dialog.showAndRun();

			}
		}
	}

	private static class OpenFileTask extends Task {

		private final File outputFile;

		public OpenFileTask(File outputFile) {
			this.outputFile = outputFile;
		}

		@Override
		public String getName() {
			return getMessage("speedDialExportCommand.OpenFileTask.label",
					outputFile.getAbsolutePath());
		}

		@Override
		public TaskStatus process() {
			try {
				// createNewFile returns false for an existing file, which still counts as DONE;
				// the export task's FileWriter then overwrites that file's contents.
				outputFile.createNewFile();
				return TaskStatus.DONE;
			} catch (IOException e) {

				appendError("ERROR_ENCOUNTERED", e, e.getMessage());
				return TaskStatus.FAILED;
			}
		}

	}

	private static class ExportSpeedDialsTask extends Task {

		private final File outputFile;
		private final List<SpeedDialEntry> entries;

		public ExportSpeedDialsTask(File outputFile, List<SpeedDialEntry> entries) {
			this.outputFile = outputFile;
			this.entries = entries;
		}

		@Override
		public String getName() {
			return getMessage("speedDialExportCommand.ExportSpeedDialsTask.label");
		}

		@Override
		public TaskStatus process() {
			try {

				CSVWriter writer = new CSVWriter(new FileWriter(outputFile));

				String[] fields = { INDEX_COL, SSD_COL, FIRST_NAME_COL,
						LAST_NAME_COL, PHONE_NUMBER_COL };
				writer.writeNext(fields);

				// Only active entries are written, each as id, display name, first name, last name
				// and number, in the same order as the header.
				for (SpeedDialEntry entry : entries) {
					if (entry.isActive()) {
						appendInfo("EXPORT_READ_ENTRY", entry.getId(), entry);
						fields = new String[] { String.valueOf(entry.getId()),
								entry.getDisplayName(), entry.getFirstName(),
								entry.getLastName(), entry.getNumber() };
						writer.writeNext(fields);
					}
				}

				writer.close();

				return TaskStatus.DONE;
			} catch (Exception e) {

				// Catches any exception, including ones thrown by the entries' getters, and
				// reports it as a failed task.
				appendError("ERROR_ENCOUNTERED", e, e.getMessage());
				return TaskStatus.FAILED;
			}
		}

	}

}
