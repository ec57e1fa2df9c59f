/*
 * Master list of the access codes stored under system.permissions.accessCode, shown as id and name
 * columns sorted by id, with each selected entry edited in a PermissionsDetailForm.
 * createFormControl takes the inherited list control, adds a help border and padding, and places
 * it below an intro label. It then wraps the whole panel in a checked border bound to
 * system.permissions.activate. This layout's bindings go through a factory built on the root form
 * model, so the activate check box binds there and not to this form's own model.
 */
package com.welvotor.ui.view.permissions;

import com.welvotor.model.AccessCode;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixFormHelper;
import com.welvotor.ui.form.PhoenixMasterForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import javax.swing.JComponent;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.AbstractDetailForm;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class PermissionsMasterForm extends PhoenixMasterForm {
	public PermissionsMasterForm(ValidatingFormModel parentFormModel) {
		super(
				parentFormModel,
				"system.permissions.accessCode",
				parentFormModel.getId(),
				AccessCode.class);
		
		setSortProperty("id");
	}
	
	protected String[] getColumnPropertyNames() {
	    return new String[] {"id", "name"};
	}

	protected AbstractDetailForm createDetailForm(HierarchicalFormModel parentFormModel,
			ValueModel childFormObjectHolder, ObservableList masterList) {
		// Called by the base class to create the editor for the selected row, which receives the
		// holder of the selected object and the master list.
		return new PermissionsDetailForm(parentFormModel, childFormObjectHolder, masterList);
	}

	@Override
	protected JComponent createFormControl() {
		ComponentFactory cf = getComponentFactory();
		FormModel parentFormModel = PhoenixFormHelper.getRootFormModel(getFormModel());

		SwingBindingFactory bindingFactory = new SwingBindingFactory(parentFormModel);
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10, fill");
		
		builder.add(cf.createLabel(getId() + ".GlobalInfo.label"), "growx");
		builder.row();

		// The inherited control holds the table and its detail form; borders are applied to it
		// only after it is built.
		JComponent listControl = super.createFormControl();

		FormHelper.addHelpBorder(listControl, getId() + ".AccessCodePanel.label", "Help_Perm_ConfigureAC");

		// The help border set just before is kept as the outer border, and the empty border adds
		// 10 pixels of inner padding on the left, right and bottom, none on top.
		listControl.setBorder(new CompoundBorder(listControl.getBorder(), new EmptyBorder(0,10,10,10)));
		
		// The table's disable rule is added on the root model, where the activate flag lives.
		PhoenixFormHelper.addDisableRule(parentFormModel, "system.permissions.activate", false, getMasterTable());

		builder.add(listControl, "growx, h 190");

		builder.addCheckedBorder(
			"system.permissions.activate",
			"Help_Perm_EnableAC",
			getId() + ".GlobalPanel.label");
		
		return builder.getForm();
	}
}
