/*
 * Swing view that edits the VoIP number list through a master form bound to an ObjectListHolder.
 * createLoader fetches the "voipNumberLoader" bean, and createForm hands that loader to the form,
 * so createLoader must run first. preLoad registers the call handling loader with
 * CallCascadeAssistant, and close clears that state and the other static state again.
 */
package com.welvotor.phoenix.voipnumbers;

import com.welvotor.phoenix.common.forms.callcascade.CallCascadeAssistant;
import com.welvotor.phoenix.common.loaders.CallHandlingLoader;
import com.welvotor.phoenix.common.model.CallRouting;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.model.ObjectListHolder;
import com.welvotor.phoenix.views.AbstractLoadableView;

import javax.swing.JComponent;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.form.FormModelHelper;

public class VoIPNumberView extends AbstractLoadableView<ObjectListHolder<VoIPNumber>> {

	private ObjectListHolder<VoIPNumber> voipNumbers = new ObjectListHolder<VoIPNumber>();
	private VoIPNumbersMasterForm masterForm;
	private VoIPNumberLoader loader;

	public VoIPNumberView() {
	}

	@Override
	public void close() {
		loader.removeAllPropertyChangeListeners();
		CallRouting.clearExtensionMap();
		// A new VoIPNumber is built only to reach getVoipNumbers and clear it.
		new VoIPNumber().getVoipNumbers().clear();
		CallCascadeAssistant.reset();
		super.close();
	}
	
	@Override
	protected JComponent createForm() {
		ValidatingFormModel formModel = FormModelHelper.createFormModel(voipNumbers);
		// The form gets the loader set by createLoader; if createLoader has not run, it is null
		// here.
		masterForm = new VoIPNumbersMasterForm(formModel,"list","voipNumbers", loader);
		addCommitableForm(masterForm);
		return masterForm.getControl();
	}

	@Override
	protected AbstractModelLoader<ObjectListHolder<VoIPNumber>> createLoader() {
		this.loader = (VoIPNumberLoader)getApplicationContext().getBean("voipNumberLoader");
		return loader;
	}
	
	@Override
	protected ChangeSetProvider getChangeSetProvider() {
		// The master form supplies the changes that saveChangeModel writes.
		return masterForm;
	}

	@Override
	protected ObjectListHolder<VoIPNumber> getModelObject() {
		return voipNumbers;
	}
	
	@Override
	protected void preLoad() throws Exception {
		super.preLoad();
		CallHandlingLoader callHandlingLoader = (CallHandlingLoader)getApplicationContext().getBean("callHandlingLoader");
		CallCascadeAssistant.setCallHandlingLoader(callHandlingLoader);
	}
}
