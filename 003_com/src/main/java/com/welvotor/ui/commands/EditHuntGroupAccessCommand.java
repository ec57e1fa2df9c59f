/*
 * Lets the user pick which hunt groups a class-of-service entry may reach, offering every hunt
 * group from the root form and storing the choice on the database entry. The enforce-rules option
 * is offered only when some box supports three-way calling.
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

public class EditHuntGroupAccessCommand extends PhoenixCommand {
	private final String formId;
	private final ValueModel selectedVM;
	private final ValueModel availableVM;
	private final ValueModel hg80EnforceRulesVM;

	private final FormModel formModel;

	/**
	 * The selected list and the enforce-rules flag are read from the given form model, but the
	 * available hunt groups always come from the root form model, so a nested form still sees the
	 * full list.
	 */
	public EditHuntGroupAccessCommand(String id, String formId, FormModel formModel, String selectedProp, String hg80EnforceRulesProp){
		super(id);

		this.formId = formId;
		
		this.formModel = formModel;
		FormModel rootFormModel = PhoenixFormHelper.getRootFormModel(formModel);

		selectedVM = formModel.getValueModel(selectedProp);
		availableVM = rootFormModel.getValueModel("huntGroups.huntGroup");
		this.hg80EnforceRulesVM = formModel.getValueModel(hg80EnforceRulesProp);
	}

	/**
	 * Evaluates whether the enforce rules option on the hunt group access list should be enabled,
	 * i.e. whether any active box has a supported, active PSTN line offering three-way calling.
	 */
	protected boolean isHg80EnforceRulesAllowed() {
		// Returns on the first match: an active box with a target-active, supported PSTN line
		// whose options include THREE_WAY. With no boxes, or no such line, the result is false.
		for (Box box : getDb().getBox()) {
			if (box.isActive()) {
				for (PSTN pstn : box.getPSTN()) {
					if (pstn.isTargetActive() && pstn.isSupported()) {
						List<PSTNOption> options = pstn.getOptions();
						if (options.contains(PSTNOption.THREE_WAY)) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	protected void doExecuteCommand() {
		// The permission is computed once, when the dialog opens, so box or line changes made
		// while it is shown do not update it.
		AWTEventThreadHelper.showDialog(new EditHuntGroupAccessDialog(formId, selectedVM, availableVM, hg80EnforceRulesVM, isHg80EnforceRulesAllowed()) {
			@Override
			protected boolean onFinish() {
				boolean success = super.onFinish();

				List<HuntGroup> hgList = (List<HuntGroup>) EditHuntGroupAccessCommand.this.selectedVM.getValue();

				// The form's "id" is one-based, so id 3 updates the entry at list index 2.
				Integer index = (Integer) EditHuntGroupAccessCommand.this.formModel.getValueModel("id").getValue();
				((ClassOfServiceEntry) getDb().getClassOfService().getEntries().get(index - 1)).setHuntGroupAccess(hgList);
				return success;
			}
		});
	}
}
