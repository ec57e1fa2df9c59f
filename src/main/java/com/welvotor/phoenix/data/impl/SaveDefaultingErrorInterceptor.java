/*
 * Collects validation errors from failed save entries and, on request, offers to reset the failing
 * settings to country defaults. processError merges each entry's path-to-message errors into
 * errorMap. setErrorsToDefaults shows a dialog listing those errors, clears the map, and returns
 * whether the user confirmed. Confirming runs defaultErrors, which reads the country information,
 * fills in defaults for every failed path and writes them back in one set call.
 */
package com.welvotor.phoenix.data.impl;

import com.welvotor.comm.api.TSCountryInformation;
import com.welvotor.phoenix.common.forms.FormHelper;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.data.AbstractEntry;
import com.welvotor.phoenix.data.DataManager;
import com.welvotor.phoenix.data.RequestErrorInterceptor;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.CountryInfoDataAccessType;
import com.welvotor.phoenix.util.AWTEventThreadHelper;
import com.welvotor.phoenix.util.DefaultConfigurationHelper;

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
 * This error interceptor will default the value of a setting value that failed validation
 * and then continue to save the request.
 */
public class SaveDefaultingErrorInterceptor implements RequestErrorInterceptor
{
	private static Log logger = LogFactory.getLog(DefaultingDataEntryErrorInterceptor.class);
	private static final String COUNTRY_INFO_PATH = "/db/countryInfo/countryCode";
	/**
	 * Insertion order keeps the log lines and the details table in the order errors were reported;
	 * a path reported twice keeps its first position but takes the later message.
	 */
	private Map<String, String> errorMap = new LinkedHashMap<String, String>();

	public void processError(DataManager dataManager, AbstractEntry entry)
	{
		if (entry.hasValidationError())
		{
			errorMap.putAll(entry.getValidationErrors());
		}
	}

	private void defaultErrors(DataManager dataManager)
	{
		DataBunch bunch = new DataBunch();
		// Find the default value for all the errors
		for (String path : errorMap.keySet())
		{
			DataEntry entry = new DataEntry(path);
			entry.setDirectToBox(true);
			bunch.add(entry);
			logger.warn("Defaulting the value of " + entry.getPath() + " due to a validation error: " + errorMap.get(path));
		}

		try
		{
			// The country code is read fresh and converted to country information, so defaults
			// match the currently stored country.
			String countryStr = dataManager.get(COUNTRY_INFO_PATH);
			TSCountryInformation countryInfo = CountryInfoDataAccessType.instance().translateValueForModel(COUNTRY_INFO_PATH, countryStr);			
			DefaultConfigurationHelper.setDefaultsForBunch(countryInfo, bunch);
			// A failure in the read, the conversion or this write is only logged; the dialog still
			// reports the values as defaulted.
			dataManager.set(bunch);
			for (DataEntry entry : bunch.getEntries())
			{
				logger.debug("Defaulted the value of " + entry.getPath() + " to " + entry.getValue());
			}
		}
		catch (TSDataAccessException ex)
		{
			logger.error("Failed to default the validation error", ex);
		}
	}

	public boolean setErrorsToDefaults(DataManager dataManager)
	{
		// Stays false when no errors were recorded, so no dialog is shown.
		boolean fixed = false;
		// If an error has occurred, ask the user what they want to do
		if (wasErrorFound())
		{			
			DefaultedValuesDialog dialog = new DefaultedValuesDialog(dataManager, errorMap);
			AWTEventThreadHelper.showDialog(dialog);
			// The dialog holds this same map instance, so clearing also empties its view; the
			// defaulting in onFinish has to happen before this point.
			clearErrors();
			fixed = dialog.isDefaulted();
		}

		return fixed;
	}

	public void clearErrors()
	{
		errorMap.clear();
	}

	public boolean wasErrorFound()
	{
		return !errorMap.isEmpty();
	}

	/**
	 * An inner, non-static class, so onFinish can call the outer defaultErrors with the dialog's
	 * DataManager.
	 */
	private class DefaultedValuesDialog extends ApplicationDialog
	{
		private DataManager dataManager;
		private Map<String, String> errorMap;
		private JScrollPane errorScroll;
		private boolean defaulted = false;

		public DefaultedValuesDialog(DataManager dataManager, Map<String, String> errorMap)
		{
			setTitle(getMessage("ERROR"));
			setResizable(true);
			this.dataManager = dataManager;
			this.errorMap = errorMap;
		}

		@Override
		protected JComponent createDialogContentPane()
		{
			MiGLayoutBuilder builder = new MiGLayoutBuilder();
			builder.add(new JLabel(getMessage("ValidationDialogErrorInterceptor.error")));

			return builder.getPanel();
		}

		/**
		 * Toggles the details table, swaps the button label to match, and repacks so the dialog
		 * resizes around the shown or hidden table.
		 */
		private ActionCommand detailsButton = new ActionCommand("Button_Details_Collapsed") {
			@Override
			protected void doExecuteCommand()
			{
				errorScroll.setVisible(!errorScroll.isVisible());
				String detailsBtnLbl;
				if (errorScroll.isVisible())
				{
					detailsBtnLbl = "Button_Details_Expanded.label";
				}
				else
				{
					detailsBtnLbl = "Button_Details_Collapsed.label";
				}
				detailsButton.setLabel(DefaultedValuesDialog.this.getMessage(detailsBtnLbl));
				getDialog().pack();
			}
		};

		@Override
		protected Object[] getCommandGroupMembers()
		{
			// Button order in the bar: Fix, Cancel, then Details.
			return new AbstractCommand[] {getFinishCommand(), getCancelCommand(), detailsButton};
		}

		@Override
		protected String getFinishCommandId()
		{
			return "Button_Fix";
		}

		@Override
		protected void onCancel()
		{
			// Leave the values unchanged when the user cancels
			defaulted = false;
			super.onCancel();
		}

		@Override
		protected boolean onFinish()
		{
			// Reset the failed values to their defaults when the user confirms
			defaultErrors(dataManager);
			defaulted = true;
			// Returning true lets the dialog close after the defaults are applied.
			return true;
		}

		public boolean isDefaulted()
		{
			return defaulted;
		}

		@Override
		protected JComponent createButtonBar()
		{
			ComponentFactory componentFactory = getComponentFactory();
			MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 0, fill");

			// Initialize the table
			Object[] columns = {getMessage("ValidationDialogErrorInterceptor.path.label"), getMessage("ValidationDialogErrorInterceptor.value.label")};
			// One row per recorded error, holding the setting path and its validation message.
			Object[][] data = new Object[errorMap.size()][2];
			int i = 0;

			for (String path : errorMap.keySet())
			{
				data[i][0] = path;
				data[i][1] = errorMap.get(path);
				i++;
			}
			JTable table = new JTable(data, columns);
			FormHelper.autoResizeTable(table, new Integer[0]);
			errorScroll = componentFactory.createScrollPane(table);
			// Hidden until Details is pressed; hidemode 3 in the layout below means the hidden
			// table takes no space.
			errorScroll.setVisible(false);
			// The button bar is given the table's preferred width, so expanding the details does
			// not have to widen the dialog.
			builder.add(super.createButtonBar(), "growx, w " + errorScroll.getPreferredSize().width);
			builder.row();
			builder.add(errorScroll, "growx, growy, hidemode 3");
			return builder.getPanel();
		}
	}
}
