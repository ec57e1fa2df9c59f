/*
 * Editing view for the auto-attendant list. Its loader comes from the application context bean
 * "autoattendantLoader", and its form binds the list holder's "list" property to the master form.
 * The master form also serves as the change-set provider. preLoad gives CallCascadeAssistant the
 * call-handling loader, and close resets it after removing the detail form's listeners.
 */
package com.welvotor.phoenix.autoattendants;

import com.welvotor.phoenix.common.forms.callcascade.CallCascadeAssistant;
import com.welvotor.phoenix.common.loaders.CallHandlingLoader;
import com.welvotor.phoenix.common.model.TSBox;
import com.welvotor.phoenix.common.model.TSProperties;
import com.welvotor.phoenix.common.ui.GenericErrorDialog;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;
import com.welvotor.phoenix.model.ObjectListHolder;
import com.welvotor.phoenix.views.AbstractLoadableView;

import javax.swing.JComponent;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.form.FormModelHelper;

public class AutoAttendantView extends AbstractLoadableView<ObjectListHolder<AutoAttendant>> {

	private ObjectListHolder<AutoAttendant> autoAttendants = new ObjectListHolder<AutoAttendant>();
	private AutoAttendantMasterForm masterForm;
	private AutoAttendantLoader loader;
		
	@Override
	public boolean canClose() {
		if (!super.canClose()) {
			return false;
		}
		// When the view is not validating, the count check is skipped and closing is allowed.
		if (!isValidating() || checkCount()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Counts active attendants and compares that count with the connected box's available number,
	 * resolving the box the same way as the loader's fetchInitial. For example, 5 active with 4
	 * available shows the limit error with 4 and returns false. A data access failure is logged
	 * and also returns false, so the view stays open.
	 */
	private boolean checkCount() {
		
		CommunicationManager mgr = (CommunicationManager) getApplicationContext().getBean("communicationManager");
		
		try {
			int maxUnits = 0;
			int units = 0;
			
			for (AutoAttendant aa: autoAttendants.getList()) {
				if (aa.isActive()) {
					units += 1;
				}
			}

			String connectedUnitStr;
			if (mgr.isSystem()) {
				connectedUnitStr = mgr.getDataManager().get("/db/System/connectedBox");
			}
			else {
				connectedUnitStr = mgr.getDataManager().get("/db/System/ipConfig/proxy");
			}
			int connectedUnit = Integer.parseInt(connectedUnitStr.replace("UNIT_", ""));
			
			TSProperties props = TSPropertiesLoader.getSystemProperties(mgr);
			TSBox box = props.getBox(connectedUnit);
			
			maxUnits = box.getAvailableAutoAttendants();
			
			if (units <= maxUnits) {
				return true;
			}
			else {
				GenericErrorDialog dlg = new GenericErrorDialog("autoattendant.unitLimitReached.error", maxUnits);
				dlg.showDialog();
				return false;
			}
			
		}
		catch (TSDataAccessException e) {
			logger.error("Failed to check auto attendant count", e);
			return false;
		}
		
	}
	
	@Override
	public void close() {
		// masterForm is set only in createForm, so this guards the case where the form was never
		// built.
		if (null != masterForm) {
			masterForm.removeListeners();
		}
		
		CallCascadeAssistant.reset();

		super.close();
	}
	
	@Override
	protected JComponent createForm() {
		ValidatingFormModel formModel = FormModelHelper.createFormModel(autoAttendants);
		
		masterForm = new AutoAttendantMasterForm(formModel, "list", "autoattendant", loader);
		addCommitableForm(masterForm);
		
		return (JComponent)masterForm.getControl();
	}
	
	@Override
	protected void preLoad() throws Exception {
		super.preLoad();
		
		CallHandlingLoader chl = (CallHandlingLoader) getApplicationContext().getBean("callHandlingLoader");
		
		CallCascadeAssistant.setCallHandlingLoader(chl);
		
	}
	
	@Override
	protected AbstractModelLoader<ObjectListHolder<AutoAttendant>> createLoader() {
		loader = (AutoAttendantLoader) getApplicationContext().getBean("autoattendantLoader");
		return loader;
	}
	
	@Override
	protected ChangeSetProvider getChangeSetProvider() {
		return masterForm;
	}
	
	@Override
	protected ObjectListHolder<AutoAttendant> getModelObject() {
		return autoAttendants;
	}
}
