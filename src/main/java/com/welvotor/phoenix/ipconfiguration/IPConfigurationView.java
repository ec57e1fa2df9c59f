/*
 * Shows the IP configuration form, backed by the "ipConfigLoader" bean. The same IPConfiguration
 * instance is handed to the form and returned as the model object, so what the loader fills is
 * what the form edits and commits. No change set provider is supplied.
 */
package com.welvotor.phoenix.ipconfiguration;

import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.views.AbstractLoadableView;

import javax.swing.JComponent;

public class IPConfigurationView extends AbstractLoadableView<IPConfiguration> {

	private IPConfigurationForm form;

	private final IPConfiguration ipConfiguration = new IPConfiguration();
	
	@Override
	protected JComponent createForm() {
		
		form = new IPConfigurationForm(ipConfiguration, "ipconfiguration");
		addCommitableForm(form);
		return form.getControl();
	}

	@Override
	protected AbstractModelLoader<IPConfiguration> createLoader() {
		return (IPConfigurationLoader) getApplicationContext().getBean("ipConfigLoader");
	}

	@Override
	protected ChangeSetProvider getChangeSetProvider() {
		return null;
	}

	@Override
	protected IPConfiguration getModelObject() {
		return ipConfiguration;
	}

}
