package com.welvotor.data.impl;

import com.welvotor.comm.api.TSCountryInformation;
import com.welvotor.comm.api.TSCountryInformationImpl;
import com.welvotor.data.AbstractEntry;
import com.welvotor.data.DataManager;
import com.welvotor.data.RequestErrorInterceptor;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.defaults.DefaultConfigurationHelper;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.support.MiGLayoutBuilder;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.dialog.ApplicationDialog;
import org.springframework.richclient.factory.ComponentFactory;

/**
 * Provide a mechanism for dialog managers to present the user with validation
 * errors and automatically input default values for the failed entries.
 *
 */
public class SaveDefaultingErrorInterceptor implements RequestErrorInterceptor
{
	private static Log logger = LogFactory.getLog(DefaultingDataEntryErrorInterceptor.class);

	private static final String COUNTRY_INFO_PATH = "/db/countryInfo/countryCode";

	/**
	 * Linked map, so the dialog table lists errors in the order they arrived. A path that fails
	 * again keeps its first position and takes the newer message.
	 */
	private Map<String, String> errorMap = new LinkedHashMap<String, String>();


	/**
	 * Save the error message in the map to be processed later.
	 */
	public void processError(DataManager dataManager, AbstractEntry entry)
	{
		if (entry.hasValidationError())
			errorMap.putAll(entry.getValidationErrors());
	}

	/**
	 * For each error in the map, process and default the value.
	 */
	private void defaultErrors(DataManager dataManager)
	{
		// Each failed path becomes an empty entry written straight to the box, and the defaults
		// helper fills in its value.
		DataBunch bunch = new DataBunch();
		for (String path : errorMap.keySet())
		{
			DataEntry entry = new DataEntry(path);
			entry.setDirectToBox(true);
			bunch.add(entry);

			logger.warn("Defaulting the value of " + entry.getPath() + " due to a validation error: " + errorMap.get(path));
		}

		try
		{
			// get the country code and gather that defaults
			String countryStr = dataManager.get(COUNTRY_INFO_PATH);

			// A missing or non-numeric country code falls back to 1 rather than stopping the
			// defaulting.
			int code = 1; //fall back to country code 1
			try
			{
				code = Integer.parseInt(countryStr);
			}
			catch (Exception e)
			{
				//ignore
			}

			TSCountryInformation countryInformation = new TSCountryInformationImpl(code);

			// fill in the defaults for each entry
			DefaultConfigurationHelper.setDefaultsForBunch(countryInformation, bunch);

			// commit defaults
			dataManager.set(bunch);

			// log what was defaulted
			for (DataEntry e : bunch.getEntries())
				logger.debug("Defaulted the value of " + e.getPath() + " to " + e.getValue());
		}
		catch (TSDataAccessException e)
		{
			// The defaults are written with a single set call, so on failure none of them are
			// written and the dialog still reports the values as defaulted.
			logger.error("Failed to default the validation error", e);
		}
	}

	/**
	 * Prompt the user to attempt to correct the value, defaulting it if
	 * necessary.  If there are no errors, nothing happens.
	 *
	 * @return true if the dialog (and thus the errors) were defaulted.
	 */
	public boolean setErrorsToDefaults(DataManager dataManager)
	{
		if (wasErrorFound())
		{
			// The dialog shares errorMap, so the table has to be built before clearErrors empties
			// the map.
			DefaultedValuesDialog dialog = new DefaultedValuesDialog(dataManager, errorMap);
			AWTEventThreadHelper.showDialog(dialog);

			// Errors are cleared whether the user fixed them or cancelled, so a cancelled batch is
			// not offered again.
			clearErrors();

			return dialog.isDefaulted();
		}
		return false;
	}

	/**
	 * Clear all collected errors.  Subclasses should call this method when they
	 * handle an error or need to ignore a previous error.
	 */
	public void clearErrors()
	{
		errorMap.clear();
	}

	/**
	 * Check if a value was added to the error list.
	 */
	public boolean wasErrorFound()
	{
		return !errorMap.isEmpty();
	}

	/**
	 * Private inner class that represents the fix dialog.
	 */
	private class DefaultedValuesDialog extends ApplicationDialog
	{
		private DataManager dataManager;
		private Map<String, String> errorMap;
		private JScrollPane errorScroll;
		private boolean defaulted = false;

		/**
		 * Toggles the hidden error table and then repacks the dialog so it resizes to fit.
		 */
		private ActionCommand detailsButton = new ActionCommand("Button_Details_Collapsed")
		{
			protected void doExecuteCommand()
			{
				errorScroll.setVisible(!errorScroll.isVisible());
				final String key = errorScroll.isVisible() ? "Button_Details_Expanded.label" : "Button_Details_Collapsed.label";
				detailsButton.setLabel(getMessage(key));
				getDialog().pack();
			}
		};

		public DefaultedValuesDialog(DataManager dataManager, Map<String, String> errorMap)
		{
			setTitle(getMessage("ERROR"));
			setResizable(true);

			this.dataManager = dataManager;
			this.errorMap = errorMap;
		}

		protected JComponent createDialogContentPane()
		{
			MiGLayoutBuilder builder = new MiGLayoutBuilder();
			builder.add(new JLabel(getMessage("ValidationDialogErrorInterceptor.error")));
			return builder.getPanel();
		}

		protected Object[] getCommandGroupMembers()
		{
			return new AbstractCommand[] {getFinishCommand(), getCancelCommand(), detailsButton};
		}

		protected String getFinishCommandId()
		{
			return "Button_Fix";
		}

		protected void onCancel()
		{
			defaulted = false;
			super.onCancel();
		}

		protected boolean onFinish()
		{
			defaultErrors(dataManager);
			defaulted = true;

			return true;
		}

		public boolean isDefaulted()
		{
			return defaulted;
		}

		/**
		 * The error table is placed under the buttons, hidden at first. hidemode 3 makes it take
		 * no space while hidden, and the button bar is widened to the table's preferred width so
		 * showing the table does not make it wider.
		 */
		protected JComponent createButtonBar()
		{
			ComponentFactory componentFactory = getComponentFactory();
			MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 0, fill");

			final Object[] columnNames = {getMessage("ValidationDialogErrorInterceptor.path.label"), getMessage("ValidationDialogErrorInterceptor.value.label")};
			Object[][] errorArr = new Object[errorMap.size()][2];

			int index = 0;
			for (String key : errorMap.keySet())
			{
				errorArr[index][0] = key;
				errorArr[index][1] = errorMap.get(key);
				index++;
			}

			JTable table = new JTable(errorArr, columnNames);
			FormHelper.autoResizeTable(table, new Integer[] {});
			errorScroll = componentFactory.createScrollPane(table);
			errorScroll.setVisible(false);

			builder.add(super.createButtonBar(), "growx, w " + errorScroll.getPreferredSize().width);
			builder.row();
			builder.add(errorScroll, "growx, growy, hidemode 3");

			return builder.getPanel();
		}
	}
}
