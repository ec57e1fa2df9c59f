/*
 * Opens a dialog for choosing which hunt groups a class-of-service entry may reach, and writes the
 * choice into that entry on finish. The selected-groups and enforce-rules models come from the
 * given form model, while the available groups come from the root form model. The enforce-rules
 * option is allowed only when a PSTN line supports three-way calling. An empty selection clears
 * the form's hgAccessAllowed flag.
 */
package com.welvotor.ui.commands;

import com.welvotor.model.Box;
import com.welvotor.model.ClassOfServiceEntry;
import com.welvotor.model.HuntGroup;
import com.welvotor.model.PSTN;
import com.welvotor.model.PSTNOption;
import com.welvotor.ui.dialog.EditHuntGroupAccessDialog;
import com.welvotor.ui.form.PhoenixFormHelper;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import java.util.List;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.value.ValueModel;

public class EditHuntGroupAccessCommand extends PhoenixCommand{

	private final String formId;
	private final ValueModel selectedVM;
	private final ValueModel availableVM;
	private final ValueModel hg80EnforceRulesVM;
	private final FormModel formModel;
	
	public EditHuntGroupAccessCommand(String id, String formId, FormModel formModel, String selectedProp, String hg80EnforceRulesProp) {
		super(id);
		this.formId = formId;
		this.formModel = formModel;
		
		FormModel rootFormModel = PhoenixFormHelper.getRootFormModel(formModel);
		
		selectedVM = formModel.getValueModel(selectedProp);
		availableVM = rootFormModel.getValueModel("huntGroups.huntGroup");	
		hg80EnforceRulesVM = formModel.getValueModel(hg80EnforceRulesProp);
	}
	
	/**
	 * Returns true at the first active box that has a PSTN which is target-active, supported and
	 * lists THREE_WAY among its options. Inactive boxes and their PSTNs are never examined.
	 */
	protected boolean isHg80EnforceRulesAllowed() {
		for(Box box:getDb().getBox()) {
			if(box.isActive()) {
				for(PSTN pstn : box.getPSTN()) {
					if(pstn.isTargetActive() && pstn.isSupported()) {
						List<PSTNOption> options = pstn.getOptions();
						if(options.contains(PSTNOption.THREE_WAY))
							return true;
					}
				}
			}
		}
		
		return false;
	}
	
	@Override
	protected void doExecuteCommand() {

		AWTEventThreadHelper.showDialog(new EditHuntGroupAccessDialog(formId,selectedVM,availableVM,hg80EnforceRulesVM,isHg80EnforceRulesAllowed()) {

			@Override
			protected boolean onFinish() {
				boolean success = super.onFinish();
				List<HuntGroup> hgList = (List<HuntGroup>)selectedVM.getValue();
				Integer index = (Integer)formModel.getValueModel("id").getValue();
				// The form's id is 1-based: an id of 3 selects getEntries().get(2).
				ClassOfServiceEntry serviceEntry = getDb().getClassOfService().getEntries().get(index-1);
				serviceEntry.setHuntGroupAccess(hgList);
				// An empty selection also switches hgAccessAllowed off, while a non-empty one
				// leaves the flag as it was. The result of the inherited finish is returned either
				// way.
				if(hgList.isEmpty() || hgList.size() == 0){
					formModel.getValueModel("hgAccessAllowed").setValue(false);
				}
				return success;
			}

			@Override
			protected void onCancel() {
				// Cancel writes nothing to the class-of-service entry, but it still clears
				// hgAccessAllowed when the selection holds an empty list.
				List<HuntGroup> selectedList = (List<HuntGroup>)selectedVM.getValue();
				if(selectedList.isEmpty() || selectedList.size() == 0){
					formModel.getValueModel("hgAccessAllowed").setValue(false);
				}
				super.onCancel();	
			}
			
			
		});
	}
}
