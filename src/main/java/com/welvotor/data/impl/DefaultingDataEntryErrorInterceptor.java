/*
 * Turns validation errors on data entries into defaulted values, then tells the user which ones
 * were changed. processError records each failing DataEntry's path and rejected value, builds
 * country information from the stored country code, lets DefaultConfigurationHelper reset the
 * entry, and writes it back through the DataManager. The recorded pairs stay in an
 * insertion-ordered map that displayErrorDialogIfRequired shows in a dialog and then empties.
 * Callers therefore run processError over a batch of entries first and make the dialog call last.
 */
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
import org.springframework.richclient.dialog.ApplicationDialog;
import org.springframework.richclient.factory.ComponentFactory;

public class DefaultingDataEntryErrorInterceptor implements RequestErrorInterceptor {

	private static Log logger = LogFactory.getLog(DefaultingDataEntryErrorInterceptor.class);
	private static final String COUNTRY_INFO_PATH = "/db/countryInfo/countryCode";
	/**
	 * Maps each path to its rejected value, in the order paths were first seen; a path that fails
	 * again keeps its place but holds its latest rejected value.
	 */
	private Map<String, String> errorMap;

	public DefaultingDataEntryErrorInterceptor() {
		errorMap = new LinkedHashMap<String, String>();
	}

	@Override
	public void processError(DataManager dataManager, AbstractEntry entry) {
		if (entry.hasValidationError()) {
			// Entries of any other type are neither defaulted nor recorded.
			if (entry instanceof DataEntry) {

				final DataEntry dentry = (DataEntry) entry;

				logger.warn("Defaulting the value of " + entry.getPath()
						+ " due to a validation error: " + entry.getValue());

				try {
					// Recorded before defaulting so the dialog shows the rejected value; the path
					// stays recorded even if a later step here throws.
					errorMap.put(entry.getPath(), entry.getValue());

					// Mark the entry as volatile before it is defaulted
					entry.getParamters().put("isVolatile", "1");

					String countryStr = dataManager.get(COUNTRY_INFO_PATH);
					// Falls back to country code 1 when the stored value is missing or not a
					// number, because Integer.parseInt throws for null and for non-numeric text.
					int countryCode = 1;
					try {
						countryCode = Integer.parseInt(countryStr);
					} catch (Exception e) {
						/* do nothing */
					}
					TSCountryInformation countryInfo = new TSCountryInformationImpl(countryCode);

					DefaultConfigurationHelper.setDefaultsForEntry(countryInfo, dentry);

					entry.getParamters().remove("error");
					dentry.setDirectToBox(true);
					dataManager.set(dentry);
					logger.debug("Defaulted the value of " + entry.getPath() + " to "
							+ entry.getValue());
				} catch (TSDataAccessException e) {
					// A failed read or write is only logged, so no exception reaches the caller.
					logger.error("Failed to default the validation error for " + entry.getPath(), e);
				}
			}
		}
	}

	public void displayErrorDialogIfRequired() {
		if (wasErrorFound()) {
			AWTEventThreadHelper.showDialog(new DefaultedValuesDialog(errorMap));
		}
		clearErrors();
	}

	public void clearErrors() {
		errorMap.clear();
	}

	public boolean wasErrorFound() {
		return !errorMap.isEmpty();
	}

	/**
	 * Error dialog whose content is a single message; the details button in its button bar shows
	 * or hides a table of the defaulted paths and their rejected values.
	 */
	private class DefaultedValuesDialog extends ApplicationDialog {

		private Map<String, String> errorMap;
		private JScrollPane errorScroll;

		public DefaultedValuesDialog(Map<String, String> errorMap) {
			super();

			setTitle(getMessage("ERROR"));
			setResizable(true);

			this.errorMap = errorMap;
		}

		@Override
		protected JComponent createDialogContentPane() {

			MiGLayoutBuilder builder = new MiGLayoutBuilder();
			builder.add(new JLabel(this.getMessage("Corrupted_Value_Defaulted")));

			return builder.getPanel();
		}

		@Override
		protected Object[] getCommandGroupMembers() {
			return new AbstractCommand[] { getCancelCommand(), getFinishCommand() };
		}

		@Override
		protected String getCancelCommandId() {
			return "Button_Close";
		}

		@Override
		protected String getFinishCommandId() {
			return "Button_Details_Collapsed";
		}

		@Override
		protected boolean onFinish() {
			// errorScroll is created in createButtonBar, so this depends on the button bar having
			// been built; returning false keeps the dialog open, so the button works as a toggle.
			errorScroll.setVisible(!errorScroll.isVisible());
			String detailsBtnLbl = errorScroll.isVisible() ? "Button_Details_Expanded.label"
					: "Button_Details_Collapsed.label";
			getFinishCommand().setLabel(getMessage(detailsBtnLbl));
			getDialog().pack();

			return false;
		}

		@Override
		protected JComponent createButtonBar() {
			ComponentFactory componentFactory = getComponentFactory();
			MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 0, fill");
			// Table
			Object[] columns = { getMessage("ValidationDialogErrorInterceptor.path.label"),
					getMessage("ValidationDialogErrorInterceptor.value.label") };
			// Builds one row per recorded path in the map's insertion order, with the rejected
			// value in the second column.
			Object[][] data = new Object[errorMap.size()][2];
			int i = 0;
			for (String path : errorMap.keySet()) {
				data[i][0] = path;
				data[i][1] = errorMap.get(path);
				i++;
			}
			JTable table = new JTable(data, columns);
			FormHelper.autoResizeTable(table);

			errorScroll = componentFactory.createScrollPane(table);
			errorScroll.setVisible(false);

			// The button bar takes the hidden table's preferred width, and MiG's hidemode 3 makes
			// the hidden table take no space until it is shown.
			builder.add(super.createButtonBar(), "growx, w " + errorScroll.getPreferredSize().width);
			builder.row();
			builder.add(errorScroll, "growx, growy, hidemode 3");
			return builder.getPanel();
		}

	}

}
