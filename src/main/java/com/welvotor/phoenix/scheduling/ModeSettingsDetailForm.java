/*
 * Builds the editor for the day chosen in a master list and, on commit, records which of the day's
 * properties changed so they can be saved later. createFormControl binds each control by property
 * path into the day object. preCommit calls addChange before the parent commit so that the dirty
 * flags can still be read. addChange then hands a ChangeModel to the shared change tracker.
 */
package com.welvotor.phoenix.scheduling;

import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.binding.JSpinnerTimeBinding;
import com.welvotor.phoenix.forms.AbstractPhoenixDetailForm;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.model.ChangeModel;

import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JRadioButton;

import org.springframework.binding.form.FieldMetadata;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

/**
 * Detail form for one day's schedule: either one mode all day, or up to
 * ScheduleDayOfWeek.MAX_SWITCH_TIME timed mode changes. The day's own disable rules turn the
 * controls off that do not apply.
 */
public class ModeSettingsDetailForm extends AbstractPhoenixDetailForm {

	/**
	 * Owner of the detail change list that addChange appends to; this form only adds entries to
	 * it.
	 */
	private final ChangeSetProvider changeTracker;

	public ModeSettingsDetailForm(ChangeSetProvider changeTracker, HierarchicalFormModel parentFormModel, String formId,
			ValueModel childFormObjectHolder, ObservableList masterList) {
		super(parentFormModel, formId, childFormObjectHolder, masterList);
		this.changeTracker = changeTracker;
	}

	@Override
	protected JComponent createFormControl() {
		SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gap 10");
		// The group only keeps the two radio buttons exclusive on screen; each button is still
		// bound to its own property, continuousRun or notContinuousRun.
		ButtonGroup group = new ButtonGroup();

		JRadioButton continuousRadio = getComponentFactory().createRadioButton("ModeSettings.continuousRun.label");
		group.add(continuousRadio);
		builder.add(bindingFactory.bindControl(continuousRadio, "continuousRun").getControl());
		Binding binding = bindingFactory.createBoundComboBox("continuousRunMode", ModeEnum.getSelectableModeList());
		builder.add(binding.getControl(), "wmin 150, span");
		builder.row();

		JRadioButton switchRadio = getComponentFactory().createRadioButton("ModeSettings.notContinuousRun.label");
		group.add(switchRadio);
		builder.add(bindingFactory.bindControl(switchRadio, "notContinuousRun").getControl(), "span");
		builder.row();

		// One row per switch slot, indexed 0 to MAX_SWITCH_TIME - 1; the prefix, such as
		// "switchTimes[2].", binds each control in the row to that slot's active, time and mode
		// properties.
		for (int i = 0; i < ScheduleDayOfWeek.MAX_SWITCH_TIME; i++) {
			String prefix = "switchTimes[" + i + "].";
			// skip 1 leaves the first column, where the radio buttons stand, empty on each slot
			// row.
			builder.add(bindingFactory.createBinding(prefix + "active").getControl(), "skip 1");
			builder.add(getComponentFactory().createLabel("ModeSettings.at.label"));
			builder.add(new JSpinnerTimeBinding(getFormModel(), prefix + "time").getControl());
			builder.add(getComponentFactory().createLabel("ModeSettings.run.label"));
			binding = bindingFactory.createBoundComboBox(prefix + "mode", ModeEnum.getSelectableModeList());
			builder.add(binding.getControl(), "wmin 150");
			builder.row();
		}

		builder.addHelpBorder("ModeSettings.DetailsPanel.label", "Help_Sched_SchedModes");
		return builder.getForm();
	}

	@Override
	public void preCommit(FormModel formModel) {
		// Recorded before super.preCommit, while the fields still show as dirty.
		addChange(getSelectedIndex());
		super.preCommit(formModel);
	}

	/** Records the day's dirty fields, if any, for the loader to save. */
	protected void addChange(int index) {
		// -1 means no row of the master list is selected, so there is no day to record.
		if (index == -1) {
			return;
		}
		// The change holds the list index and the day object, then one name per dirty field; if
		// only slot 0's time was edited, it would hold just that one field name, such as
		// "switchTimes[0].time".
		ChangeModel changeModel = new ChangeModel(index);
		changeModel.setModel(getFormModel().getFormObject());
		ValidatingFormModel formModel = getFormModel();
		Set<String> fieldNames = formModel.getFieldNames();
		boolean foundChange = false;
		for (String fieldName : fieldNames) {
			FieldMetadata metaData = formModel.getFieldMetadata(fieldName);
			if (metaData.isDirty()) {
				changeModel.addField(fieldName);
				foundChange = true;
			}
		}
		// A day with no dirty fields adds nothing, so a commit without edits leaves the tracker
		// unchanged.
		if (foundChange) {
			changeTracker.getDetailChanges().add(changeModel);
		}
	}
}
