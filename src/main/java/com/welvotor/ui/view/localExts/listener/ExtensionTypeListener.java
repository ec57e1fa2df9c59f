package com.welvotor.ui.view.localExts.listener;

import com.welvotor.data.CommunicationManager;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.ExtensionType;
import com.welvotor.model.LocalExt;
import com.welvotor.model.PhoneModel;
import com.welvotor.model.PhoneType;
import com.welvotor.model.util.ModelHelper;
import com.welvotor.ui.dialog.GenericStartableProgressDialog;
import com.welvotor.ui.form.PhoenixFormHelper;
import com.welvotor.ui.view.common.PhoenixView;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.context.ApplicationContext;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.application.PageComponent;
import org.springframework.richclient.dialog.ApplicationDialog;

/**
 * Ties the extension type field to the phone type and phone model fields, and relocates the
 * extension when its type needs a different kind of slot. Also serves as the Runnable that the
 * progress dialog runs to do that move.
 */
public class ExtensionTypeListener implements PropertyChangeListener, Runnable {
	private final FormModel formModel;
	private final ValueModel extTypeVM;
	private final ValueModel phoneTypeVM;
	private final ValueModel phoneModelVM;
	private final boolean relocateExt;

	/**
	 * sourceExt and targetExt hold a pending move between propertyChange and run. Both are nulled
	 * whenever no move is pending.
	 */
	private LocalExt sourceExt;
	private LocalExt targetExt;
	private PhoneModel oldPhoneModel;

	/**
	 * Copies the extension type of a newly loaded form object into the form, skipping the outer
	 * listener so loading a record never triggers a move.
	 */
	private class FormObjectListener implements PropertyChangeListener {
		private final PropertyChangeListener skip;

		public FormObjectListener(PropertyChangeListener skip) {
			this.skip = skip;
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			LocalExt newExt = (LocalExt)evt.getNewValue();
			if (newExt != null) {
				PhoneModel model = newExt.getPhoneModel();
				if (model != null) {
					extTypeVM.setValueSilently(model.getExtensionType(), skip);
					// The value is committed right away so the loaded type counts as the baseline
					// and not as a user edit.
					PhoenixFormHelper.commitValueModel(extTypeVM);
				}
			}
		}
	}

	private ExtensionTypeListener(FormModel formModel, boolean relocateExt) {
		this.formModel = formModel;
		this.relocateExt = relocateExt;
		this.extTypeVM = formModel.getValueModel("extensionType");
		this.phoneTypeVM = formModel.getValueModel("phoneType");
		this.phoneModelVM = formModel.getValueModel("phoneModel");

		this.extTypeVM.addValueChangeListener(this);
		PropertyChangeListener objChangeListener = new FormObjectListener(this);
		formModel.getFormObjectHolder().addValueChangeListener(objChangeListener);
		// Runs the sync once for the form object already present, since the holder listener only
		// fires on later changes.
		objChangeListener.propertyChange(new PropertyChangeEvent(this, "", null, formModel.getFormObject()));
	}

	 /**
	 * Initialize the extension type listener, auto-set the phone type selection to model default
	 * auto-move the extension to the next free location.
	 *
	 * @param formModel
	 */
	public static void initialize(FormModel formModel) {
		new ExtensionTypeListener(formModel, true);
	}

	/**
	 * Initialize the extension type listener.
	 *
	 * @param formModel
	 * @param relocateExt set this to false if you do not want the extension to move in the network
	 */
	public static void initialize(FormModel formModel, boolean relocateExt) {
		new ExtensionTypeListener(formModel, relocateExt);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// extension type has changed store old phone model before anything else can change it
		oldPhoneModel = (PhoneModel)phoneModelVM.getValue();

		ExtensionType extType = (ExtensionType)extTypeVM.getValue();
		PhoneType phoneType = (PhoneType)phoneTypeVM.getValue();

		// auto-switch selection of the phone type
		if (extType != null && !extType.hasPhoneType(phoneType)) {
			phoneTypeVM.setValue(extType.getDefaultSelection());
		}

		// compute swap/move action, may be simple GUI change
		sourceExt = (LocalExt)formModel.getFormObject();
		targetExt = null;
		// An extId of -1 marks an extension with no slot, which is never relocated.
		if (relocateExt && extType != null && sourceExt.getExtId() != -1) {
			targetExt = null;
			if (extType == ExtensionType.REGULAREXT) {
				// A regular extension needs an analog-capable slot. If the current one lacks it,
				// the next free analog slot is looked up; null means none is free.
				if (!sourceExt.isAnalogSupported()) {
					targetExt = ModelHelper.findNextAvailableLocalExt(getDb(), null, null, true);
				} else {
					targetExt = sourceExt;
				}
			} else if (extType == ExtensionType.IPEXT && sourceExt.isAnalogSupported()) {
				targetExt = ModelHelper.findNextAvailableLocalExt(getDb(), null, null, false);
				if (targetExt == null || targetExt.isAnalogSupported()) {
					targetExt = sourceExt;
				}
			} else {
				targetExt = sourceExt;
			}

			if (targetExt == null) { // error, user must change okay
				sourceExt = null;
				targetExt = null;
				// No suitable slot was found, so the type selection is rolled back.
				revert();
			} else if (sourceExt != targetExt) {
				// execute swap/move of extension on another thread, so GUI updates can be done o this thread
				ApplicationDialog progressDialog = new GenericStartableProgressDialog(null, "MoveExtensionDialog.title",
						"MoveExtensionDialog.info", this) {
					@Override
					protected void onCancel() {
						revert();
						super.onCancel();
					}
				};
				// The move runs through run() once the user starts the dialog. Cancelling rolls
				// the type back instead.
				AWTEventThreadHelper.showDialogLater(progressDialog);
			} else { // simple GUI change
				sourceExt = null;
				targetExt = null;
			}
		}
	}

	@Override
	public void run() {

		// the actual swap/move of extensions to be invoked on another thread
		PageComponent page = Application.instance().getActiveWindow().getPage().getActiveComponent();
		// When the active page is not a PhoenixView, nothing moves or reverts, but the pending
		// pair is still cleared below.
		if (page instanceof PhoenixView) {
			PhoenixView view = (PhoenixView)page;
			if (view.canClose()) {
				// Pending edits are committed before the swap so they are not lost when the form
				// object is reset.
				view.commit();

				try {
					ModelHelper.swapLocalExt(sourceExt, targetExt);
				} catch (Exception e) {
					logger.error("Could not move the extension", e);
				}

				// redisplay the moved extension
				formModel.setFormObject(null); // clear screen
				formModel.setFormObject(sourceExt); // restore moved extension
			} else {
				revert();
			}
		}
		sourceExt = null;
		targetExt = null;
	}

	/**
	 * Assumes oldPhoneModel is non-null, so the form must have a phone model when the type
	 * changes. The type is set silently so this listener does not run again.
	 */
	private void revert() {
		phoneModelVM.setValue(oldPhoneModel);
		phoneTypeVM.setValue(oldPhoneModel.getPhoneType());
		extTypeVM.setValueSilently(oldPhoneModel.getExtensionType(), this);
	}

	protected static Log logger = LogFactory.getLog(ExtensionTypeListener.class);

	private static final String COMMUNICATION_MANAGER_NAME = "communicationManager";
	private CommunicationManager communicationManager;

	/**
	 * Falls back to the Spring bean named communicationManager when nothing was injected, and
	 * caches it.
	 */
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
		return getCommunicationManager().getDataManager().getDb();
	}
}
