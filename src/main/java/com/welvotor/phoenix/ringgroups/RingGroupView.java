/*
 * Swing view that edits ring groups through a RingGroupForm bound to one ObjectListHolder, with
 * the ringGroupLoader bean both loading and saving it. preLoad installs the callHandlingLoader
 * bean into CallCascadeAssistant, and close resets it and detaches the form's listeners.
 */
package com.welvotor.phoenix.ringgroups;

import com.welvotor.phoenix.common.forms.callcascade.CallCascadeAssistant;
import com.welvotor.phoenix.common.loaders.CallHandlingLoader;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.model.ObjectListHolder;
import com.welvotor.phoenix.views.AbstractLoadableView;

import javax.swing.JComponent;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.form.FormModelHelper;

public class RingGroupView extends AbstractLoadableView<ObjectListHolder<RingGroup>>{
	private final RingGroupLoader rgLoader;
	private ObjectListHolder<RingGroup> ringGroups = new ObjectListHolder<RingGroup>();
	private RingGroupForm ringGroupForm;
	
	public RingGroupView(){
		super();
		// Looked up in the constructor, so the application context must already be available when
		// the view is built.
		rgLoader = (RingGroupLoader) getApplicationContext().getBean("ringGroupLoader");
	}
	
	@Override
	protected JComponent createForm() {
		ValidatingFormModel formModel = FormModelHelper.createFormModel(ringGroups, "RingGroups");
		ringGroupForm = new RingGroupForm(formModel, rgLoader);
		ringGroupForm.addListeners();
		addCommitableForm(ringGroupForm);
		// Validation covers the master form, which also supplies the change set for saving.
		addValidatedForm(ringGroupForm.getMasterForm());
		return ringGroupForm.getControl();
	}

	@Override
	protected AbstractModelLoader<ObjectListHolder<RingGroup>> createLoader() {
		return rgLoader;
	}

	@Override
	protected ChangeSetProvider getChangeSetProvider() {
		return ringGroupForm.getMasterForm();
	}

	@Override
	protected ObjectListHolder<RingGroup> getModelObject() {
		return ringGroups;
	}
	
	@Override
	public void close(){
		// The form is null if createForm never ran, so there are no listeners to remove.
		if(ringGroupForm != null){
			ringGroupForm.removeListeners();
		}
		CallCascadeAssistant.reset();
		super.close();
	}

	@Override
	protected void preLoad() throws Exception {
		super.preLoad();
		CallHandlingLoader callHandlingLoader = (CallHandlingLoader) getApplicationContext().getBean("callHandlingLoader");
		CallCascadeAssistant.setCallHandlingLoader(callHandlingLoader);
	}
}
