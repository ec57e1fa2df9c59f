/*
 * Imports up to 255 email entries from a two-column CSV file into the EmailLoader.
 * doExecuteCommand saves the active loadable view's form and lets the user pick a .csv file. It
 * then stores the file in inputFile and hands four tasks to a TaskProgressDialog. The tasks share
 * state through the outer fields: OpenFileTask checks inputFile, ParseFileTask fills emails,
 * ValidateEmailTask checks each address, and ImportEmailTask saves the list through the loader set
 * by setLoader and refreshes an open EmailServiceView.
 */
package com.welvotor.phoenix.commands;

import au.com.bytecode.opencsv.CSVReader;

import com.welvotor.phoenix.common.Task;
import com.welvotor.phoenix.common.loaders.EmailLoader;
import com.welvotor.phoenix.common.model.Email;
import com.welvotor.phoenix.common.support.PhoenixComponentFactory;
import com.welvotor.phoenix.common.ui.TaskProgressDialog;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.emailservice.EmailServiceView;
import com.welvotor.phoenix.views.AbstractLoadableView;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;
import org.springframework.richclient.application.PageComponent;
import org.springframework.richclient.command.support.ApplicationWindowAwareCommand;

public class EmailImportCommand extends ApplicationWindowAwareCommand {

	private File inputFile;
	private List<Email> emails;

	private static final Log logger = LogFactory.getLog(EmailImportCommand.class);
	/**
	 * Looked up once when the class loads, so the application services must already be in place by
	 * then.
	 */
	private static MessageSourceAccessor messageSource = (MessageSourceAccessor) ApplicationServicesLocator
	.services().getService(MessageSourceAccessor.class);
	
	private EmailLoader loader;
	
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
			// This test is case-sensitive, unlike the chooser filter, so a name ending in .CSV
			// fails here.
			if (!fileName.endsWith(".csv")) {
				appendError("UNSUPPORTED_FILE_FMT", fileName);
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
			
			// A fresh list on each run, so a second import does not keep rows from the first.
			emails = new ArrayList<Email>();
			
			try {
				CSVReader reader = new CSVReader(new FileReader(inputFile));
				List<String[]> contents = reader.readAll();
				
				int index = 1;
				for (String[] line : contents) {
					// Rows without exactly two columns are skipped and do not use up an id.
					if (line.length != 2)
						continue;
					Email email = new Email(index);
					email.setLabel(line[0]);
					email.setEmailAddress(line[1]);
					emails.add(email);					
					// Ids start at 1. After the 255th entry is added, index becomes 256 and the
					// loop stops, so at most 255 entries are kept.
					if (++index == 256) {
						logger.warn("Exceed email address limit, truncating excess");
						break;
					}
				}
			} catch (Exception e) {
				// Any reader or parse failure fails the step, with the exception's message as the
				// message argument.
				appendError("ERROR_ENCOUNTERED", e, new Object[] { e.getMessage() });
				return TaskStatus.FAILED;
			}
			
			// A file with no usable two-column rows fails here too.
			if (emails.isEmpty()) {
				appendError("EmailImportCommand.NoEmails.error");
				return TaskStatus.FAILED;
			}
			return TaskStatus.DONE;
		}
	}

	private class ValidateEmailTask extends Task {

		private final Pattern EMAIL = Pattern.compile("[\\p{Alnum}_\\.+-]*@[\\p{Alnum}.-]*\\p{Alnum}{2,4}");
		
		@Override
		public String getName() {
			return getMessage("IMPORT_VALIDATING", inputFile.getAbsolutePath());
		}

		@Override
		public TaskStatus process() {
			int current = 0;
			int total = emails.size();
			List<Email> removeList = new ArrayList<Email>();
			for (Email email : emails) {
				current++;
				progressUpdate(current, total);
				if (!EMAIL.matcher(email.getEmailAddress()).matches()) {
					appendError("EmailImportCommand.InvalidAddress.error", email.getEmailAddress());
					removeList.add(email);
				}				
			}
			
			// Any invalid address fails the whole step; each bad address was already reported
			// above with its own error.
			if (removeList.isEmpty())
				return TaskStatus.DONE;
			else {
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
			try {
				loader.save(emails);
				updateDisplayedView();
				return TaskStatus.DONE;
			} catch (TSDataAccessException e) {
				// A save failure returns FAILED without adding an error message.
				return TaskStatus.FAILED;
			}
		}
		
		private void updateDisplayedView() {
			PageComponent activeComponent = getApplicationWindow().getPage().getActiveComponent();
			// Refreshes only when the email service view is the active component; other views are
			// left as they are.
			if (activeComponent instanceof EmailServiceView) {
				((EmailServiceView) activeComponent).refreshList();
			}			
		}
	}
	
	public void setLoader(EmailLoader loader) {
		this.loader = loader;
	}
	
	
	@Override
	protected void doExecuteCommand() {

		PageComponent activeComponent = getApplicationWindow().getPage().getActiveComponent();
		
		// A loadable view that refuses to close stops the import; otherwise its form is saved
		// before the file is chosen.
		if (activeComponent instanceof AbstractLoadableView) {
			// If not allowed to close the view, cancel the action.
			if (!activeComponent.canClose())
				return;

			((AbstractLoadableView) activeComponent).saveForm();

		}

		JFileChooser chooser = PhoenixComponentFactory.createFileChooser();

		FileFilter filter = new FileFilter() {

			@Override
			public boolean accept(File f) {
				// Directories stay visible so the user can navigate; files pass only with a .csv
				// ending, in any letter case.
				if (f.isDirectory()) {
					return true;
				}

				String fname = f.getName();
				if (fname.toLowerCase().endsWith(".csv")) {
					return true;				
				}
				return false;
			}

			@Override
			public String getDescription() {
				return messageSource.getMessage("EMAIL_ValidFileTypes");
			}

		};
		chooser.setFileFilter(filter);
		chooser.setDialogTitle(messageSource.getMessage("EMAIL_ImportPanelTitle"));

		int returnVal = chooser.showOpenDialog(getParentWindowControl());
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			inputFile = chooser.getSelectedFile();
			
			// The order matters: each task reads fields set before it, starting from inputFile
			// assigned just above, then emails filled by the parse task.
			TaskProgressDialog dlg = new TaskProgressDialog("EMAIL_ImportPanelTitle",
					new OpenFileTask(),
					new ParseFileTask(),
					new ValidateEmailTask(),
					new ImportEmailTask());
			dlg.showAndRun();
		}
	}
}
