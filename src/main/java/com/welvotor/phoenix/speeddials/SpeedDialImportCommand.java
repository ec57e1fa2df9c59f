/*
 * Reads speed dials from a user-chosen CSV file, checks them and saves them. doExecuteCommand
 * saves an open loadable view if it can close, asks for a file, then runs four tasks in a progress
 * dialog: confirming the file exists, parsing rows into SpeedDial objects, validating each against
 * existing display names and field rules, and saving each through the loader before refreshing the
 * speed dial view. The tasks pass data through the inputFile and speedDials fields, which are
 * cleared when the dialog returns. fieldMap ties CSV column names to SpeedDial properties and is
 * reused by the export command.
 */
package com.welvotor.phoenix.speeddials;

import au.com.bytecode.opencsv.CSVReader;

import com.welvotor.phoenix.commands.PhoenixCommand;
import com.welvotor.phoenix.common.Constants;
import com.welvotor.phoenix.common.Task;
import com.welvotor.phoenix.common.model.DialPlanMode;
import com.welvotor.phoenix.common.model.HuntGroupEnum;
import com.welvotor.phoenix.common.support.PhoenixComponentFactory;
import com.welvotor.phoenix.common.ui.TaskProgressDialog;
import com.welvotor.phoenix.common.ui.filters.BaseTextComponentFilter;
import com.welvotor.phoenix.common.ui.filters.ComponentFilter;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.EnumDataAccessType;
import com.welvotor.phoenix.data.impl.DataBunch;
import com.welvotor.phoenix.data.impl.DataEntry;
import com.welvotor.phoenix.data.impl.QueryUtil;
import com.welvotor.phoenix.dialplan.UniqueDisplayNameLoader;
import com.welvotor.phoenix.views.AbstractLoadableView;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.springframework.binding.support.ObjectPropertyAccessStrategy;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;
import org.springframework.richclient.application.PageComponent;
import org.springframework.rules.Rules;
import org.springframework.rules.constraint.property.PropertyConstraint;

/**
 * A command to import the Speed Dials from a CSV file, shown as a {@link TaskProgressDialog}.
 */
public class SpeedDialImportCommand extends PhoenixCommand {

	private static final MessageSourceAccessor messageSource = (MessageSourceAccessor) ApplicationServicesLocator.services().getService(MessageSourceAccessor.class);
	public static final String COMMAND_COMPLETE = "COMMAND_COMPLETE";
	
	/**
	 * Set through setLoader before the command runs; used to find the last active entry and to
	 * save each imported speed dial.
	 */
	private SpeedDialLoader loader;
	/**
	 * inputFile and speedDials carry data between the tasks of one run: ParseFileTask builds the
	 * list, ValidateSpeedDialTask checks it and ImportSpeedDialTask saves it.
	 */
	private File inputFile;
	private List<SpeedDial> speedDials;
	
	private static final String INDEX_COL = "INDEX";
	private static final String SSD_COL = "SSD";
	private static final String FIRST_NAME_COL = "FIRST NAME";
	private static final String LAST_NAME_COL = "LAST NAME";
	private static final String PHONE_NUMBER_COL = "PHONE NUMBER";
	
	//Minimum fields required in the CSV header
	private static final List<String> requiredFields = new ArrayList<String>(); 
	static {
		// A first line containing all four of these names is taken as a header; INDEX is optional.
		requiredFields.add(SSD_COL);
		requiredFields.add(FIRST_NAME_COL);
		requiredFields.add(LAST_NAME_COL);
		requiredFields.add(PHONE_NUMBER_COL);
	}
	
	/**
	 * Maps each CSV column name to the SpeedDial property it fills. Insertion order sets the
	 * export's column order, and names are looked up after trimming, so a header cell " SSD" still
	 * maps to displayName.
	 */
	public static final LinkedHashMap<String, String> fieldMap = new LinkedHashMap<String, String>();
	static
	{
		fieldMap.put(INDEX_COL, "id");
		fieldMap.put(SSD_COL, "displayName");
		fieldMap.put(FIRST_NAME_COL, "firstName");
		fieldMap.put(LAST_NAME_COL, "lastName");
		fieldMap.put(PHONE_NUMBER_COL, "number");
		
	}
	
	public SpeedDialImportCommand() {
		super();
	}
	
