/*
 * Decides which slot numbers the form offers for an extension, given the selected box and
 * extension type. It listens to extensionType, extId, boxId and the form object, and turns each
 * change into an Observable notification. test asks the configuration database whether the slot
 * still yields an available local extension. The database is reached through a communication
 * manager that is either injected or fetched lazily.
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

public class SlotFilter extends Observable implements Constraint,
		PropertyChangeListener {
	private final ValueModel extTypeVM;
	private final ValueModel extIdVM;
	private final ValueModel boxIdVM;
	private static final String COMMUNICATION_MANAGER_NAME = "communicationManager";

	public SlotFilter(FormModel formModel) {
		this.extTypeVM = formModel.getValueModel("extensionType");
		this.extIdVM = formModel.getValueModel("extId");
		this.boxIdVM = formModel.getValueModel("boxId");
		extTypeVM.addValueChangeListener(this);
		extIdVM.addValueChangeListener(this);
		boxIdVM.addValueChangeListener(this);
		formModel.getFormObjectHolder().addValueChangeListener(this);
	}

	public boolean test(Object argument) {
		Integer slotId = (Integer) argument; 
		Object extId = extIdVM.getValue();

		// The slot equal to the current extId is accepted without a lookup. For example, with
		// extId 12, slot 12 passes even if the lookup would return null.
		if (slotId != null && slotId.equals(extId))
			return true;

		Integer boxId = (Integer) boxIdVM.getValue();
		// A null or non-regular extension type passes false to the lookup.
		boolean isRegular = extTypeVM.getValue() == ExtensionType.REGULAREXT;

		// A null boxId or slotId is handed to the lookup unchanged, and the slot passes only when
		// the lookup returns an extension.
		LocalExt avail = ModelHelper.findNextAvailableLocalExt(getDb(), boxId,
				slotId, isRegular);
		return avail != null;
	}

	public void propertyChange(PropertyChangeEvent evt) {
		// notifyObservers only reaches observers after setChanged has flagged a change.
		setChanged();
		notifyObservers();
	}

	protected static Log logger = LogFactory
			.getLog(ExtensionTypeListener.class);

	private CommunicationManager communicationManager;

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
