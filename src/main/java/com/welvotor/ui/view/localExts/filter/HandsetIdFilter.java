/*
 * Limits which handset IDs the form accepts so that, for the RTX_3080 phone model, no two local
 * extensions share both a MAC address and a handset ID. It listens to the macAddress and
 * phoneModel values and to the form object, and on any change it notifies its observers that
 * results of test may have changed. test scans every local extension in the configuration
 * database, which it reaches through a communication manager that is either injected or fetched
 * lazily from the application context.
 */
package com.welvotor.ui.view.localExts.filter;

import com.welvotor.data.CommunicationManager;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.LocalExt;
import com.welvotor.model.PhoneModel;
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

public class HandsetIdFilter extends Observable implements Constraint,
		PropertyChangeListener {
	private final FormModel formModel;
	private final ValueModel macVM;
	private final ValueModel phoneModelVM;
	private static final String COMMUNICATION_MANAGER_NAME = "communicationManager";

	public HandsetIdFilter(FormModel formModel) {
		this.formModel = formModel;
		this.macVM = formModel.getValueModel("macAddress");
		this.phoneModelVM = formModel.getValueModel("phoneModel");
		macVM.addValueChangeListener(this);
		phoneModelVM.addValueChangeListener(this);
		formModel.getFormObjectHolder().addValueChangeListener(this);
	}

	public boolean test(Object argument) {
		Object pm = this.phoneModelVM.getValue();
		String mac = (String) macVM.getValue();

		// A null handset ID or an unset MAC cannot clash, so both are accepted without scanning
		// the database.
		if (argument == null || mac == null)
			return true;

		// Other phone models skip the uniqueness check and accept any handset ID.
		if (PhoneModel.RTX_3080.equals(pm)) {
			boolean contains = false;
			Object current = formModel.getFormObject();
			for (LocalExt ext : getDb().getAllLocalExts()) {
				// Skip our own entry
				if (current.equals(ext))
					continue;
				// MACs compare case-insensitively. For example, with handset ID 2 chosen, the ID
				// is rejected when another extension holds the same MAC in different letter case
				// and also has handset ID 2.
				if (mac.equalsIgnoreCase(ext.getMacAddress())
						&& argument.equals(ext.getHandsetId())) {
					contains = true;
					break;
				}
			}
			return !contains;
		}
		return true;
	}

	public void propertyChange(PropertyChangeEvent evt) {
		setChanged();
		notifyObservers();
	}

	protected static Log logger = LogFactory
			.getLog(ExtensionTypeListener.class);

	private CommunicationManager communicationManager;

	public CommunicationManager getCommunicationManager() {
		// When no setter call has supplied one, the bean named communicationManager is fetched
		// from the application context on first use and reused for later calls.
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
