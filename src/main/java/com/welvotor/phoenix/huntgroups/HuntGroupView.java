/*
 * Wires a HuntGroupSettings object to a HuntGroupMasterForm and to the huntGroupLoader bean.
 * createForm builds a form model around the settings, binds the master form to the huntGroups list
 * with HuntGroupFormObject details, and registers the form for commit. The same master form serves
 * as the change set provider, so createForm must run before getChangeSetProvider returns a form.
 */
package com.welvotor.phoenix.huntgroups;

import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.views.AbstractLoadableView;

import javax.swing.JComponent;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.form.FormModelHelper;

public class HuntGroupView extends AbstractLoadableView<HuntGroupSettings> { 
	private HuntGroupSettings huntGroupSettings = new HuntGroupSettings();
	private HuntGroupMasterForm masterForm;
		
	@Override
	protected JComponent createForm() {
		ValidatingFormModel masterModel = FormModelHelper.createFormModel(huntGroupSettings, "HuntGroup");  		
		masterForm = new HuntGroupMasterForm(masterModel, "huntGroups", "HuntGroupMaster", HuntGroupFormObject.class);
		addCommitableForm(masterForm);		
		
		return masterForm.getControl();
	}

	@Override
	protected AbstractModelLoader<HuntGroupSettings> createLoader() {		
		return (HuntGroupLoader)getApplicationContext().getBean("huntGroupLoader");
	}

	@Override	
	protected ChangeSetProvider getChangeSetProvider() {		
		return masterForm;
	}	

	@Override
	protected HuntGroupSettings getModelObject() {
		return huntGroupSettings;
	}
}
