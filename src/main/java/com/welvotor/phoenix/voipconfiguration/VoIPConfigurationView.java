/*
 * Loadable view that shows the VoIP configuration form. It creates one VoIPConfiguration, wraps it
 * in a form model for the form, and returns that same instance as the model object. The loader
 * bean named "voipConfigLoader" fills and saves that instance.
 */
package com.welvotor.phoenix.voipconfiguration;

import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.views.AbstractLoadableView;

import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.form.FormModelHelper;

public class VoIPConfigurationView extends AbstractLoadableView<VoIPConfiguration> {
	private VoIPConfiguration voipConfiguration = new VoIPConfiguration();
	private VoIPConfigurationForm form;
	
	@Override
	protected JComponent createForm() {
		FormModel formModel = FormModelHelper.createFormModel(voipConfiguration);
		form = new VoIPConfigurationForm(formModel, "voipConfig");

		// Both the outer form and its master form are registered so that a commit covers the
		// options and the provider list.
		addCommitableForm(form);
		addCommitableForm(form.getMasterForm());
		
		return form.getControl();
	}
	
	@Override
	protected AbstractModelLoader<VoIPConfiguration> createLoader() {
		return (VoIPConfigurationLoader)getApplicationContext().getBean("voipConfigLoader");
	}
	
	@Override
	protected ChangeSetProvider getChangeSetProvider() {
		return null;
	}
	
	@Override
	protected VoIPConfiguration getModelObject() {
		return voipConfiguration;
	}
	
}