	public void setLoader(SpeedDialLoader loader)
	{
		this.loader = loader;
	}

	@Override
	protected void doExecuteCommand() {
		
		// A loadable view that can close is saved first; one that refuses stops the command before
		// the file chooser opens.
		PageComponent activeComponent = getApplicationWindow().getPage().getActiveComponent();
		if (activeComponent instanceof AbstractLoadableView)
		{
			if (activeComponent.canClose())
			{
				((AbstractLoadableView) activeComponent).saveForm();
			}
			else
			{
				return;
			}
		}
		
		JFileChooser chooser = PhoenixComponentFactory.createFileChooser();

		//Filter for CSV files
		FileFilter filter = new FileFilter() {
			@Override
			public boolean accept(File f) {
				if (f.isDirectory()) return true;
				else {
					String fname = f.getName();
					return fname.toLowerCase().endsWith(".csv");
				}
			}	

			@Override
			public String getDescription() {
				return messageSource.getMessage("speedDialValidFileTypes.label");
			}
		};
		chooser.setFileFilter(filter);
		chooser.setDialogTitle(	messageSource.getMessage("speedDialImportCommand.title"));
		int returnVal = chooser.showOpenDialog(getParentWindowControl());
		if(returnVal == JFileChooser.APPROVE_OPTION) {
			inputFile = chooser.getSelectedFile();

			// Task order matters: the parsed list must exist before validation and saving use it.
			TaskProgressDialog dialog = new TaskProgressDialog("speedDialImportCommand.title", new OpenFileTask(), new ParseFileTask(), new ValidateSpeedDialTask(), new ImportSpeedDialTask())
			{
				@Override
				protected void postDone() 
				{
					// The dialog closes itself only when no task failed; otherwise it stays open.
					if (!isTaskFailed())
					{
						dispose();
					}
				}
			};
			dialog.showAndRun();
			// Cleared after the dialog returns so a later import starts without the previous file
			// or list.
			inputFile = null;
			speedDials = null;
		}
	}
	
	/**
	 * Only a SpeedDialView that is the active component is refreshed; other views are left alone.
	 */
	private void updateDisplayedView()
	{
		PageComponent activeComponent = getApplicationWindow().getPage().getActiveComponent();
		if (activeComponent instanceof SpeedDialView)
		{
			((SpeedDialView) activeComponent).refreshList();
		}
	}
	
	private class OpenFileTask extends Task {
		
		@Override
		public String getName() {
			return getMessage("speedDialImportCommand.LoadSpeedDialsTask.label", inputFile.getAbsolutePath());
		}

		@Override
		public TaskStatus process() {			
			String fileName = inputFile.getAbsolutePath();
			
			// Only existence is checked here; read errors surface later in ParseFileTask.
			if (!inputFile.exists()) {
				appendError("FILE_DOESNT_EXIST", fileName);
				return TaskStatus.FAILED;
			}
			
			return TaskStatus.DONE;
		}
	}
	
    private class ParseFileTask extends Task {
    	
		/**
		 * Read at the start of each parse from the system settings and set on every SpeedDial
		 * built from the file.
		 */
		private DialPlanMode dialPlanMode;
		
        public ParseFileTask() {
		}

		@Override
		public String getName() {
			return getMessage("speedDialImportCommand.ParseFileTask.label");
		}

