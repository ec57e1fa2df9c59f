/*
 * Builds the mode settings editor: a global panel for the three modes and the current mode, above
 * a master table of weekdays whose selection drives a ModeSettingsDetailForm. The parent form
 * model holds the ModeSettings object, while the superclass manages the day rows and their
 * changes. On commit, preCommit first turns the parent model's dirty fields into one ChangeModel
 * for the ModeSettings object and adds it to the detail change list, so the loader saves master
 * and day changes together.
 */
package com.welvotor.phoenix.scheduling;

import com.welvotor.phoenix.commands.EditHolidayModeSettingsCommand;
import com.welvotor.phoenix.commands.changeMode.ChangeModeCommand;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.binding.DisplayValueProviderLabelBinding;
import com.welvotor.phoenix.forms.AbstractHorizontalMasterDetailForm;
import com.welvotor.phoenix.model.ChangeModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.springframework.binding.form.FieldMetadata;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.command.CommandManager;
import org.springframework.richclient.form.AbstractDetailForm;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class ModeSettingsMasterForm extends AbstractHorizontalMasterDetailForm {
	/**
	 * The ModeSettings form model; the global fields bind to it directly rather than to the day
	 * rows.
	 */
	HierarchicalFormModel parentFormModel;

	@Override
	protected String[] getColumnPropertyNames() {
		// The table shows a single column, the localized day name.
		return new String[] { "dayOfWeekString" };
	}

	@Override
	protected boolean isFixedSizeColumn(int column) {
		return false;
	}
	
	public ModeSettingsMasterForm(ValidatingFormModel parentFormModel, String property, String formId, Class<?> detailType) {
		super(parentFormModel, property, formId, detailType);
		// Rows are ordered by day id, which puts Monday (1) first and Sunday (7) last.
		setSortProperty("id");
		this.parentFormModel = parentFormModel;
	}
	
	
	protected AbstractDetailForm createDetailForm(HierarchicalFormModel hierarchicalFormModel, ValueModel valueModel,
			ObservableList observableList) {
		return new ModeSettingsDetailForm(this, hierarchicalFormModel, "ModeSettings", valueModel, observableList);
	}

	
	public boolean isDirty() {
		// Dirty when either the global fields or any day row has unsaved edits, so edits made only
		// in the global panel still count.
		return parentFormModel.isDirty() || super.isDirty();
	}
	
	
	
	// view
	
	@Override
	protected JComponent createFormControl() {
		SwingBindingFactory bindingFactory = new SwingBindingFactory(parentFormModel);		
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gap 10, fill", "", "[][grow]"); 
		
		builder.add(createGlobalControl(), "growx");
		builder.row();
		
		MiGLayoutFormBuilder innerBuilder = new MiGLayoutFormBuilder(bindingFactory, "ins 0, fill");
		
		JComponent comp = super.createFormControl();
		innerBuilder.add(comp, "growx, growy");
		// The table sits inside a border whose checkbox is bound to useAutoModeSwitching.
		innerBuilder.addCheckedBorder("useAutoModeSwitching", "Help_Sched_SchedModes", "ModeSettings.SettingsPanel.label");
		
		builder.add(innerBuilder.getForm(), "growx, growy");
		
		
		//hack to disable master edit table if useAutoModeSwitching is not set:
		parentFormModel.getValueModel("useAutoModeSwitching").addValueChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				// Re-applied on every change of the flag; the two lines after the registration
				// apply the value present when the control is built.
				boolean enabled = Boolean.TRUE.equals(parentFormModel.getValueModel("useAutoModeSwitching").getValue());
				getMasterTable().setEnabled(enabled);
			}
		});
		boolean enabled = Boolean.TRUE.equals(parentFormModel.getValueModel("useAutoModeSwitching").getValue());
		getMasterTable().setEnabled(enabled);
		
		// commit when the mode names change
		addOnPropertyChangeCommitListener(parentFormModel, "modes[0].name");
		addOnPropertyChangeCommitListener(parentFormModel, "modes[1].name");
		addOnPropertyChangeCommitListener(parentFormModel, "modes[2].name");
		
		return builder.getForm();
	}

	
	
	protected JComponent createGlobalControl() {
		CommandManager commandManager = getActiveWindow().getCommandManager();
		SwingBindingFactory bindingFactory = new SwingBindingFactory(parentFormModel);
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "fillx");
		builder.setDefaultLabelContraints("alignx right"); 
		
		// user cannot patch or unpatch modes 0 and 1, but they can edit their name
		parentFormModel.getFieldMetadata("modes[0].active").setEnabled(false);
		parentFormModel.getFieldMetadata("modes[1].active").setEnabled(false);
		
		// The grid fills row by row: the mode 0 and mode 2 checkboxes share the first row, their
		// names the second, mode 1's checkbox the third, and mode 1's name with the current mode
		// label and change button the last.
		builder.add("modes[0].active", "right, span 1");
		builder.add(new JLabel());
		
		// column 2
		builder.add("modes[2].active", "right, span 1");
		// The holiday settings button edits through the same parent form model and is enabled only
		// while modes[2].active is true, both at build time and on later changes.
		EditHolidayModeSettingsCommand command = new EditHolidayModeSettingsCommand(parentFormModel);
		commandManager.configure(command);
		
		
		// hack to disable the mode 2 command if mode 2 is not active:
		parentFormModel.getValueModel("modes[2].active").addValueChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				boolean enabled = Boolean.TRUE.equals(parentFormModel.getValueModel("modes[2].active").getValue());
				command.setEnabled(enabled);				
			}
		});
		boolean enabled = Boolean.TRUE.equals(parentFormModel.getValueModel("modes[2].active").getValue());
		command.setEnabled(enabled);
		
		JComponent comp = command.createButton();
		builder.add(comp, "wmin button");
		builder.row();
		
		builder.add("modes[0].name", "pushx, w 120");
		
		builder.add("modes[2].name", "pushx, w 120");

		builder.row();
		// column 1
		builder.add("modes[1].active", "right, span 1");
		
		builder.add(new JLabel());
		builder.row();
		builder.add("modes[1].name", "pushx, w 120");

		builder.add(new DisplayValueProviderLabelBinding(parentFormModel, "currentMode"));
		// Looked up by id in the window's command manager, so it must be registered there as
		// changeModeCommand; the cast fails for any other type.
		ChangeModeCommand	changeModeCommand = (ChangeModeCommand) commandManager.getCommand("changeModeCommand");
		comp = changeModeCommand.createButton();
		builder.add(comp, "wmin button, alignx right");

		builder.addHelpBorder("ModeSettings.GlobalPanel.label", "Help_Sched_EnableMode");
		return builder.getForm();
	}
	
	
	
	
	
	// functionality
	
	@Override
	public void preCommit(FormModel formModel) {
		// The master change is added before the superclass pre-commit runs, so it sits in the
		// detail change list alongside the day changes.
		addChange();
		super.preCommit(formModel);
	}
	
	
	@Override
	public void commit() {
		// The parent model is committed before the superclass commit, writing the global field
		// values into the ModeSettings object first.
		parentFormModel.commit();
		super.commit();
	}
	
	
	protected void addChange() {
		// detail form only modify changes for days of week so we have to add the change of the master form
		
		ChangeModel changeModel = new ChangeModel(-1);  
	    changeModel.setModel(parentFormModel.getFormObject());
	    HierarchicalFormModel formModel = parentFormModel;
	    	
	    Set<String> fieldNames = formModel.getFieldNames();
		boolean foundChange = false;
		for (String fieldName : fieldNames) {
	        FieldMetadata metaData = formModel.getFieldMetadata(fieldName);
	        if (metaData.isDirty()) {
	        	changeModel.addField(fieldName);
	        	foundChange = true;
	        }
	    }
	    
	    
	    if (foundChange) {
	    	getDetailChanges().add(changeModel);
	    }
	}
}
