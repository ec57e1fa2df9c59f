/*
 * Fails when another active extension has the same MAC address and uniqueness applies to either
 * extension's model. The display name of the first conflicting extension is kept for the error
 * message. The configuration is reached through the communication manager, which is looked up from
 * the application context if it was not injected.
 */
package com.welvotor.ui.view.localExts.constraint;

import com.welvotor.data.CommunicationManager;
import com.welvotor.model.Box;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.LocalExt;
import com.welvotor.model.PhoneModel;
import com.welvotor.ui.constraints.TypeArgsResolvable;
import com.welvotor.ui.view.localExts.listener.ExtensionTypeListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.binding.PropertyAccessStrategy;
import org.springframework.context.ApplicationContext;
import org.springframework.richclient.application.Application;
import org.springframework.rules.reporting.TypeResolvable;

public class UniqueMacAddressConstraint extends LocalExtConstraint implements TypeResolvable, TypeArgsResolvable {

	/**
	 * Filled on a failed test and returned by getTypeArgs; a later passing test does not reset it.
	 */
	private Object[] messageArgs = new Object[0];

	public UniqueMacAddressConstraint() {
		super(MAC_ADDRESS_PROP);
	}

	protected boolean test(final PropertyAccessStrategy accessStrategy) {
		final Object currentSelection = accessStrategy.getDomainObject();
		final Object currentMac = accessStrategy.getPropertyValue(getPropertyName());
		final PhoneModel currentModel = (PhoneModel)accessStrategy.getPropertyValue(PHONE_MODEL_PROP);
		
		// With no phone model chosen, there is nothing to check, so the rule passes.
		if(currentModel == null){
			return true;
		}

		final ConfigurationDb db = getDb();
		for (Box box : db.getBox()) {
			for (LocalExt localExt : box.getLocalExt()) {
				//Check the other active extensions for a conflicting MAC address
				if (!currentSelection.equals(localExt) && localExt.isActive()){
					PhoneModel model = localExt.getPhoneModel();
					// A conflict needs the other model to require a MAC and either model to
					// require a unique one. For example, if both use MAC X and only the current
					// model requires uniqueness, it fails; a null current MAC never conflicts.
					if (model.isMacRequired() && ((currentModel.isUniqueMacRequired() || model.isUniqueMacRequired())) && currentMac != null && currentMac.equals(localExt.getMacAddress())) {
						messageArgs = new Object[] {
							localExt.getDisplayName()
						};
						return false;
					}
				}
			}
		}
		return true;
	}
	@Override
	public boolean isDependentOn(final String propertyName) {
		// The test reads the phone model, so changing it triggers revalidation of the MAC address.
		if (PHONE_MODEL_PROP.equals(propertyName)) {
			return true;
		}
		return super.isDependentOn(propertyName);
	}

	public String getType() {
		// Message key used for the validation error; its argument comes from getTypeArgs.
		return "UniqueValueConstraint.label";
	}

	public Object[] getTypeArgs() {
		return messageArgs;
	}

	private static final String COMMUNICATION_MANAGER_NAME = "communicationManager";
	protected static Log logger = LogFactory.getLog(ExtensionTypeListener.class);
	private CommunicationManager communicationManager;

	public CommunicationManager getCommunicationManager() {
		// The bean is fetched once and cached in the field; a setter call beforehand skips the
		// lookup.
		if (communicationManager == null) {
			logger.warn("Communication manager not set attempting to retrieve from app context");
			final Application app = Application.instance();
			final ApplicationContext ctx = app.getApplicationContext();
			communicationManager = (CommunicationManager) ctx.getBean(COMMUNICATION_MANAGER_NAME);
		}
		return communicationManager;
	}

	public void setCommunicationManager(CommunicationManager communicationManager) {
		this.communicationManager = communicationManager;
	}

	public ConfigurationDb getDb() {
		return getCommunicationManager().getDataManager().getDb();
	}
}
