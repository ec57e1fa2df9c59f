/*
 * Filters the user extension type combo by asking the configuration database whether a free
 * extension of the matching kind exists. The type of the current User form object always passes,
 * so an existing choice stays selectable. The database comes from a CommunicationManager; if none
 * has been injected, it is fetched on first use from the Spring application context bean
 * "communicationManager".
 */
package com.welvotor.ui.wizard.initialSetup.users;

import com.welvotor.data.CommunicationManager;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.LocalExt;
import com.welvotor.model.RemoteExt;
import com.welvotor.model.util.ModelHelper;
import com.welvotor.ui.view.localExts.listener.ExtensionTypeListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Observable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.binding.form.FormModel;
import org.springframework.context.ApplicationContext;
import org.springframework.core.closure.Constraint;
import org.springframework.richclient.application.Application;

public class UserExtTypeFilter extends Observable implements Constraint, PropertyChangeListener {

	/**
	 * The current form object's type, updated in propertyChange and compared by identity; while it
	 * is null, a null argument passes.
	 */
	private Object unFiltered = null;
		
	public UserExtTypeFilter(FormModel formModel) {
		formModel.getFormObjectHolder().addValueChangeListener(this);
	}
	
	@Override
	public boolean test(Object argument) {
		if (unFiltered == argument)
			return true;
		else if (UserExtType.INTERNAL_ANALOG == argument) {
			// Analog calls the search with true as its last argument; IP and external call it with
			// false; mobile needs a free remote extension.
			LocalExt ext = ModelHelper.findNextAvailableLocalExt(getDb(), null, null, true);
			return ext != null;
		} else if (UserExtType.INTERNAL_IP == argument || UserExtType.EXTERNAL == argument) {
			LocalExt ext = ModelHelper.findNextAvailableLocalExt(getDb(), null, null, false);
			return ext != null;
		} else if (UserExtType.MOBILE == argument) {
			RemoteExt ext = ModelHelper.findNextAvailableRemoteExt(getDb());
			return ext != null;
		} else
			return true;
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// The new form object must be a non-null User, or this cast and call throw.
		unFiltered = ((User)evt.getNewValue()).getUserExtType();

		setChanged();
		notifyObservers();
	}

	/**
	 * Logs under ExtensionTypeListener's category.
	 */
	protected static Log logger = LogFactory.getLog(ExtensionTypeListener.class);

	private static final String COMMUNICATION_MANAGER_NAME = "communicationManager";
	private CommunicationManager communicationManager;	
	public CommunicationManager getCommunicationManager() {
		// Looked up lazily and then cached, so the warning is logged only once per filter
		// instance.
		if (communicationManager == null) {
			logger.warn("Communication manager not set attempting to retrieve from app context");
			Application app = Application.instance();
			ApplicationContext ctx = app.getApplicationContext();
			communicationManager = (CommunicationManager) ctx.getBean(
					COMMUNICATION_MANAGER_NAME);
		}
		return communicationManager;
	}
	public void setCommunicationManager(CommunicationManager communicationManager) {
		this.communicationManager = communicationManager;
	}

	public ConfigurationDb getDb() {
		// Every call goes through the manager, so each test triggers a fresh database search.
		return getCommunicationManager().getDataManager().getDb();
	}
}
