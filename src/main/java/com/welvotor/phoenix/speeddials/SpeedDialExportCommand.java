/*
 * Writes every active speed dial to a CSV file the user picks. doExecuteCommand first saves an
 * open loadable view that can close, asks for a target file, then runs three tasks in a progress
 * dialog: loading the speed dials through the loader, creating the file after adding the .csv
 * extension if required, and writing a header plus one row per active entry. The tasks share state
 * through the command's outputFile and speedDials fields, and both are cleared when the dialog
 * returns. Columns and their order come from the import command's fieldMap, so exported files
 * carry the import's headers.
 */
package com.welvotor.phoenix.speeddials;

import au.com.bytecode.opencsv.CSVWriter;

import com.welvotor.phoenix.commands.PhoenixCommand;
import com.welvotor.phoenix.common.Task;
import com.welvotor.phoenix.common.support.PhoenixComponentFactory;
import com.welvotor.phoenix.common.ui.TaskProgressDialog;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.util.FileHelper;
import com.welvotor.phoenix.views.AbstractLoadableView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.springframework.binding.support.ObjectPropertyAccessStrategy;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;
import org.springframework.richclient.application.PageComponent;

/**
 * A command to export the Speed Dials to CSV file, shown as a {@link TaskProgressDialog}.
 */
public class SpeedDialExportCommand extends PhoenixCommand {
	
	private static final MessageSourceAccessor messageSource = (MessageSourceAccessor) ApplicationServicesLocator.services().getService(MessageSourceAccessor.class);

	/**
	 * Set through setLoader before the command runs; LoadSpeedDialsTask reads the stored speed
	 * dials through it.
	 */
	private SpeedDialLoader loader;
	/**
	 * outputFile and speedDials carry data between the tasks of one run: outputFile is chosen in
	 * doExecuteCommand and may be replaced by OpenFileTask, and speedDials is filled by
	 * LoadSpeedDialsTask and read by ExportSpeedDialsTask.
	 */
	private File outputFile;
	private List<SpeedDial> speedDials;
	
	/**
	 * Shared with the import command; as a LinkedHashMap its keys keep insertion order, so the
	 * header row and each data row list their columns in the same order.
	 */
	private static LinkedHashMap<String, String> fieldMap = SpeedDialImportCommand.fieldMap;
	
	public SpeedDialExportCommand() {
		super();
	}
	
	public void setLoader(SpeedDialLoader loader)
	{
		this.loader = loader;
	}

	@Override
	protected void doExecuteCommand() {
		
		// An open loadable view is saved first so its edits are stored before loading; if the view
		// refuses to close, the command stops without showing the file chooser.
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
		chooser.setDialogTitle(	messageSource.getMessage("speedDialExportCommand.title"));
		int returnVal = chooser.showSaveDialog(getParentWindowControl());
		if(returnVal == JFileChooser.APPROVE_OPTION) {
			outputFile = chooser.getSelectedFile();

			// The tasks are listed in the order their shared fields need: the list and the final
			// file name must be in place before the export task writes.
			TaskProgressDialog dialog = new TaskProgressDialog("speedDialExportCommand.title", new LoadSpeedDialsTask(), new OpenFileTask(), new ExportSpeedDialsTask())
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
			// Cleared after the dialog returns so a later run does not reuse the previous file or
			// list.
			outputFile = null;
			speedDials = null;
		}
	}
	
	private class LoadSpeedDialsTask extends Task {

		@Override
		public String getName() {
			return getMessage("speedDialExportCommand.LoadSpeedDialsTask.label");
		}

		@Override
		public TaskStatus process() {
			SpeedDialSettings settings = new SpeedDialSettings();
			try {
				loader.load(settings);
				speedDials = settings.getSpeedDials();
			} catch (TSDataAccessException e) {
				appendError("ERROR_ENCOUNTERED", e, e.getMessage());
				return TaskStatus.FAILED;
			}
			return TaskStatus.DONE;
		}
	}
	
	private class OpenFileTask extends Task {
		
		@Override
		public String getName() {
			return getMessage("speedDialExportCommand.OpenFileTask.label", outputFile.getAbsolutePath());
		}

		@Override
		public TaskStatus process() {
			// The result replaces outputFile, so ExportSpeedDialsTask writes to the name with the
			// extension. createNewFile returns false rather than failing when the file already
			// exists; the FileWriter in the next task then truncates it.
			outputFile = FileHelper.addFileExtIfRequired(outputFile, ".csv");
			try {
				outputFile.createNewFile();
			} catch (IOException e) {
				appendError("ERROR_ENCOUNTERED", e, e.getMessage());
				return TaskStatus.FAILED;
			}
			
			return TaskStatus.DONE;
		}
	}
	
	private class ExportSpeedDialsTask extends Task {
		
		@Override
		public String getName() {
			return getMessage("speedDialExportCommand.ExportSpeedDialsTask.label");
		}

		@Override
		public TaskStatus process() {
			CSVWriter writer;
			try {
				writer = new CSVWriter(new FileWriter(outputFile));
				// Header row from the map keys: INDEX, SSD, FIRST NAME, LAST NAME, PHONE NUMBER.
				writer.writeNext(fieldMap.keySet().toArray(new String[0]));
				for (SpeedDial speedDial : speedDials)
				{
					// Inactive entries are skipped, so the file holds only active speed dials.
					if (speedDial.isActive())
					{
						appendInfo("EXPORT_READ_ENTRY", speedDial.getId(), speedDial);
						String[] csv = getCSVFromSpeedDial(speedDial);
						writer.writeNext(csv);
					}
				}
				writer.close();
			} catch (Exception e) {
				appendError("ERROR_ENCOUNTERED", e, e.getMessage());
				return TaskStatus.FAILED;
			}
			
			return TaskStatus.DONE;
		}
		
		private String[] getCSVFromSpeedDial(SpeedDial speedDial)
		{
			// Each mapped property is read by name through Spring binding, in map order; for
			// example an id of 3 becomes "3" under INDEX.
			ObjectPropertyAccessStrategy accessStrategy = new ObjectPropertyAccessStrategy(speedDial);
			ArrayList<String> csv = new ArrayList<String>();
			for (String key : fieldMap.keySet())
			{				
				String property = fieldMap.get(key);
				// A null property value is written as an empty field.
				Object value = accessStrategy.getPropertyValue(property);
				csv.add(value == null ? "" : value.toString());
			}
			return csv.toArray(new String[0]);
		}
	}
	
}
