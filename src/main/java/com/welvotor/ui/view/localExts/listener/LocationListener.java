/*
 * Reacts to edits of a local extension's location field. When the location is edited to anything
 * other than LOC_INTERNAL and the phone model has line appearance, the default group page keys are
 * recomputed for that model and location. Every active RTX_3080 extension in the configuration
 * database whose MAC address equals the form's also gets the new location. That location is
 * written straight onto the database object, not through the form. The constructor registers on
 * the location value model and runs the handler once with a null event.
 */
package com.welvotor.ui.view.localExts.listener;

import com.welvotor.data.CommunicationManager;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.ExtLocation;
import com.welvotor.model.LocalExt;
import com.welvotor.model.PhoneModel;
import com.welvotor.ui.view.localExts.lineAppearance.DefaultLineAppearanceCommand;
import com.welvotor.ui.view.localExts.lineAppearance.LineAppearanceProperties;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.binding.form.FieldMetadata;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.context.ApplicationContext;
import org.springframework.richclient.application.Application;

public class LocationListener implements PropertyChangeListener {
	private final FormModel formModel;
	private final ValueModel locationVM;
	private final FieldMetadata locationMeta;
	private final ValueModel macAddressVM;

	private LocationListener(FormModel formModel) {
		this.formModel = formModel;

		this.macAddressVM = formModel.getValueModel("macAddress");
		this.locationVM = formModel.getValueModel("location");
		this.locationMeta = formModel.getFieldMetadata("location");

		this.locationVM.addValueChangeListener(this);
		// With a null event the database loop below is skipped, so this initial call can at most
		// recompute the group page keys.
		this.propertyChange(null);
	}

	public static void initialize(FormModel formModel) {
		new LocationListener(formModel);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {

		boolean isDirty = this.locationMeta.isDirty();
		ExtLocation location = (ExtLocation)this.locationVM.getValue();

		// location changed
		if (isDirty && location != ExtLocation.LOC_INTERNAL) {

			// If phone model support line appearance
			PhoneModel phoneModel = (PhoneModel)this.formModel.getValueModel("phoneModel").getValue();
			// A phone model may not be set yet when the location is dirty.
			if (phoneModel != null && phoneModel.isHasLineApperance()) {
				// Recalculate default line appearance
				LineAppearanceProperties properties = new LineAppearanceProperties(phoneModel, location);
				// Only defaultGroupPageKeys runs here, whereas the hotline and phone model
				// listeners call execute.
				new DefaultLineAppearanceCommand(formModel, properties).defaultGroupPageKeys();
			}
		}

		// special handling for rtx3080, change all rtx3080 connected to the same phone
		if (evt != null && isDirty && macAddressVM.getValue() != null) {
			ConfigurationDb db = getDb();
			for (LocalExt lext : db.getAllLocalExts()) {
				if (lext.isActive() && lext.getPhoneModel() == PhoneModel.RTX_3080) {
					// The form's address is compared through toString against each entry's stored
					// string. The extension being edited also matches if it is in the list and
					// active.
					if (macAddressVM.getValue().toString().equals(lext.getMacAddress())) {
						lext.setLocation(location);
					}
				}
			}
		}
	}

	protected static Log logger = LogFactory.getLog(LocationListener.class);

	private static final String COMMUNICATION_MANAGER_NAME = "communicationManager";
	private CommunicationManager communicationManager;

	public CommunicationManager getCommunicationManager() {
		if (this.communicationManager == null) { // fallback to spring configure way
			logger.warn("Communication manager not set attempting to retrieve from app context");
			Application app = Application.instance();
			ApplicationContext ctx = app.getApplicationContext();
			this.communicationManager = (CommunicationManager)ctx.getBean(COMMUNICATION_MANAGER_NAME);

		}
		return this.communicationManager;
	}

	public void setCommunicationManager(CommunicationManager communicationManager) {
		this.communicationManager = communicationManager;
	}

	public ConfigurationDb getDb() {
		return this.getCommunicationManager().getDataManager().getDb();
	}
}