		@Override
		public TaskStatus process() {
			try
			{
				// The dial plan mode is stored as text at this path and converted to the enum; a
				// data access failure ends the task before the file is opened.
				DataAccessType<DialPlanMode> type = new EnumDataAccessType(DialPlanMode.class);
				String value = getDataManager().get("/db/System/dialPlanMode");
				dialPlanMode = type.translateValueForModel(null, value);
			} catch (TSDataAccessException e)
			{
				appendError("ERROR_ENCOUNTERED");
				return TaskStatus.FAILED;
			}

			TaskStatus status = TaskStatus.DONE;
            // Stays -1 when the file has an INDEX column and is replaced with the next free slot
            // when it has none. It is incremented per row but only used for rows whose id stays
            // -1.
            int lastEntry = -1;
            speedDials = new ArrayList<SpeedDial>();
            CSVReader reader = null;
            try {    
            	reader = new CSVReader(new FileReader(inputFile));
            	String[] nextLine;
            	String[] columns;
            	int index = 1;
            	// The first line decides the format. An empty file makes columns null, so
            	// Arrays.asList throws and the catch below marks the task failed.
            	columns = reader.readNext();
            	List<String> columnList = Arrays.asList(columns);
            	// Without an INDEX column, rows are numbered from the slot after the last active
            	// entry.
            	if (!columnList.contains(INDEX_COL))
            	{
            		//No index column
            		lastEntry = getLastSpeedDialEntry();
            	}
            	// A first line missing any required name is treated as data, and the fixed order
            	// SSD, FIRST NAME, LAST NAME, PHONE NUMBER is used; for example
            	// "Home,Ann,Lee,5551234" becomes the first speed dial rather than a header.
            	if (!columnList.containsAll(requiredFields))
            	{
            		//No header row; the first line is data
            		nextLine = columns;
            		
            		//Set up fields to use for import
            		columns = new String[] {SSD_COL, FIRST_NAME_COL, LAST_NAME_COL, PHONE_NUMBER_COL};
            	}
            	else
            	{
            		//Header row present
            		appendInfo("PARSE_LINE_TITLE", index);
            		appendInfo("LINE_DESC", index, Arrays.toString(columns));
            		// With a header, the counter moves to 2 so logged line numbers match the file.
            		nextLine = reader.readNext();
            		index++;
            	}
            	
            	
                while (nextLine != null)
                {
                	appendInfo("PARSE_LINE_TITLE", index);
                	appendInfo("LINE_DESC", index, Arrays.toString(nextLine));
                	// Columns are matched by position, so a row with fewer cells than columns
                	// throws and fails the task through the catch.
                	SpeedDial speedDial = getSpeedDialFromCSV(columns, nextLine, lastEntry);
                	speedDials.add(speedDial);
                	nextLine = reader.readNext();
                	// Checked after the row is added, so the first id above
                	// Constants.MAX_SPEED_DIAL stops parsing and fails the whole task.
                	if (speedDial.getId() > Constants.MAX_SPEED_DIAL)
                	{
                		appendError("PARSE_APPEND_NOMORE", index);
                		return TaskStatus.FAILED;
                	}
                	lastEntry++;
                	index++;
                }
            }
            catch(Exception e) {
                	appendError("ERROR_ENCOUNTERED", e, e.getMessage());
                    status = TaskStatus.FAILED;
            }
            
            // Closing errors are ignored, including the NullPointerException when the reader was
            // never created, so the status from parsing is returned.
            try {
            	reader.close();
			} catch (Exception e) {
			
			}
        	
			
            return status;
		}
		
		/**
		 * Get the last active speed dial entry
		 */
		private int getLastSpeedDialEntry() throws TSDataAccessException
		{
			// Fetches the active flag of the speed dial entries in one request, then resolves the
			// same path into the individual paths that are looked up in the bunch.
			DataBunch bunch = new DataBunch();
			bunch.add(new DataEntry("/db/speedDial/entry/active"), true);
			loader.getDataManager().get(bunch);
			List<String> paths = QueryUtil.resolvePath("/db/speedDial/entry/active");
			DataAccessType<Boolean> daType = DataAccessType.BOOLEAN;
			// Scans from the last entry, so the rows follow the right-most active one.
			for (int i = paths.size() - 1; i >= 0; i--)
			{
				String path = paths.get(i);
				DataEntry entry = bunch.get(path);
				if (daType.translateValueForModel(path, entry.getValue()))
				{
					// Returns the entry's position from its path plus one; if the last active
					// entry is entry 4, new rows start at 5. With no active entry, numbering
					// starts at 1.
					return entry.getPathContext("/db/speedDial/entry").intValue() + 1;
				}
			}
			return 1;
		}
		
