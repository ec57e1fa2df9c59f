/*
 * Master list of ring groups, shown by display name and group name and sorted by display name,
 * paired with a detail form for the selected group. The remove command listens both to form
 * commits and to the detail form's editing index. It is attached to the editing index when the
 * detail form is created, and detached from both in removeListeners. The info and empty-list
 * messages show the range of ring group numbers, taken from the dial plan mode in the parent
 * form's value map.
 */
package com.welvotor.phoenix.ringgroups;

import com.welvotor.phoenix.common.model.DialPlanMode;
import com.welvotor.phoenix.dialplan.DisplayNameType;
import com.welvotor.phoenix.forms.AbstractAddRemoveMasterDelayedDetailForm;

import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.form.AbstractDetailForm;

public class RingGroupMasterForm extends AbstractAddRemoveMasterDelayedDetailForm {
	private static final String[] COLUMN_NAMES = { "displayName", "groupName" };

	private AddRingGroupCommand addCommand = new AddRingGroupCommand(this);
	private RemoveRingGroupCommand removeCommand = new RemoveRingGroupCommand(this);

	public RingGroupMasterForm(ValidatingFormModel parentFormModel, RingGroupLoader loader) {
		// "list" is the property of the parent model that holds the ring groups.
		super(parentFormModel, "list", "RingGroupMaster", RingGroup.class, loader);
		setSortProperty("displayName");
	}

	public void addListeners() {
		getFormModel().addCommitListener(removeCommand);
	}

	public void removeListeners() {
		getFormModel().removeCommitListener(removeCommand);
		// Removes the listener that createDetailForm attached, not one that addListeners added.
		getDetailForm().getEditingIndexHolder().removeValueChangeListener(removeCommand);
	}

	@Override
	protected String[] getColumnPropertyNames() {
		return COLUMN_NAMES;
	}

	@Override
	protected Border getSplitterBorder() {
		return new EmptyBorder(2, 2, 2, 2);
	}

	protected AbstractDetailForm createDetailForm(HierarchicalFormModel parentFormModel, ValueModel valueHolder, ObservableList masterList) {
		RingGroupDetailForm form = new RingGroupDetailForm(parentFormModel, "RingGroups", valueHolder, masterList, this);
		form.initialize();
		// Lets the remove command follow which group the detail form is editing.
		form.getEditingIndexHolder().addValueChangeListener(removeCommand);
		return form;
	}

	@Override
	public String getInfoMessageKey() {
		return "RingGroups.info.label";
	}

	@Override
	public Object[] getInfoMessageArgs() {
		// Reads the mode that RingGroupLoader.fetchInitial stored in the holder's value map.
		DialPlanMode dialPlanMode = (DialPlanMode) getFormModel().getParent().getValueModel("valueMap[dialPlanMode]")
				.getValue();
		// Returns two strings: the lower bound, then the upper bound, of ring group numbers for
		// the current dial plan mode.
		return new Object[] { String.valueOf(dialPlanMode.getLowerBound(DisplayNameType.RG)),
				String.valueOf(dialPlanMode.getUpperBound(DisplayNameType.RG)) };
	}

	@Override
	protected String getEmptyListMessageKey() {
		return "RingGroups.emptyList.label";
	}

	@Override
	public Object[] getEmptyListMessageArgs() {
		DialPlanMode dialPlanMode = (DialPlanMode) getFormModel().getParent().getValueModel("valueMap[dialPlanMode]")
				.getValue();
		// Same range arguments as getInfoMessageArgs.
		return new Object[] { String.valueOf(dialPlanMode.getLowerBound(DisplayNameType.RG)),
				String.valueOf(dialPlanMode.getUpperBound(DisplayNameType.RG)) };
	}

	@Override
	public AbstractCommand getAddCommand() {
		// The window is set again on each call, so the command uses whichever window is active
		// when it is requested.
		addCommand.setApplicationWindow(getActiveWindow());
		return addCommand;
	}

	@Override
	public AbstractCommand getRemoveCommand() {
		removeCommand.setApplicationWindow(getActiveWindow());
		return removeCommand;
	}

	@Override
	protected boolean isDetailDisplayable(Object detailObject) {
		// A disabled ring group shows no detail form.
		return ((RingGroup) detailObject).isEnabled();
	}
}
