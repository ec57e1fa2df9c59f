/*
 * Imports speed dial entries from a CSV file into the loaded database and refreshes the speed dial
 * view. The command picks a file, then hands four tasks to a progress dialog: a check that the
 * file exists, a parse into rows, validation of each row, and the import itself. The tasks share
 * the command's inputFile, columns and rows fields. Parsing fills columns and rows, and the
 * validation and import tasks read rows, so they depend on parsing having run first. Each row is a
 * map from column name to cell text, plus the 1-based file line used in messages.
 */
package com.welvotor.ui.view.speeddials;

import au.com.bytecode.opencsv.CSVReader;

import com.welvotor.data.Constants;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.model.DialPlanNumberType;
import com.welvotor.model.HuntGroup;
import com.welvotor.model.SpeedDialEntry;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.component.filter.PhoneNumberTextComponentFilter;
import com.welvotor.ui.constraints.ComponentFilterWrappingConstraint;
import com.welvotor.ui.constraints.DialPlanNumberConstraint;
import com.welvotor.ui.constraints.NotInListConstraint;
import com.welvotor.ui.constraints.PhoneNumberConstraint;
import com.welvotor.ui.constraints.RangeConstraint;
import com.welvotor.ui.constraints.StringLengthConstraint;
import com.welvotor.ui.constraints.UniqueDialPlanNumberConstraint;
import com.welvotor.phoenix.common.ui.TaskProgressDialog;
import com.welvotor.ui.form.PhoenixAddRemoveMasterForm;
import com.welvotor.ui.support.PhoenixComponentFactory;
import com.welvotor.phoenix.common.Task;

import java.io.File;
import java.io.FileReader;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.core.closure.Constraint;
import org.springframework.richclient.application.ApplicationServicesLocator;
import org.springframework.richclient.application.PageComponent;
import org.springframework.rules.reporting.MessageTranslator;
import org.springframework.rules.reporting.MessageTranslatorFactory;
import org.springframework.rules.reporting.ObjectNameResolver;

public class SpeedDialImportCommand extends PhoenixCommand {
	private static final MessageSourceAccessor messageSource = (MessageSourceAccessor) ApplicationServicesLocator
			.services().getService(MessageSourceAccessor.class);
	private static final MessageTranslatorFactory messageTranslatorFactory = (MessageTranslatorFactory) ApplicationServicesLocator
			.services().getService(MessageTranslatorFactory.class);

	private static final String FILE_LINE = "FILE_LINE";
	private static final String INDEX_COL = "INDEX";
	private static final String SSD_COL = "SSD";
	private static final String FIRST_NAME_COL = "FIRST NAME";
	private static final String LAST_NAME_COL = "LAST NAME";
	private static final String PHONE_NUMBER_COL = "PHONE NUMBER";

	/**
	 * Checked with containsAll against the first line of the file; if any name is missing, that
	 * line is parsed as data instead of as a header.
	 */
	private static final List<String> requiredFields = new ArrayList<String>();
	static {
		requiredFields.add(SSD_COL);
		// the INDEX_COL is optional
		requiredFields.add(FIRST_NAME_COL);
		requiredFields.add(LAST_NAME_COL);
		requiredFields.add(PHONE_NUMBER_COL);
	}

	private File inputFile;
	private String[] columns;
	/**
	 * Rebuilt on each parse, with one map per data line, keyed by column name plus FILE_LINE.
	 */
	private List<Map<String, String>> rows;

