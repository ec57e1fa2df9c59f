/*
 * Supplies the IP configuration view's forms, all built over one validating form model created
 * from the configuration database, so they edit the same object; system mode adds a port
 * forwarding form.
 */
package com.welvotor.ui.view.ipConfiguration;

import com.welvotor.data.CommunicationManager;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.ui.view.common.CompositeFormLoadingView;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.context.ApplicationContext;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

public class IPConfigurationView extends CompositeFormLoadingView {

	@Override
	protected Form[] createForms() {

		// Both branches put IPConfigForm first, and every form receives the model from
		// getFormModel().
		if (getCommunicationManager().isSystem())
			return new Form[] { new IPConfigForm(getFormModel()), new PublicNetworkingForm(getFormModel()), new PortForwardingForm(getFormModel()) };
		else
			return new Form[] { new IPConfigForm(getFormModel()), new PublicNetworkingForm(getFormModel()) };
	}

	@Override
	protected ValidatingFormModel createFormModel() {
		// The model wraps the database returned by getDb() under the id "ipconfiguration".
		return FormModelHelper.createFormModel(getDb(), "ipconfiguration");
	}

	@Override
	public void componentLoaded() {
		// nothing so far
	}

	private static final String COMMUNICATION_MANAGER_NAME = "communicationManager";

	private CommunicationManager communicationManager;

	@Override
	public CommunicationManager getCommunicationManager() {
		// Resolves the "communicationManager" bean lazily when none was set, without logging, and
		// caches it for later calls.
		if (communicationManager == null) {
			Application app = Application.instance();
			ApplicationContext ctx = app.getApplicationContext();
			communicationManager = (CommunicationManager) ctx.getBean(COMMUNICATION_MANAGER_NAME);
		}
		return communicationManager;
	}

	@Override
	public void setCommunicationManager(CommunicationManager communicationManager) {
		this.communicationManager = communicationManager;
	}

	@Override
	public ConfigurationDb getDb() {
		return getCommunicationManager().getDataManager().getDb();
	}
}
