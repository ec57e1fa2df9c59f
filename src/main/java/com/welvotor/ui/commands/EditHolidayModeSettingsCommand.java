/*
 * Opens a loading dialog over the current Mode from the database. Its form holds one
 * multi-selection month view bound to the mode's mode3Dates list.
 */
package com.welvotor.ui.commands;

import com.welvotor.model.Mode;
import com.welvotor.ui.binding.PhoenixMonthViewBinding;
import com.welvotor.ui.component.PhoenixMonthView;
import com.welvotor.ui.dialog.LoadingDialog;
import com.welvotor.ui.view.scheduling.CountryHolidayHelper;

import javax.swing.JComponent;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

/**
 * Opens a month view in which the user picks the dates of the holiday mode; the holidays of the
 * mode's country are flagged.
 */
public class EditHolidayModeSettingsCommand extends PhoenixCommand {

	public EditHolidayModeSettingsCommand() {
		super("editHolidayModeSettingsCommand");
	}

	protected void doExecuteCommand() {
		// Final so that the anonymous dialog and form classes can both read the same Mode object.
		final Mode mode = getDb().getMode();
		new LoadingDialog("Holiday_Settings") {
			@Override
			protected ValidatingFormModel createFormModel() {
				return FormModelHelper.createFormModel(mode, "HolidaySettingsForm");
			}

			@Override
			protected Form createForm() {
				return new AbstractForm(getFormModel()) {
					@Override
					protected JComponent createFormControl() {
						// false selects multiple-date mode, so the binding's value is the List of
						// dates rather than a single Date.
						PhoenixMonthView monthView = (PhoenixMonthView) new PhoenixMonthViewBinding(getFormModel(), "mode3Dates", false).getControl();
						// Without a country, nothing is flagged.
						if (mode.getMode3Country() != null) {
							monthView.setFlaggedDates(CountryHolidayHelper.getHolidays(mode.getMode3Country()));
						}
						return monthView;
					}
				};
			}
		}.showDialog();
	}
}
