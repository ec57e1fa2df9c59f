/*
 * Supplies the voicemail broadcast screen with a validating form model built from the database
 * under the name "VoicemailBroadcastMaster", and a master form bound to that same model.
 */
package com.welvotor.ui.view.voicemailBroadcasts;

import com.welvotor.ui.view.common.SingleFormLoadingView;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

public class VoicemailBroadcastView extends SingleFormLoadingView {

    @Override
    protected ValidatingFormModel createFormModel() {
        return FormModelHelper.createFormModel(getDb(), "VoicemailBroadcastMaster");
    }

    @Override
    protected Form createForm() {
        return new VoicemailBroadcastMasterForm(getFormModel());
    }
}
