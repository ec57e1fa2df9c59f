/*
 * Decides which box IDs the form offers for an extension. It accepts the box the form already
 * holds, or any box where the configuration database still returns an available local extension
 * for the selected extension type. The two-argument constructor also watches location; when the
 * location is external or both, it then refuses boxes whose returned extension is not
 * external-enabled. Every change to the watched values or the form object becomes an Observable
 * notification, and the database is reached through an injected or lazily fetched communication
 * manager.
 */
package com.welvotor.ui.view.localExts.filter;

import com.welvotor.data.CommunicationManager;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.ExtLocation;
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

public class UnitFilter extends Observable implements Constraint,
		PropertyChangeListener {
	private final ValueModel extTypeVM;
	private final ValueModel boxIdVM;
	/**
	 * Stays null with the one-argument constructor, which turns off the external check in test.
	 */
	private ValueModel locationVM = null;
	private static final String COMMUNICATION_MANAGER_NAME = "communicationManager";

	public UnitFilter(FormModel formModel) {
		this.extTypeVM = formModel.getValueModel("extensionType");
		this.boxIdVM = formModel.getValueModel("boxId");
		extTypeVM.addValueChangeListener(this);
		boxIdVM.addValueChangeListener(this);
		formModel.getFormObjectHolder().addValueChangeListener(this);
	}

	/** denna ska tillåta ValueModel condition för Location EXTERNAL */
	public UnitFilter(FormModel formModel, Boolean locationFilter) {
		// Listening to location means a switch to or from an external location also notifies
		// observers.
		this.locationVM = formModel.getValueModel("location");
		this.locationVM.addValueChangeListener(this);

		this.extTypeVM = formModel.getValueModel("extensionType");
		this.boxIdVM = formModel.getValueModel("boxId");
		extTypeVM.addValueChangeListener(this);
		boxIdVM.addValueChangeListener(this);
		formModel.getFormObjectHolder().addValueChangeListener(this);
	}

	public boolean test(Object argument) {
		Integer boxIdValue = (Integer) argument;
		Object boxId = boxIdVM.getValue();

		// The box already held by the form is accepted with no lookup and no external check.
		if (boxIdValue != null && boxIdValue.equals(boxId))
			return true;

		boolean isRegular = extTypeVM.getValue() == ExtensionType.REGULAREXT;
		// The single extension returned here is the only one the external check below looks at.
		LocalExt avail = ModelHelper.findNextAvailableLocalExt(getDb(),
				boxIdValue, null, isRegular);

		boolean requirementFulfilled = true;

		// For example, with location external, box 3 is rejected if its returned extension has
		// external disabled. With location internal, the check is skipped.
		if (locationVM != null
				&& (locationVM.getValue() == ExtLocation.LOC_EXTERNAL || locationVM
						.getValue() == ExtLocation.LOC_BOTH))
			// requirement not fulfilled for external if External outside is NOT
			// enabled
			if (avail != null && !avail.isExternalEnabled())
				requirementFulfilled = false;

		// requirementFulfilled = boolean from above condition
		// returns true if an available slot was found AND boolean from extra
		// condition for external

		return requirementFulfilled && avail != null;
	}

	public void propertyChange(PropertyChangeEvent evt) {
		setChanged();
		notifyObservers();
	}

	protected static Log logger = LogFactory
			.getLog(ExtensionTypeListener.class);

	private CommunicationManager communicationManager;

	/**
	 * When no setter call has supplied one, the bean named communicationManager is fetched from
	 * the application context on first use and cached in the field.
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
