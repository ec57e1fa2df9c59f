/*
 * Builds the conference room screen. One validating form model with the id "ConferenceRoom" wraps
 * the loaded configuration. The same model is passed to the master form and to a UtilityForm, so
 * both work on the same configuration.
 */
package com.welvotor.ui.view.conferenceRoom;

import com.welvotor.ui.form.UtilityForm;
import com.welvotor.ui.view.common.CompositeFormLoadingView;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

@SuppressWarnings("serial")
public class ConferenceRoomView extends CompositeFormLoadingView {
	@Override
	protected ValidatingFormModel createFormModel() {
		return FormModelHelper.createFormModel(getDb(), "ConferenceRoom");
	}

	@Override
	protected Form[] createForms() {
		return new Form[] {new ConferenceRoomMasterForm(getFormModel(), getDb()),
			new UtilityForm(getFormModel())};
	}
}