		/**
		 * Gets a speed dial off of the CSV array
		 */
		private SpeedDial getSpeedDialFromCSV(String[] columns, String[] csv, Integer entryId)
		{
			SpeedDial speedDial = new SpeedDial();
			speedDial.setDialPlanMode(dialPlanMode);
			ObjectPropertyAccessStrategy accessStrategy = new ObjectPropertyAccessStrategy(speedDial);
			for (int i = 0; i < columns.length; i++)
			{
				// The trimmed column name selects the property and its declared type decides
				// parsing: an Integer property such as id goes through Integer.parseInt, so " 7 "
				// becomes 7 while "x" throws NumberFormatException and fails the task; all others
				// get the trimmed text.
				String property = fieldMap.get(columns[i].trim());
				Class<?> clazz = accessStrategy.getMetadataAccessStrategy().getPropertyType(property);				
				Object value;
				if (clazz == Integer.class)
				{
					value = Integer.parseInt(csv[i].trim());
				}
				else
				{
					value = csv[i].trim();
				}
				accessStrategy.getPropertyValueModel(property).setValue(value);				
			}
			// A row that set no id (id still -1) gets the running entry number, such as 5, 6 and 7
			// for three rows after entry 4.
			if (speedDial.getId() == -1)
			{
				speedDial.setId(entryId);
			}
			return speedDial;
		}
    }
    
    private class ValidateSpeedDialTask extends Task 
    {    	
    	/**
    	 * udl supplies the display names already in the system; usedDisplayNames collects names
    	 * accepted earlier in this file to catch duplicates within it.
    	 */
    	private final UniqueDisplayNameLoader udl =  new UniqueDisplayNameLoader();
    	private final List<Object> displayNameHolders = new ArrayList<Object>();
    	private final List<String> usedDisplayNames = new ArrayList<String>();

		@Override
		public String getName() {
			return getMessage("speedDialImportCommand.ValidateSpeedDialTask.label");
		}

		@Override
		public TaskStatus process() {
			
    		// Cleared on each run so names from an earlier validation do not count.
    		displayNameHolders.clear();
    		usedDisplayNames.clear();
    		udl.setCommunicationManager(getCommunicationManager());
			try {
				udl.load(displayNameHolders);
			} catch (TSDataAccessException e) {
				appendError(e.getLocalizedMessage());
				return TaskStatus.FAILED;
			}
			
			int current = 0;
			int total = speedDials.size();
			List<SpeedDial> removeList = new ArrayList<SpeedDial>();
			for (SpeedDial speedDial : speedDials)
			{
				// current is the 1-based position in the list, so with a header row it is one less
				// than the line number logged during parsing.
				current++;
				progressUpdate(current, total);
				// The || chain stops at the first failing check, so each row reports at most one
				// error and its later checks are skipped.
				if (!isValidDisplayName(current, speedDial) || !isValidFirstName(current, speedDial) ||
					!isValidLastName(current, speedDial) || !isValidNumber(current, speedDial))
				{
					removeList.add(speedDial);
				}
			}
			
			// Every row is checked before deciding, so all invalid rows are reported; any single
			// one fails the task.
			if (removeList.isEmpty())
			{
				return TaskStatus.DONE;
			}
			else
			{
				return TaskStatus.FAILED;
			}
			
		}
		
		private boolean isValidDisplayName(int index, SpeedDial speedDial)
		{
			String displayName = speedDial.getDisplayName();
			if (!checkConstraint(speedDial, "displayName"))
			{
				appendError("PARSE_ERROR_SSD_PREFIX", index, displayName);
				return false;
			}
			
			// Only names that passed every display-name check are in this list, since a name is
			// added at the end of a successful check.
			if (usedDisplayNames.contains(displayName))
			{
				appendError("PARSE_ERROR_SSD_PREFIX", index, displayName);
				return false;
			}
			
			for (Object obj : displayNameHolders)
			{
				ObjectPropertyAccessStrategy accessStrategy = new ObjectPropertyAccessStrategy(obj);
				String checking = (String) accessStrategy.getPropertyValue("displayName");
				String path = (String) accessStrategy.getPropertyValue("path");
				// A name already held by this same speed dial slot is allowed. The prefix ends with
				// the closing bracket, so slot 1 matches only its own paths.
				String sdPath = "/db/speedDial/entry[" + speedDial.getId() + "]";
				// A match with an existing name fails unless that name's path lies under this
				// row's own slot, so importing a slot with the name it already holds passes.
				if (displayName.equals(checking))
				{
					//check to see if it belongs to this speed dial
					if (!path.startsWith(sdPath))
					{
						appendError("PARSE_ERROR_SSD_PREFIX", index, displayName);
						return false;
					}
				}
			}
			
			usedDisplayNames.add(displayName);
			return true;			
		}
		
