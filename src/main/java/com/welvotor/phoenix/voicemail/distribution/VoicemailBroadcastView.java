/*
 * Ties together the loader, the entry holder and the master form. The loader is taken from the
 * application context as a bean, and the single holder is the model object it fills. createForm
 * wraps the holder in a validating form model and builds the master form on its "list" property.
 * The shared all-voicemails list in VoicemailList is cleared before each load and again on close.
 */
package com.welvotor.phoenix.voicemail.distribution;

import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.model.ObjectListHolder;
import com.welvotor.phoenix.views.AbstractLoadableView;

import javax.swing.JComponent;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.form.FormModelHelper;

/**
 * View for the voicemail list. 
 */
public class VoicemailBroadcastView extends AbstractLoadableView<ObjectListHolder<VoicemailBroadcast>> {

	private VoicemailBroadcastMasterForm masterForm;
	/**
	 * One holder is reused across reloads. The loader clears its list at the start of each fetch.
	 */
	private ObjectListHolder<VoicemailBroadcast> entries = new ObjectListHolder<VoicemailBroadcast>();

	/* (non-Javadoc)
	 * @see org.springframework.richclient.application.PageComponent#close()
	 */
	@Override
    public void close() {
		// masterForm stays null if the view is closed before its form was created.
		if (null != masterForm) {
			masterForm.removeListeners();
		}
		// allVoicemails is static, so a throwaway instance is enough to reach and clear the shared
		// list.
		new VoicemailList ().getAllVoicemails().clear();
		super.close();
	}

	/* (non-Javadoc)
	 * @see com.welvotor.phoenix.views.AbstractLoadableView#createForm()
	 */
	@Override
    protected JComponent createForm() {
		final ValidatingFormModel formModel =
			FormModelHelper.createFormModel(getModelObject ());

		// "list" is the holder's property that contains the entries.
		masterForm = new VoicemailBroadcastMasterForm (formModel, "list");
		masterForm.addListeners();
		// Registering the master form as commitable ties its commits to the view.
		addCommitableForm(masterForm);
		return masterForm.getControl();
	}

	/* (non-Javadoc)
	 * @see com.welvotor.phoenix.views.AbstractLoadableView#createLoader()
	 */
    @Override
    protected AbstractModelLoader<ObjectListHolder<VoicemailBroadcast>> createLoader() {
		// The bean name must match the loader's definition in the application context.
		return (VoicemailBroadcastLoader) getApplicationContext ().getBean ("voicemailBroadcastLoader");
    }

	/* (non-Javadoc)
	 * @see com.welvotor.phoenix.views.AbstractLoadableView#getChangeSetProvider()
	 */
	@Override
    protected ChangeSetProvider getChangeSetProvider() {
		return null;
    }

	/* (non-Javadoc)
	 * @see com.welvotor.phoenix.views.AbstractLoadableView#getModelObject()
	 */
	@Override
    protected ObjectListHolder<VoicemailBroadcast> getModelObject() {
	    return entries;
    }

	/* (non-Javadoc)
	 * @see com.welvotor.phoenix.views.AbstractLoadableView#preLoad()
	 */
    @Override
    protected void preLoad() throws Exception {
    	// Clears the shared voicemail list before the superclass preload step runs.
    	new VoicemailList ().getAllVoicemails().clear();
		super.preLoad ();
    }
}
