/*
 * Moves a local extension when its unit or slot field is edited. Each change to either field,
 * while one of them is dirty, opens a progress dialog that is given this Runnable; cancelling the
 * dialog reverts both fields. run commits the active view, looks up the next free extension
 * matching unit, slot and type, swaps the edited extension with it and reloads the form. Unlike
 * the other listeners, the constructor does not call the handler, so only later edits react.
 */
package com.welvotor.ui.view.localExts.listener;

import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.ExtensionType;
import com.welvotor.model.LocalExt;
import com.welvotor.model.util.ModelHelper;
import com.welvotor.ui.dialog.GenericStartableProgressDialog;
import com.welvotor.ui.form.PhoenixFormHelper;
import com.welvotor.ui.view.common.PhoenixView;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.binding.form.FieldMetadata;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.application.PageComponent;
import org.springframework.richclient.dialog.ApplicationDialog;

public class UnitOrSlotListener implements PropertyChangeListener, Runnable {
	private static Log logger = LogFactory.getLog(UnitOrSlotListener.class);

	private final FormModel formModel;
	private final FieldMetadata unitMeta;
	private final FieldMetadata slotMeta;
	private final ValueModel unitVM;
	private final ValueModel slotVM;
	private final ValueModel extTypeVM;

	private UnitOrSlotListener(FormModel formModel) {
		this.formModel = formModel;

		this.unitVM = formModel.getValueModel("boxId");
		this.slotVM = formModel.getValueModel("extId");
		this.extTypeVM = formModel.getValueModel("extensionType");

		this.unitMeta = formModel.getFieldMetadata("boxId");
		this.slotMeta = formModel.getFieldMetadata("extId");

		this.unitVM.addValueChangeListener(this);
		this.slotVM.addValueChangeListener(this);
	}

	public static void initialize(FormModel formModel) {
		new UnitOrSlotListener(formModel);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Either dirty flag is enough, so editing the unit or the slot alone starts a move.
		if (unitMeta.isDirty() || slotMeta.isDirty()) {
			ApplicationDialog progressDialog = new GenericStartableProgressDialog(null,
					"MoveExtensionDialog.title", "MoveExtensionDialog.info", this) {
				@Override
				protected void onCancel() {
					revert();
					super.onCancel();
				}
			};
			AWTEventThreadHelper.showDialogLater(progressDialog);
		}
	}

	@Override
	public void run() {
		PageComponent page = Application.instance().getActiveWindow().getPage().getActiveComponent();
		if (page instanceof PhoenixView) {
			PhoenixView view = (PhoenixView)page;

			Object extType = extTypeVM.getValue();
			// Only REGULAREXT counts as analog. For IPEXT on, say, unit 2, the search gets (2,
			// null, false), which leaves the slot unset.
			boolean isAnalog = extType == ExtensionType.REGULAREXT;
			Integer boxId = (Integer)unitVM.getValue();
			Integer extId = null;
			if (isAnalog) {
				extId = (Integer)slotVM.getValue();
			}

			// The values are read before the commit. If the view refuses to close, both fields are
			// reverted and nothing moves.
			if (view.canClose()) {
				view.commit();

				ConfigurationDb db = view.getDb();
				LocalExt sourceExt = (LocalExt)formModel.getFormObject();
				LocalExt targetExt = ModelHelper.findNextAvailableLocalExt(db, boxId, extId, isAnalog);

				if (targetExt != null) {
					try {
						ModelHelper.swapLocalExt(sourceExt, targetExt);
					} catch (Exception e) {
						logger.error("Could not move the extension", e);
					}
				} else {
					// A missing match is only logged; the form is still reloaded below with the
					// extension that did not move.
					logger.error("Could not find a extension matching: Unit " + boxId + ", Slot " + extId + ", Type "
							+ extType);
				}

				// redisplay the moved extension
				formModel.setFormObject(null); // clear screen
				formModel.setFormObject(sourceExt); // restore moved extension
			} else {
				revert();
			}
		}
	}

	private void revert() {
		PhoenixFormHelper.revertValueModel(unitVM);
		PhoenixFormHelper.revertValueModel(slotVM);
	}
}
