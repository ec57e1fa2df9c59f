/*
 * Decides which extension types the local-extension form may offer. The constructor subscribes to
 * the form's analogSupported value and to its form object. propertyChange turns any of those
 * events into an Observable notification. test reads analogSupported and, when needed, the
 * configuration database, which it reaches through a communication manager that is either injected
 * or looked up lazily.
 */
package com.welvotor.ui.view.localExts.filter;

import com.welvotor.data.CommunicationManager;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.ExtensionType;
import com.welvotor.model.LocalExt;
import com.welvotor.model.util.ModelHelper;
import com.welvotor.ui.view.localExts.listener.ExtensionTypeListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Observable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.context.ApplicationContext;
import org.springframework.core.closure.Constraint;
import org.springframework.richclient.application.Application;

public class ExtensionTypeFilter extends Observable implements Constraint,
		PropertyChangeListener {
	private final ValueModel analogSupportedVM;
	private static final String COMMUNICATION_MANAGER_NAME = "communicationManager";

	public ExtensionTypeFilter(FormModel formModel) {
		analogSupportedVM = formModel.getValueModel("analogSupported");
		analogSupportedVM.addValueChangeListener(this);
		formModel.getFormObjectHolder().addValueChangeListener(this);
	}

	/**
	 * An IP extension is always offered. Any other type is offered when analog support is on, or
	 * otherwise only when the lookup below returns an extension.
	 */
	public boolean test(Object argument) {
		if (ExtensionType.IPEXT == argument)
			return true;

		// Boolean.TRUE.equals treats a null value the same as false, so an unset flag falls
		// through to the database lookup.
		if (Boolean.TRUE.equals(analogSupportedVM.getValue()))
			return true;
		// Find at least one available non IP slot
		LocalExt availableSlot = ModelHelper.findNextAvailableLocalExt(
				getDb(), null, null, true);
		return availableSlot != null;
	}

	public void propertyChange(PropertyChangeEvent evt) {
		// setChanged must run first, since Observable.notifyObservers does nothing unless the
		// changed flag is set.
		setChanged();
		notifyObservers();
	}

	protected static Log logger = LogFactory.getLog(ExtensionTypeListener.class);

	private CommunicationManager communicationManager;

	/**
	 * When no setter call has supplied one, the bean named communicationManager is fetched from
	 * the application context on first use and kept in the field.
	 */
	public CommunicationManager getCommunicationManager() {
		if (communicationManager == null) {
			logger
					.warn("Communication manager not set attempting to retrieve from app context");
			Application app = Application.instance();
			ApplicationContext ctx = app.getApplicationContext();
			communicationManager = (CommunicationManager) ctx
					.getBean(COMMUNICATION_MANAGER_NAME);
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
