/*
 * Master list of general voicemails taken from the allGeneralVMs property, shown in a table of
 * displayName and label sorted by displayName. It supplies the add and remove commands and a
 * detail form for the selected row. It also supplies info and empty-list messages whose arguments
 * are the GVM number range of the current dial plan mode.
 */
package com.welvotor.ui.view.generalVMs;

import com.welvotor.model.DialPlanMode;
import com.welvotor.model.DialPlanNumberType;
import com.welvotor.model.GeneralVM;
import com.welvotor.model.Voicemail;
import com.welvotor.ui.form.PhoenixAddRemoveMasterForm;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.form.AbstractDetailForm;

public class GeneralVoicemailMasterForm extends PhoenixAddRemoveMasterForm {

	/**
	 * Both commands hold this form to reach its table, matcher and detail form.
	 */
	private AddGeneralVoicemailCommand addCommand = new AddGeneralVoicemailCommand(this);
	private RemoveGeneralVoicemailCommand removeCommand = new RemoveGeneralVoicemailCommand(this);

	public GeneralVoicemailMasterForm(ValidatingFormModel parentFormModel) {
		super(parentFormModel, "allGeneralVMs", "voicemailMaster", GeneralVM.class);
		setSortProperty("displayName");
	}

	@Override
	protected String[] getColumnPropertyNames() {
		return new String[] { "displayName", "label" };
	}

	@Override
	protected AbstractDetailForm createDetailForm(HierarchicalFormModel parentFormModel, ValueModel valueHolder, ObservableList masterList) {
		return new GeneralVoicemailDetailForm(parentFormModel, valueHolder, masterList);
	}

	@Override
	public AbstractCommand getAddCommand() {
		return addCommand;
	}

	@Override
	public AbstractCommand getRemoveCommand() {
		return removeCommand;
	}

	@Override
	public String getInfoMessageKey() {
		return "voicemail.info.label";
	}

	@Override
	public Object[] getInfoMessageArgs() {
		// The dial plan mode is read from the base form model on each call, so the range follows
		// the current system setting; both bounds are passed as strings.
		DialPlanMode dialPlanMode = (DialPlanMode) this.getBaseFormModel().getValueModel("system.dialPlanMode").getValue();
		return new Object[] { String.valueOf(dialPlanMode.getLowerBound(DialPlanNumberType.GVM)), String.valueOf(dialPlanMode.getUpperBound(DialPlanNumberType.GVM)) };
	}

	@Override
	protected String getEmptyListMessageKey() {
		return "voicemail.emptyList.label";
	}

	@Override
	public Object[] getEmptyListMessageArgs() {
		// Same arguments as the info message.
		DialPlanMode dialPlanMode = (DialPlanMode) this.getBaseFormModel().getValueModel("system.dialPlanMode").getValue();
		return new Object[] { String.valueOf(dialPlanMode.getLowerBound(DialPlanNumberType.GVM)), String.valueOf(dialPlanMode.getUpperBound(DialPlanNumberType.GVM)) };
	}

	@Override
	protected boolean isDetailDisplayable(Object detailObject) {
		// Voicemails whose targetActive is false get no detail panel.
		return ((Voicemail) detailObject).isTargetActive();
	}
}