		private boolean isValidFirstName(int index, SpeedDial speedDial)
		{
			ComponentFilter filter = speedDial.getComponentFilters().get("firstName");
			// A null or over-long value gets the too-long message; 24 characters pass and 25 fail.
			if (speedDial.getFirstName() == null || speedDial.getFirstName().length() > 24)
			{
				appendError("PARSE_ERROR_TOO_LONG_FIRSTNAME", index, speedDial.getFirstName(), 24);
				return false;
			}
			if (!checkConstraint(speedDial, "firstName") || !checkFilter(filter, speedDial.getFirstName()))
			{
				appendError("PARSE_ERROR_INVALID_FIRSTNAME", index, speedDial.getFirstName());
				return false;
			}
			return true;
		}
		
		private boolean isValidLastName(int index, SpeedDial speedDial)
		{
			ComponentFilter filter = speedDial.getComponentFilters().get("lastName");
			if (speedDial.getLastName() == null || speedDial.getLastName().length() > 24)
			{
				appendError("PARSE_ERROR_TOO_LONG_LASTNAME", index, speedDial.getLastName(), 24);
				return false;
			}
			if (!checkConstraint(speedDial, "lastName") || !checkFilter(filter, speedDial.getLastName()))
			{
				appendError("PARSE_ERROR_INVALID_LASTNAME", index, speedDial.getLastName());
				return false;
			}			
			return true;
		}
		
		private boolean isValidNumber(int index, SpeedDial speedDial)
		{
			ComponentFilter filter = speedDial.getComponentFilters().get("number");
			// Numbers allow up to 19 characters; null is also reported with the too-long message.
			if (speedDial.getNumber() == null || speedDial.getNumber().length() > 19)
			{
				appendError("PARSE_ERROR_TOO_LONG_PHONENO", index, speedDial.getNumber(), 19);
				return false;
			}
			if (!checkConstraint(speedDial, "number") || !checkFilter(filter, speedDial.getNumber()))
			{
				appendError("PARSE_ERROR_INVALID_PHONENO", index, speedDial.getNumber());
				return false;
			}
			return true;
		}
		
		private boolean checkConstraint(SpeedDial speedDial, String property)
		{
			// Uses the rules registered for SpeedDial; a property with no constraint passes.
			Rules rules = speedDial.getValidationRules().getRules(SpeedDial.class);
	        PropertyConstraint constraint = rules.getPropertyConstraint(property);
			if (constraint != null)
			{
				return constraint.test(speedDial);
			}
			return true;
			
		}

		
		private boolean checkFilter(ComponentFilter componentFilter, String value)
		{
			if (componentFilter == null)
			{
				return true;
			}
			
            BaseTextComponentFilter filter = (BaseTextComponentFilter) componentFilter;
            // Replays the value one character at a time as if typed, passing the character, the
            // text before it and its position; "ab" checks ('a', "", 0) then ('b', "a", 1). An
            // empty value passes.
            for(int i = 0; i < value.length(); i++) {
            	char c = value.charAt(i);
				String str = value.substring(0, i);
				if (!filter.checkInput(c, str, i))
            	{
            		return false;
            	}            	
            }
            return true;
		}
    	
    }
    
    private class ImportSpeedDialTask extends Task {
		
		@Override
		public String getName() {
			return getMessage("speedDialImportCommand.ImportSpeedDialTask.label");
		}

		@Override
		public TaskStatus process() {
			TaskStatus returnStat = TaskStatus.DONE;
			int current = 0;
			int total = speedDials.size();
			for (SpeedDial speedDial : speedDials)
			{
				current++;
				progressUpdate(current, total);
				// Every row is saved as active in hunt group HG_9, whatever the file held.
				speedDial.setActive(true);
				speedDial.setHuntGroup(HuntGroupEnum.HG_9);
				try {
					loader.saveSpeedDial(speedDial);
				} catch (TSDataAccessException e) {
					// A failed save is logged and the loop goes on, so the other rows are still
					// saved but the task reports failure.
					appendError("ERROR_ENCOUNTERED", e, e.getMessage());
					returnStat = TaskStatus.FAILED;
				}
			}		
			
			// The view is refreshed even when some saves failed, so the rows already saved appear.
			updateDisplayedView();
			return returnStat;
		}
	}
}
