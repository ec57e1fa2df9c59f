/*
 * Master table form for voicemail broadcast lists. It lists entries by number and label, sorted by
 * number, and shows a detail form only for active lists. It supplies the add and remove commands,
 * each built with this form so they can refresh the table and select rows. Its info and empty-list
 * messages get the voicemail-list number range of the current dial-plan mode.
 */
package com.welvotor.ui.view.voicemailBroadcasts;

import com.welvotor.model.DialPlanMode;
import com.welvotor.model.DialPlanNumberType;
import com.welvotor.model.VoicemailDistributionList;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.form.PhoenixAddRemoveMasterForm;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.form.AbstractDetailForm;

public class VoicemailBroadcastMasterForm extends PhoenixAddRemoveMasterForm {

	private PhoenixCommand addCommand;
	private RemoveVoicemailBroadcastCommand removeCommand;

	public VoicemailBroadcastMasterForm(ValidatingFormModel parentFormModel) {
		super(parentFormModel, "voicemailDistributionList", "VoicemailBroadcastMaster", VoicemailDistributionList.class);
		// Both commands keep this form so they can reach its matcher, its master table and its
		// detail form.
		addCommand = new AddVoicemailBroadcastCommand(this);
		removeCommand = new RemoveVoicemailBroadcastCommand(this);
		setSortProperty("displayName");
	}

	@Override
	protected String[] getColumnPropertyNames() {
		return new String[] { "displayName", "label" };
	}

	@Override
	protected AbstractDetailForm createDetailForm(HierarchicalFormModel parentFormModel, ValueModel valueHolder, ObservableList masterList) {
		return new VoicemailBroadcastDetailForm(parentFormModel, valueHolder, masterList);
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
	protected boolean isDetailDisplayable(Object detailObject) {
		// Lists marked inactive, such as those removed by the remove command, stay in the model
		// but are not shown here.
		return ((VoicemailDistributionList) detailObject).getActive();
	}

	@Override
	public String getInfoMessageKey() {
		return "VoicemailBroadcast.info.label";
	}

	@Override
	public Object[] getInfoMessageArgs() {
		// The lower and upper bounds of the voicemail-list number range are turned into strings to
		// fill in the message.
		DialPlanMode dialPlanMode = (DialPlanMode) getBaseFormModel().getValueModel("system.dialPlanMode").getValue();
		return new Object[] { String.valueOf(dialPlanMode.getLowerBound(DialPlanNumberType.VM_LIST)), String.valueOf(dialPlanMode.getUpperBound(DialPlanNumberType.VM_LIST)) };
	}

	@Override
	protected String getEmptyListMessageKey() {
		return "VoicemailBroadcast.emptyList.label";
	}

	@Override
	public Object[] getEmptyListMessageArgs() {
		// The empty-list message uses the same range arguments as the info message.
		DialPlanMode dialPlanMode = (DialPlanMode) getBaseFormModel().getValueModel("system.dialPlanMode").getValue();
		return new Object[] { String.valueOf(dialPlanMode.getLowerBound(DialPlanNumberType.VM_LIST)), String.valueOf(dialPlanMode.getUpperBound(DialPlanNumberType.VM_LIST)) };
	}

}
