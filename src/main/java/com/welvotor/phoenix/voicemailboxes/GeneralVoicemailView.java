/*
 * Presents general voicemail mailboxes. It holds one ObjectListHolder as its model, takes its
 * loader from the "gvmLoader" bean, builds a GeneralVoicemailForm over the holder and uses that
 * form as its change set provider. Before loading, it hands the call handling loader to
 * CallCascadeAssistant; closing detaches the form's listeners and resets the assistant.
 */
package com.welvotor.phoenix.voicemailboxes;

import com.welvotor.phoenix.common.forms.callcascade.CallCascadeAssistant;
import com.welvotor.phoenix.common.loaders.CallHandlingLoader;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.model.ObjectListHolder;
import com.welvotor.phoenix.views.AbstractLoadableView;

import javax.swing.JComponent;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.form.FormModelHelper;

public class GeneralVoicemailView extends
		AbstractLoadableView<ObjectListHolder<Voicemail>> {

	/**
	 * The same holder instance backs the form model and is passed to the loader as the model
	 * object.
	 */
	private final ObjectListHolder<Voicemail> voicemailBoxes = new ObjectListHolder<Voicemail>();
	private final GeneralVoicemailLoader loader;
	private GeneralVoicemailForm voicemailForm;
	
	public GeneralVoicemailView() {
		loader = (GeneralVoicemailLoader)getApplicationContext()
										.getBean("gvmLoader");
	}


	@Override
	protected JComponent createForm() {
		ValidatingFormModel formModel = 
				FormModelHelper.createFormModel(voicemailBoxes);
		voicemailForm = new GeneralVoicemailForm(formModel);
		voicemailForm.addListeners();
		addCommitableForm(voicemailForm);
		return voicemailForm.getControl();
	}


	@Override
	protected AbstractModelLoader<ObjectListHolder<Voicemail>> createLoader() {
		return loader;
	}


	@Override
	protected ChangeSetProvider getChangeSetProvider() {
		// This is null until createForm has run.
		return voicemailForm;
	}


	@Override
	protected ObjectListHolder<Voicemail> getModelObject() {
		return voicemailBoxes;
	}
	
	@Override
	public void close() {
		// The form is absent if the view closes before createForm ran, so its listeners are
		// removed only when it exists.
		if (voicemailForm != null) {
			voicemailForm.removeListeners();
		}
		CallCascadeAssistant.reset();
		super.close();
	}
	
	@Override
	protected void preLoad() throws Exception {
		// Gives the static assistant the "callHandlingLoader" bean before the model loads; close
		// later resets the assistant.
		CallHandlingLoader callHandlingLoader = (CallHandlingLoader)getApplicationContext().getBean("callHandlingLoader");
		CallCascadeAssistant.setCallHandlingLoader(callHandlingLoader);
	}

}