	@Override
	protected void doExecuteCommand() {

		if (!canCloseCurrentView()) {
			return;
		}

		commitCurrentView();

		JFileChooser chooser = PhoenixComponentFactory.createFileChooser();
		// Accepts directories so the user can navigate, and files whose name ends in .csv in any
		// letter case.
		FileFilter filter = new FileFilter() {

			@Override
			public boolean accept(File f) {
				if (f.isDirectory()) {
					return true;
				}

				String fname = f.getName();
				return fname.toLowerCase().endsWith(".csv");
			}

			@Override
			public String getDescription() {
				return messageSource.getMessage("speedDialValidFileTypes.label");
			}
		};

		chooser.setFileFilter(filter);
		chooser.setDialogTitle(messageSource
				.getMessage("speedDialImportCommand.title"));
		int returnVal = chooser.showOpenDialog(getParentWindowControl());

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			this.inputFile = chooser.getSelectedFile();

			TaskProgressDialog dialog = new TaskProgressDialog(
					"speedDialImportCommand.title", new OpenFileTask(),
					new ParseFileTask(), new ValidateSpeedDialTask(),
					new ImportSpeedDialTask()) {
				@Override
				protected void postDone() {
					if (!isTaskFailed()) {
						this.dispose();
					}
				}
			};

			dialog.showAndRun();
			// Cleared after the dialog call; the tasks' getName and process methods read this
			// field.
			this.inputFile = null;
		}

	}

	/**
	 * Queued on the Swing event thread because it touches table and selection state; it does
	 * nothing unless the speed dial view is the active page component.
	 */
	private void updateDisplayedView() {

		// refresh the speed dial view if it is the active page component
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				PageComponent activeComponent = getApplicationWindow()
						.getPage().getActiveComponent();
				if (activeComponent instanceof SpeedDialView) {
					PhoenixAddRemoveMasterForm masterForm = ((SpeedDialView) activeComponent)
							.getSpeedDialMasterForm();

					// propogate the matcher, then select the first row if there
					// is a first row and no selection
					masterForm.getMatcher().updatedList();
					// Selecting row 0 only when nothing is selected leaves an existing user
					// selection untouched.
					int rows = masterForm.getMasterTable().getRowCount();
					if (masterForm.getMasterTable().getSelectedRow() == -1
							&& rows > 0) {
						masterForm.getMasterTable().getSelectionModel()
								.setSelectionInterval(0, 0);
					}

					masterForm.getMasterTable().repaint();
				}
			}
		});
	}

	private class OpenFileTask extends Task {
		@Override
		public String getName() {
			return getMessage("speedDialImportCommand.LoadSpeedDialsTask.label",
					inputFile.getAbsolutePath());
		}

		@Override
		public TaskStatus process() {
			TaskStatus returnStat = TaskStatus.DONE;

			String fileName = inputFile.getAbsolutePath();
			// Only existence is checked here; an unreadable file instead fails in the parse task
			// when FileReader throws.
			if (!inputFile.exists()) {

				appendError("FILE_DOESNT_EXIST", fileName);
				returnStat = TaskStatus.FAILED;
				return returnStat;
			}

			return returnStat;
		}
	}

	private class ParseFileTask extends Task {
		public ParseFileTask() {
			super();
		}

		@Override
		public String getName() {
			return getMessage("speedDialImportCommand.ParseFileTask.label");
		}

		@Override
		public TaskStatus process() {

			TaskStatus returnStat = TaskStatus.DONE;

			CSVReader reader = null;
			try {
				reader = new CSVReader(new FileReader(inputFile));

				// lastEntry stays -1 when the first line names INDEX, which turns off
				// auto-numbering and the MAX_SPEED_DIAL check below. index is the 1-based line
				// number in the file.
				int lastEntry = -1;
				int index = 1;
				columns = reader.readNext();

				// convert the columns array to a list for the column name
				// checks
				List<String> columnList = Arrays.asList(columns);

				rows = new ArrayList<Map<String, String>>();

				// get the next available speed dial if the INDEX_COL doesn't
				// exist
				if (!columnList.contains(INDEX_COL)) {
					// Auto-numbering starts at the id returned by getLastSpeedDialEntry and adds
					// one per data line, so appended rows take consecutive ids from there.
					lastEntry = getLastSpeedDialEntry();
				}

				// No column headers provided, assuming SSD,FN,LN,NUM order
				String[] nextLine;
				if (!columnList.containsAll(requiredFields)) {
					nextLine = columns;
					columns = new String[] { SSD_COL, FIRST_NAME_COL,
							LAST_NAME_COL, PHONE_NUMBER_COL };
				} else {
					// the first line is just a header row and can be thrown out
					appendInfo("PARSE_LINE_TITLE", index);
					appendInfo("LINE_DESC", index, Arrays.toString(columns));
					nextLine = reader.readNext();
					index++;
				}

				while (nextLine != null) {
					appendInfo("PARSE_LINE_TITLE", index);
					appendInfo("LINE_DESC", index, Arrays.toString(nextLine));

					Map<String, String> row = new HashMap<String, String>();
					row.put(FILE_LINE, String.valueOf(index));
					// Cells beyond the shorter of header and line are dropped, so a short line
					// simply lacks those keys.
					for (int i = 0; i < Math.min(columns.length,
							nextLine.length); i++) {
						row.put(columns[i], nextLine[i]);
					}

					// A row without an INDEX cell takes lastEntry; when the file has an INDEX
					// column but this line is too short to reach it, the value is "-1", which is
					// left for the range constraint to test.
					if (!row.containsKey(INDEX_COL)) {
						row.put(INDEX_COL, String.valueOf(lastEntry));
					}

					rows.add(row);

					nextLine = reader.readNext();

					// if lastEntry is "not used" (-1) then
					// we won't need to do this check
					if (lastEntry != -1) {
						// Example: if the last entry in the list is active, getLastSpeedDialEntry
						// returns MAX_SPEED_DIAL + 1, so the first data row is stored and then
						// this check fails the whole parse with PARSE_APPEND_NOMORE.
						if (lastEntry > Constants.MAX_SPEED_DIAL) {
							appendError("PARSE_APPEND_NOMORE", index);
							returnStat = TaskStatus.FAILED;
							return returnStat;
						}
					}

					lastEntry++;
					index++;
				}

				return returnStat;
			} catch (Exception e) {

				appendError("ERROR_ENCOUNTERED", e, e.getMessage());
				returnStat = TaskStatus.FAILED;
				return returnStat;
			} finally {
				try {
					// Closing the CSVReader also closes its FileReader; an exception here is
					// swallowed so it cannot replace the task's result.
					reader.close();
				} catch (Exception e) {
				}
			}
		}

		/**
		 * This scans from the end of the list. It returns the id of the entry just after the
		 * right-most active one. If the last entry is active, it returns one past MAX_SPEED_DIAL. With
		 * no active entries, or only the first entry active, it returns 1.
		 */
		private int getLastSpeedDialEntry() throws TSDataAccessException {
			// find the entry following the right-most active entry, and if
			// there is none, start at 1
			List<SpeedDialEntry> entries = SpeedDialImportCommand.this.getDb()
					.getSpeedDial().getEntries();
			// Holds the entry just to the right of the one being examined, which is the answer
			// once an active entry is found.
			SpeedDialEntry lastEntry = null;
			for (int i = entries.size() - 1; i >= 0; i--) {
				// return the entry after the right-most active entry
				SpeedDialEntry entry = entries.get(i);
				if (entry.isActive()) {
					if (lastEntry != null) {
						return lastEntry.getId();
					}
					// the last entry is active, so no entry follows it
					return Constants.MAX_SPEED_DIAL + 1;
				}

				lastEntry = entry;
			}

			return 1;
		}
	}

	private class ValidateSpeedDialTask extends Task implements
			ObjectNameResolver {

		/**
		 * Paths take the form valueHolder[SSD], addressing a key of the holder's row map;
		 * resolveObjectName parses them back to the bare column name for messages.
		 */
		private final MessageFormat PATH_FMT = new MessageFormat(
				"valueHolder[{0}]");
		private final String indexPath = PATH_FMT.format(new Object[] { INDEX_COL });
		private final String ssdPath = PATH_FMT.format(new Object[] { SSD_COL });
		private final String numberPath = PATH_FMT
				.format(new Object[] { PHONE_NUMBER_COL });
		private final String firstNamePath = PATH_FMT
				.format(new Object[] { FIRST_NAME_COL });
		private final String lastNamePath = PATH_FMT
				.format(new Object[] { LAST_NAME_COL });

		/**
		 * Every constraint is tested against every row, so one line can report several errors; the
		 * length bounds are 0 to 19 for the number and 0 to 24 for each name.
		 */
		private final Constraint[] constraints = new Constraint[] {
				new RangeConstraint(indexPath, Constants.MIN_SPEED_DIAL,
						Constants.MAX_SPEED_DIAL,
						new StringAsIntComparator()),
				new DialPlanNumberConstraint(ssdPath,
						DialPlanNumberType.SPEED_DIAL),
				new UniqueDialPlanNumberConstraint(ssdPath,
						DialPlanNumberType.SPEED_DIAL),
				new NotInListConstraint(ssdPath, "usedDisplayNames"),
				new PhoneNumberConstraint(numberPath),
				new ComponentFilterWrappingConstraint(numberPath,
						"PhoneNumberConstraint.label",
						new PhoneNumberTextComponentFilter()),
				new StringLengthConstraint(numberPath, 0, 19),
				new StringLengthConstraint(firstNamePath, 0, 24),
				new StringLengthConstraint(lastNamePath, 0, 24), };

		public String getName() {
			return getMessage("speedDialImportCommand.ValidateSpeedDialTask.label");
		}

		@Override
		public TaskStatus process() {
			MessageTranslator translator = messageTranslatorFactory
					.createTranslator(this);

			ValidationHolder holder = new ValidationHolder();

			int current = 0;
			int total = rows.size();
			boolean validationFailed = false;
			for (Map<String, String> row : rows) {
				current++;
				progressUpdate(current, total);

				// One holder is reused for all rows: only its row map changes, while its set of
				// used display names grows from row to row.
				holder.setValueHolder(row);

				appendInfo("VALIDATE_LINE_TITLE", row.get(FILE_LINE));
				for (Constraint constraint : constraints) {

					// Failures are logged but the loop keeps going, so all invalid lines are
					// reported before the task returns FAILED.
					if (!constraint.test(holder)) {
						appendError("LINE_DESC", row.get(FILE_LINE),
								translator.getMessage(constraint));
						validationFailed = true;
					}
				}
				// Added only after this row's tests, so a row's SSD is never among the used
				// display names while that same row is being tested.
				holder.addUsedDisplayName(row.get(SSD_COL));
			}

			if (validationFailed) {
				return TaskStatus.FAILED;
			}

			return TaskStatus.DONE;
		}

		private class StringAsIntComparator implements Comparator<Comparable> {

			@SuppressWarnings("unchecked")
			public int compare(Comparable o1, Comparable o2) {
				// Nulls compare as 0 and strings are parsed as ints, so "12" compares as the
				// number 12; a non-numeric string throws NumberFormatException.
				if (o1 == null)
					o1 = 0;
				if (o2 == null)
					o2 = 0;
				if (o1 instanceof String) {
					o1 = Integer.parseInt((String) o1);
				}

				if (o2 instanceof String) {
					o2 = Integer.parseInt((String) o2);
				}

				return o1.compareTo(o2);
			}
		}

		/**
		 * The object the constraints are tested against; it exposes the current row as valueHolder
		 * and the SSDs of earlier rows as usedDisplayNames.
		 */
		private class ValidationHolder {
			private Set<String> usedDisplayNames = new HashSet<String>();
			private Map<String, String> valueHolder;

			public String[] getUsedDisplayNames() {
				return usedDisplayNames.toArray(new String[0]);
			}

			public void addUsedDisplayName(String displayName) {
				this.usedDisplayNames.add(displayName);
			}

			public Map<String, String> getValueHolder() {
				return this.valueHolder;
			}

			public void setValueHolder(Map<String, String> valueHolder) {
				this.valueHolder = valueHolder;
			}

			@Override
			public boolean equals(Object obj) {
				// Treats the holder as equal to the SpeedDialEntry whose id matches the row's
				// INDEX, e.g. INDEX "7" equals the entry with id 7; anything else falls back to
				// Object identity.
				if (obj instanceof SpeedDialEntry) {
					if (this.valueHolder.containsKey(INDEX_COL)) {
						int id = Integer.parseInt(this.valueHolder
								.get(INDEX_COL));
						return id == ((SpeedDialEntry) obj).getId();
					}
				}
				return super.equals(obj);
			}
		}

		public String resolveObjectName(String objectName) {
			try {
				// Example: valueHolder[PHONE NUMBER] parses to PHONE NUMBER; text that does not
				// match the pattern is returned unchanged.
				Object[] args = PATH_FMT.parse(objectName);
				return (String) args[0];
			} catch (ParseException e) {
				return objectName;
			}
		}

	}

	private class ImportSpeedDialTask extends Task {

		public String getName() {
			return getMessage("speedDialImportCommand.ImportSpeedDialTask.label");
		}

		@Override
		public TaskStatus process() {
			// Each row's INDEX selects the existing entry with that id, whose fields are
			// overwritten before it is marked active.
			TaskStatus returnStat = TaskStatus.DONE;

			int current = 0;
			int total = rows.size();

			for (Map<String, String> row : rows) {
				current++;
				progressUpdate(current, total);
				// get the speed dial entry associated to this id
				String indexStr = row.get(INDEX_COL);
				int id = Integer.parseInt(indexStr);
				SpeedDialEntry entry = findTargetSpeedDial(id);

				// then update the fields
				entry.setDisplayName(row.get(SSD_COL));
				entry.setFirstName(row.get(FIRST_NAME_COL));
				entry.setLastName(row.get(LAST_NAME_COL));
				entry.setNumber(row.get(PHONE_NUMBER_COL));

				entry.setActive(true);
				// set the first active HuntGroup (or null) on the new entry
				entry.setHuntGroup(findFirstActiveHuntGroup());
			}

			// update the view to show the new data
			updateDisplayedView();

			// Always DONE; the view refresh itself runs later on the event thread.
			return returnStat;
		}

		/**
		 * Linear search of the database list by id; returns null when no entry has that id.
		 */
		private SpeedDialEntry findTargetSpeedDial(int id) {
			List<SpeedDialEntry> entries = SpeedDialImportCommand.this.getDb()
					.getSpeedDial().getEntries();
			for (SpeedDialEntry entry : entries) {
				if (entry.getId() == id) {
					return entry;
				}
			}
			return null;
		}

		private HuntGroup findFirstActiveHuntGroup() {
			List<HuntGroup> huntGroups = SpeedDialImportCommand.this.getDb()
					.getHuntGroups().getHuntGroup();
			for (HuntGroup huntGroup : huntGroups) {
				if (huntGroup.isTargetActive()) {
					return huntGroup;
				}
			}
			return null;
		}
	}
}
