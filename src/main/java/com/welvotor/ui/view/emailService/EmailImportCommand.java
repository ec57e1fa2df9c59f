/*
 * Imports labels and email addresses from a chosen CSV file into the system's existing email
 * address entries. After the current view is checked and committed, four tasks run in order in a
 * progress dialog and share the inputFile and rows fields. They check that the file exists, parse
 * two-column lines into rows, drop rows whose address fails a pattern, and copy the remaining rows
 * into the entries. The dialog disposes itself only when no task failed; otherwise it stays open.
 */
package com.welvotor.ui.view.emailService;

import au.com.bytecode.opencsv.CSVReader;

import com.welvotor.model.EmailAddress;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.phoenix.common.ui.TaskProgressDialog;
import com.welvotor.ui.support.PhoenixComponentFactory;
import com.welvotor.phoenix.common.Task;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;
import org.springframework.richclient.application.PageComponent;

public class EmailImportCommand extends PhoenixCommand {
	private static MessageSourceAccessor messageSource = (MessageSourceAccessor) ApplicationServicesLocator.services().getService(MessageSourceAccessor.class);

	private File inputFile;
	/**
	 * Set by ParseFileTask and trimmed by ValidateEmailTask; each element holds a label at index 0
	 * and an address at index 1.
	 */
	private List<String[]> rows;

	@Override
	protected void doExecuteCommand() {
		// Stops before the file chooser when the current view cannot close; otherwise the view's
		// pending edits are committed first.
		if (!canCloseCurrentView()) {
			return;
		}
		commitCurrentView();
		JFileChooser chooser = PhoenixComponentFactory.createFileChooser();
		FileFilter filter = new FileNameExtensionFilter(messageSource.getMessage("EMAIL_ValidFileTypes"), "csv");
		chooser.setFileFilter(filter);
		chooser.setDialogTitle(messageSource.getMessage("EMAIL_ImportPanelTitle"));

		int returnVal = chooser.showOpenDialog(getParentWindowControl());
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			inputFile = chooser.getSelectedFile();
			new TaskProgressDialog("EMAIL_ImportPanelTitle", new OpenFileTask(), new ParseFileTask(), new ValidateEmailTask(), new ImportEmailTask()) {
				@Override
				protected void postDone() {
					if (!isTaskFailed()) {
						dispose();
					}
				}
			}.showAndRun();
			inputFile = null;
		}
	}

	private class OpenFileTask extends Task {
		@Override
		public String getName() {
			return getMessage("IMPORT_FILE_OPENING", inputFile.getAbsolutePath());
		}

		@Override
		public TaskStatus process() {
			String fileName = inputFile.getAbsolutePath();
			if (!inputFile.exists()) {
				appendError("FILE_DOESNT_EXIST", fileName);
				return TaskStatus.FAILED;
			}
			return TaskStatus.DONE;
		}
	}

	private class ParseFileTask extends Task {
		@Override
		public String getName() {
			return getMessage("IMPORT_PARSING", inputFile.getAbsolutePath());
		}

		@Override
		public TaskStatus process() {
			rows = new ArrayList<String[]>();
			try {
				CSVReader reader = new CSVReader(new FileReader(inputFile));
				List<String[]> contents = reader.readAll();
				// index starts at 1 and grows after each kept row, so the loop stops once 255 rows
				// are kept; for example, a file of 300 two-field lines yields 255 rows. Lines with
				// any other field count are skipped and not counted.
				int index = 1;
				for (String[] line : contents) {
					if (line.length != 2) {
						continue;
					}
					rows.add(line);
					if (++index == 256) {
						logger.warn("Exceed email address limit, truncating excess");
						break;
					}
				}
			} catch (Exception e) {
				appendError("ERROR_ENCOUNTERED", e, e.getMessage());
				return TaskStatus.FAILED;
			}

			// Also reached when no line had exactly two fields.
			if (rows.isEmpty()) {
				appendError("EmailImportCommand.NoEmails.error");
				return TaskStatus.FAILED;
			}

			return TaskStatus.DONE;
		}
	}

	private class ValidateEmailTask extends Task {
		private final Pattern EMAIL = Pattern.compile("[\\p{Alnum}_\\.+-]*@[\\p{Alnum}.-]*\\p{Alnum}{2,4}");

		@Override
		public boolean isFatalOnFailure() {
			return false;
		}

		@Override
		public String getName() {
			return getMessage("IMPORT_VALIDATING", inputFile.getAbsolutePath());
		}

		@Override
		public TaskStatus process() {
			int current = 0, total = rows.size();
			Iterator<String[]> iter = rows.iterator();
			boolean error = false;
			while (iter.hasNext()) {
				current++;
				progressUpdate(current, total);

				String[] row = iter.next();
				String emailAddress = row[1];

				// matches() requires the whole address to fit the pattern. A failing row is
				// reported and removed through the iterator, so the list can change during the
				// loop, and the task then returns FAILED even if other rows remain.
				if (!EMAIL.matcher(emailAddress).matches()) {
					appendError("EmailImportCommand.InvalidAddress.error", emailAddress);
					iter.remove();
					error = true;
				}

			}
			if (error) {
				return TaskStatus.FAILED;
			} else if (!rows.isEmpty()) {
				return TaskStatus.DONE;
			} else {
				appendError("EmailImportCommand.NoEmails.error");
				return TaskStatus.FAILED;
			}
		}
	}

	private class ImportEmailTask extends Task {
		@Override
		public String getName() {
			return getMessage("IMPORT_IMPORTING", inputFile.getAbsolutePath());
		}

		@Override
		public TaskStatus process() {
			@SuppressWarnings("unchecked")
			List<EmailAddress> emails = getDb().getSystem().getEmailAddress();
			// Rows fill the existing entries pairwise by position. For example, 12 rows and 10
			// entries write only the first 10 rows, while 5 rows and 10 entries leave entries 5 to
			// 9 unchanged.
			int count = Math.min(rows.size(), emails.size());
			
			for (int i = 0; i < count; i++) {
				String[] row = rows.get(i);
				EmailAddress email = emails.get(i);
				email.setLabel(row[0]);
				email.setEmail(row[1]);
			}
			updateDisplayedView();
			return TaskStatus.DONE;
		}

		private void updateDisplayedView() {
			PageComponent activeComponent = getApplicationWindow().getPage().getActiveComponent();
			activeComponent.getControl().repaint();
		}

	}
}
