/*
 * Applies a phone model edit to the rest of a local extension form. When the model has changed and
 * supports line appearance, it first warns if the system has line appearance optimization on but
 * this model cannot use it. It then commits the model, clears its dirty flag and rebuilds the
 * default line appearance for the model and the current location. A non-null model also pushes its
 * phone type into the phoneType field whenever the form has one, dirty or not. The constructor
 * registers on the phoneModel value model and runs the handler once.
 */
package com.welvotor.ui.view.localExts.listener;

import com.welvotor.data.CommunicationManager;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.ExtLocation;
import com.welvotor.model.PhoneModel;
import com.welvotor.ui.dialog.GenericWarningDialog;
import com.welvotor.ui.form.PhoenixFormHelper;
import com.welvotor.ui.view.localExts.lineAppearance.DefaultLineAppearanceCommand;
import com.welvotor.ui.view.localExts.lineAppearance.LineAppearanceProperties;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.binding.form.FieldMetadata;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.context.ApplicationContext;
import org.springframework.richclient.application.Application;

public class PhoneModelListener implements PropertyChangeListener {
	private final FormModel formModel;
	private final ValueModel phoneModelVM;
	private final FieldMetadata phoneModelMeta;

	private PhoneModelListener(FormModel formModel) {
		this.formModel = formModel;

		this.phoneModelVM = formModel.getValueModel("phoneModel");
		this.phoneModelMeta = formModel.getFieldMetadata("phoneModel");

		this.phoneModelVM.addValueChangeListener(this);
		this.propertyChange(null);
	}

	public static void initialize(FormModel formModel) {
		new PhoneModelListener(formModel);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		PhoneModel model = (PhoneModel)this.phoneModelVM.getValue();
		// A null model skips every step, including the phone type sync.
		if (model != null) {
			boolean isDirty = this.phoneModelMeta.isDirty();
			boolean isLAOptimized =
					getDb().getSystem().getLineAppearanceOptimizationEnabled();
			boolean isLAOptimizedSupported =
					model.isOptimizedLineApperanceSupported();
			boolean hasLA = model.isHasLineApperance();
			// Example: a dirty model that has line appearance but no optimized support, on a
			// system with optimization on, shows the warning. The dialog is queued and does not
			// stop the rebuild below.
			if (isDirty && hasLA && !isLAOptimizedSupported && isLAOptimized) {
				AWTEventThreadHelper.showDialogLater(
						new GenericWarningDialog("ExtensionDetails.lineApperanceOptimized.warning"));
			}

			if (isDirty && model.isHasLineApperance()) {
				// Commit the phone model first so the default line appearance command sees the new value
				PhoenixFormHelper.commitValueModel(this.phoneModelVM);
				// Clearing the dirty flag after the commit means a later call without a new edit
				// does not rebuild the layout again.
				PhoenixFormHelper.clearDirtyValueModel(this.phoneModelVM);

				ExtLocation location = (ExtLocation)this.formModel.getValueModel("location").getValue();
				LineAppearanceProperties properties = new LineAppearanceProperties(model, location);
				new DefaultLineAppearanceCommand(formModel, properties).execute();
			}
			// Forms without a phoneType field are left alone. Passing this as the listener to skip
			// leaves only this instance out of the change notice.
			if (formModel.hasValueModel("phoneType")) {
				formModel.getValueModel("phoneType").setValueSilently(model.getPhoneType(), this);
			}
		}
	}

	protected static Log logger = LogFactory.getLog(PhoneModelListener.class);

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
