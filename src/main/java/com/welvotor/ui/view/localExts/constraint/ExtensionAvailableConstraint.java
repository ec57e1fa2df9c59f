/*
 * Validates the extId property of a local extension form: the check passes unless the chosen
 * extension type is a regular extension and the selected box still has a free local extension. It
 * reads boxId and extensionType through value models taken from the form in the constructor. The
 * configuration database is reached through a communication manager that is either injected or
 * looked up lazily.
 */
package com.welvotor.ui.view.localExts.constraint;

import com.welvotor.data.CommunicationManager;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.ExtensionType;
import com.welvotor.model.LocalExt;
import com.welvotor.model.util.ModelHelper;
import com.welvotor.ui.view.localExts.listener.ExtensionTypeListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.binding.PropertyAccessStrategy;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.context.ApplicationContext;
import org.springframework.richclient.application.Application;

public class ExtensionAvailableConstraint extends LocalExtConstraint {

	private ValueModel extTypeVM = null;
	private ValueModel boxIdVM = null;
	private static final String COMMUNICATION_MANAGER_NAME = "communicationManager";

	public ExtensionAvailableConstraint(FormModel formModel) {
		super("extId");
		formModel.getValueModel("extId");
		this.boxIdVM = formModel.getValueModel("boxId");
		this.extTypeVM = formModel.getValueModel("extensionType");	
	}
	
	protected static Log logger = LogFactory.getLog(ExtensionTypeListener.class);
	private CommunicationManager communicationManager;

	public CommunicationManager getCommunicationManager() {
		// When nothing was injected, the manager is fetched from the application context by bean
		// name on first use and cached, so the warning is logged once per instance.
		if (this.communicationManager == null) {
			logger.warn("Communication manager not set attempting to retrieve from app context");
			Application app = Application.instance();
			ApplicationContext ctx = app.getApplicationContext();
			this.communicationManager = (CommunicationManager)ctx.getBean(COMMUNICATION_MANAGER_NAME);
		}
		return communicationManager;
	}

	public void setCommunicationManager(CommunicationManager communicationManager) {
		this.communicationManager = communicationManager;
	}

	public ConfigurationDb getDb() {
		// Each call goes through the manager, so it triggers the lazy lookup if needed.
		return getCommunicationManager().getDataManager().getDb();
	}
	
	@Override
	protected boolean test(PropertyAccessStrategy accessStrategy) {
		// Stays true for any extension type other than a regular extension, a null type included,
		// because requiresAnalog is then false.
		boolean OneExtension = true;
		Integer boxId = (Integer)this.boxIdVM.getValue();
		
		//What happens if isAnalog is null?  Should we do this or not? 
		//Should we error out? --- Is the extType=null valid?
		boolean requiresAnalog = (extTypeVM.getValue() == ExtensionType.REGULAREXT);
		
		if (requiresAnalog) {
			LocalExt avaialbleExt = ModelHelper.findNextAvailableLocalExt(getDb(), boxId, null, requiresAnalog);	
			// A non-null result means the box has a free regular extension, which makes the
			// constraint fail.
			if (avaialbleExt != null) {
				//An extension is available on the unit.
				OneExtension = false;
			}
		}
	
		return OneExtension;
	}

}
