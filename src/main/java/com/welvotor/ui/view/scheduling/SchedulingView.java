/*
 * Builds a scheduling view from one form model over the "ModeSettings" part of the database, shown
 * as a mode settings form above a scheduling master form with row constraints "[][grow]". When the
 * system connection is not file-based, createForms wraps the "system.time.dateAndTime" value model
 * in a running calendar value model, and componentClosed stops that wrapper when the view closes.
 */
package com.welvotor.ui.view.scheduling;

import com.welvotor.data.CommunicationManager;
import com.welvotor.ui.valueModel.RunningCalendarValueModel;
import com.welvotor.ui.view.common.CompositeFormLoadingView;

import org.springframework.binding.form.ConfigurableFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

public class SchedulingView extends CompositeFormLoadingView {
	/**
	 * Stays null for file connections, which is why componentClosed checks it before stopping.
	 */
	private RunningCalendarValueModel runningValueModel = null;
	
	public SchedulingView() {
	}
	
	public void componentClosed() {
		if (runningValueModel != null)
			runningValueModel.stop();
	}

	@Override
	protected ValidatingFormModel createFormModel() {
		return FormModelHelper.createFormModel(getDb(), "ModeSettings");
	}
	
	@Override
	protected String getRowConstraints() {
		return "[][grow]";
	}
	
	@Override
	protected Form[] createForms() {
		CommunicationManager.ConnectionType connectionType = getCommunicationManager().getSystemConnectionType();
        
		// Ensure that the date-time value is regularly updated if appropriate
		if (connectionType != CommunicationManager.ConnectionType.CONNTYPE_FILE) {
	        ConfigurableFormModel formModel = getFormModel();
	        ValueModel oldVM = formModel.getValueModel("system.time.dateAndTime");
			runningValueModel = new RunningCalendarValueModel(oldVM);
			// This runs before the forms below are built, so any form that binds this path is
			// created against the wrapper and not against the original value model.
			formModel.add("system.time.dateAndTime", runningValueModel);
		}
		
		return new Form[] {
			new ModeSettingsForm(getFormModel()),
			new SchedulingMasterForm(getFormModel(), connectionType),
		};
	}
}
