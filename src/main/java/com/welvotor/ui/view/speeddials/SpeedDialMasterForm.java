/*
 * Master list form for the speed dial entries held under speedDial.entries, sorted by display name
 * and showing display, first and last name columns. It supplies the detail form, the add and
 * remove commands, and the info and empty-list messages, whose arguments are the speed dial bounds
 * of the current dial plan mode. When the list is empty it also offers an import button. On each
 * state update it enables the CID tagging fields only while entries exist.
 */
package com.welvotor.ui.view.speeddials;

import com.welvotor.model.DialPlanMode;
import com.welvotor.model.DialPlanNumberType;
import com.welvotor.model.SpeedDialEntry;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.form.PhoenixAddRemoveMasterForm;
import com.welvotor.ui.form.PhoenixFormHelper;
import com.welvotor.ui.support.MiGLayoutBuilder;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.form.AbstractDetailForm;

public class SpeedDialMasterForm extends PhoenixAddRemoveMasterForm {

	private PhoenixCommand addCommand;
	private RemoveSpeedDialCommand removeCommand;

	public SpeedDialMasterForm(ValidatingFormModel parentFormModel) {
		super(parentFormModel, "speedDial.entries", "SpeedDialMaster",
				SpeedDialEntry.class);
		// commands
		addCommand = new AddSpeedDialCommand(this);
		// Both commands are created once per form; their application window is set again each time
		// they are fetched.
		removeCommand = new RemoveSpeedDialCommand(this);

		setSortProperty("displayName");
	}

	@Override
	protected boolean isDetailDisplayable(Object detailObject) {
		// Only entries whose target is active get a detail form shown.
		return ((SpeedDialEntry) detailObject).isTargetActive();
	}

	@Override
	protected String[] getColumnPropertyNames() {
		return new String[] { "displayName", "firstName", "lastName" };
	}

	@Override
	protected AbstractDetailForm createDetailForm(
			HierarchicalFormModel formModel, ValueModel valueModel,
			ObservableList list) {
		return new SpeedDialDetailForm(formModel, valueModel, list);
	}

	@Override
	public AbstractCommand getAddCommand() {
		// The window is set on every call so the command acts on whichever window is active at
		// that moment.
		addCommand.setApplicationWindow(getActiveWindow());
		return addCommand;
	}

	@Override
	public AbstractCommand getRemoveCommand() {
		removeCommand.setApplicationWindow(getActiveWindow());
		return removeCommand;
	}

	@Override
	public String getInfoMessageKey() {
		return "SpeedDial.info.label";
	}

	@Override
	protected JComponent createEmptyListComponent() {
		// Stacks the inherited empty-list component above an import button, with a vertical gap of
		// 10 between them.
		MiGLayoutBuilder builder = new MiGLayoutBuilder("fill, gapy 10");

		builder.add(super.createEmptyListComponent(), "bottom, center");

		builder.row();

		AbstractCommand importCommand = new SpeedDialImportCommand();
		// Configured before the button is created; the button text is then replaced with this
		// form's own label.
		getCommandConfigurer().configure(importCommand);
		AbstractButton button = importCommand.createButton();
		button.setText(getMessage("SpeedDialMaster.speedDialImportCommand.label"));

		builder.add(button, "wmin button, top, center");

		return builder.getPanel();
	}

	@Override
	public Object[] getInfoMessageArgs() {
		// Both arguments are strings of the speed dial range bounds, e.g. bounds 10 and 99 give
		// "10" and "99"; getEmptyListMessageArgs builds the same pair.
		DialPlanMode dialPlanMode = (DialPlanMode) (getBaseFormModel()
				.getValueModel("system.dialPlanMode").getValue());
		return new Object[] {
				String.valueOf(dialPlanMode.getLowerBound(DialPlanNumberType.SPEED_DIAL)),
				String.valueOf(dialPlanMode.getUpperBound(DialPlanNumberType.SPEED_DIAL)) };
	}

	@Override
	protected String getEmptyListMessageKey() {
		return "SpeedDial.emptyList.label";
	}

	@Override
	public Object[] getEmptyListMessageArgs() {
		DialPlanMode dialPlanMode = (DialPlanMode) (getBaseFormModel()
				.getValueModel("system.dialPlanMode").getValue());

		return new Object[] {
				String.valueOf(dialPlanMode.getLowerBound(DialPlanNumberType.SPEED_DIAL)),
				String.valueOf(dialPlanMode.getUpperBound(DialPlanNumberType.SPEED_DIAL)) };
	}

	@Override
	protected void updateControlsForState() {
		super.updateControlsForState();

		// only enable CID Tagging checkboxes if this list is not empty
		boolean hasItems = !getMasterEventList().isEmpty();

		// get the root form model
		HierarchicalFormModel parentFormModel = PhoenixFormHelper
				.getRootFormModel(getFormModel());

		// The CID tagging fields are addressed by paths on the root form model, so their metadata
		// is fetched there rather than on this form's own model.
		parentFormModel.getFieldMetadata("speedDial.includedInCIDTagging")
				.setEnabled(hasItems);
		parentFormModel.getFieldMetadata("speedDial.inCIDFirstThenLast")
				.setEnabled(hasItems);
	}
}
