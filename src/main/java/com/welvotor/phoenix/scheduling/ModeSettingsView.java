/*
 * Hosts the mode settings screen: it owns one ModeSettings object, builds the master form over it,
 * and takes the loader from the application context by bean name. The master form serves as both
 * the committable form and the change source.
 */
package com.welvotor.phoenix.scheduling;

import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.views.AbstractLoadableView;

import javax.swing.JComponent;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.form.FormModelHelper;

public class ModeSettingsView extends AbstractLoadableView<ModeSettings> {
	private ModeSettings settings = new ModeSettings();
	private ModeSettingsMasterForm masterForm;
	
	@Override
	protected JComponent createForm() {
		ValidatingFormModel masterModel = FormModelHelper.createFormModel(settings, "ModeSettings");
		
		masterForm = new ModeSettingsMasterForm(masterModel, "daysOfWeek", "ModeSettings", ScheduleDayOfWeek.class);
		addCommitableForm(masterForm);
		return masterForm.getControl();
	}

	@Override
	protected AbstractModelLoader<ModeSettings> createLoader() {
		return (ModeSettingsLoader) getApplicationContext().getBean("modeSettingsLoader");
	}

	@Override
	public void close() {
		super.close();
		// Without this stop, the calendar's background thread would keep ticking after the view
		// closes.
		if (settings.getRunningCalendar() != null) {
			settings.getRunningCalendar().stop();
		}
	}

	@Override
	protected ChangeSetProvider getChangeSetProvider() {
		return masterForm;
	}

	@Override
	protected ModeSettings getModelObject() {
		return settings;
	}
}
