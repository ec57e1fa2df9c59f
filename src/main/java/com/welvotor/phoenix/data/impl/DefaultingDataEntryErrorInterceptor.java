/*
 * Repairs data entries that failed validation by giving them default values, and remembers each
 * affected path with its rejected value so the user can be told later. processError is called once
 * per entry and adds to a shared ordered map. displayErrorDialogIfRequired shows the collected
 * rows, if there are any, and then empties the map so the next round starts fresh. The inner
 * dialog shows one message with a Close button and a details toggle that reveals a path/value
 * table built from that map.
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
import org.springframework.richclient.dialog.ApplicationDialog;
import org.springframework.richclient.factory.ComponentFactory;

public class DefaultingDataEntryErrorInterceptor implements
		RequestErrorInterceptor {

	private static Log logger = LogFactory
			.getLog(DefaultingDataEntryErrorInterceptor.class);
	private static final String COUNTRY_INFO_PATH = "/db/countryInfo/countryCode";

	/**
	 * Maps each path to its rejected value, in the order errors were first seen. A second error on
	 * the same path replaces the value but keeps the row's position.
	 */
	private Map<String, String> errorMap = new LinkedHashMap<String, String>();

	public void processError(DataManager dataManager, AbstractEntry entry) {
		// Only DataEntry instances that carry a validation error are defaulted; any other entry
		// passes through untouched and is not recorded.
		if (entry.hasValidationError() && entry instanceof DataEntry) {
			DataEntry dentry = (DataEntry) entry;
			logger.warn("Defaulting the value of " + entry.getPath()
					+ " due to a validation error: " + entry.getValue());

			try {
				// Recorded before defaulting so the dialog shows the rejected value, and kept even
				// if the defaulting below fails.
				errorMap.put(entry.getPath(), entry.getValue());
				entry.getParamters().put("isVolatile", "1");

				// The country code is read from the data manager and translated into a country
				// information object, which is handed with the entry to
				// DefaultConfigurationHelper; the debug line after the write-back logs the entry's
				// value as the defaulted one.
				String countryStr = dataManager.get(COUNTRY_INFO_PATH);
				TSCountryInformation countryInfo = CountryInfoDataAccessType
						.instance().translateValueForModel(COUNTRY_INFO_PATH,
								countryStr);
				DefaultConfigurationHelper.setDefaultsForEntry(countryInfo,
						dentry);
				// The error flag is dropped and the entry is written back through the data
				// manager, so the defaulted value replaces the rejected one there.
				entry.getParamters().remove("error");
				dentry.setDirectToBox(true);
				dataManager.set(dentry);
				logger.debug("Defaulted the value of " + entry.getPath()
						+ " to " + entry.getValue());
			} catch (TSDataAccessException e) {
				// On failure the entry is not written back, but its path is already in the map and
				// still appears in the dialog.
				logger.error("Failed to default the validation error for "
						+ entry.getPath(), e);
			}

		}

	}

	/**
	 * Whether or not a dialog was shown, the recorded errors are cleared afterwards.
	 */
	public void displayErrorDialogIfRequired() {
		if (wasErrorFound()) {
			final DefaultedValuesDialog dialog = new DefaultedValuesDialog(
					errorMap);
			AWTEventThreadHelper.showDialog(dialog);
		}
		clearErrors();

	}

	public void clearErrors() {
		errorMap.clear();
	}

	public boolean wasErrorFound() {
		return !errorMap.isEmpty();
	}

	private class DefaultedValuesDialog extends ApplicationDialog {

		private Map<String, String> errorMap;
		private JScrollPane errorScroll;

		/**
		 * The dialog keeps the map it is given and reads it only when its button bar is built.
		 */
		public DefaultedValuesDialog(Map<String, String> errorMap) {
			setTitle(getMessage("ERROR"));
			setResizable(true);
			this.errorMap = errorMap;
		}

		@Override
		protected JComponent createDialogContentPane() {
			MiGLayoutBuilder builder = new MiGLayoutBuilder();
			builder.add(new JLabel(getMessage("Corrupted_Value_Defaulted")));
			return builder.getPanel();
		}

		@Override
		protected Object[] getCommandGroupMembers() {
			return new AbstractCommand[] { getCancelCommand(),
					getFinishCommand() };
		}

		@Override
		protected String getCancelCommandId() {
			return "Button_Close";
		}

		@Override
		protected String getFinishCommandId() {
			return "Button_Details_Collapsed";
		}

		/**
		 * Finish acts as the details toggle: it flips the table's visibility, switches the button
		 * label to match and repacks so the dialog resizes. errorScroll is set only in
		 * createButtonBar, so the bar must exist before this runs.
		 */
		@Override
		protected boolean onFinish() {
			errorScroll.setVisible(!errorScroll.isVisible());
			String detailsBtnLbl = "Button_Details_Collapsed.label";
			if (errorScroll.isVisible()) {
				detailsBtnLbl = "Button_Details_Expanded.label";
			}
			getFinishCommand().setLabel(getMessage(detailsBtnLbl));
			getDialog().pack();

			// This returns false, since the return value means "close the
			// dialog".
			return false;
		}

		@Override
		protected JComponent createButtonBar() {

			ComponentFactory componentFactory = getComponentFactory();
			MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 0, fill");

			Object[] columns = new Object[] {
					getMessage("ValidationDialogErrorInterceptor.path.label"),
					getMessage("ValidationDialogErrorInterceptor.value.label") };
			// Builds one row per recorded path in map order, with the path in column 0 and the
			// rejected value in column 1; i is the row index.
			Object[][] data = new Object[errorMap.size()][2];
			int i = 0;
			for (String path : errorMap.keySet()) {
				data[i][0] = path;
				data[i][1] = errorMap.get(path);
				i++;
			}
			JTable table = new JTable(data, columns);
			FormHelper.autoResizeTable(table, new Integer[] {});
			errorScroll = componentFactory.createScrollPane(table);
			// The table starts hidden, and with hidemode 3 MiGLayout gives the invisible scroll
			// pane no space, so the dialog first shows only the message and the buttons.
			errorScroll.setVisible(false);
			// The button row is given the table's preferred width so it already spans the table
			// when the details open.
			builder.add(super.createButtonBar(), "growx, w "
					+ errorScroll.getPreferredSize().width);
			builder.row();
			builder.add(errorScroll, "growx, growy, hidemode 3");
			return builder.getPanel();
		}
	}
}
