/*
 * Shows the "classOfService.accounts.entries" collection of the parent form model as a table with
 * id and name columns, sorted by id, and creates a PermissionsDetailForm for the selected row.
 * createFormControl places the list control from the superclass under an information label inside
 * a help-bordered panel.
 */
package com.welvotor.ui.view.classOfService;

import com.welvotor.model.ClassOfServiceAccountsEntry;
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
		// The parent model's id becomes this form's id, so keys built from getId(), such as the
		// GlobalInfo label, resolve under the parent's id ("PermissionsMasterForm" for both
		// callers in this package).
		super(parentFormModel, "classOfService.accounts.entries", parentFormModel.getId(), ClassOfServiceAccountsEntry.class);
		setSortProperty("id");
	}

	@Override
	protected String[] getColumnPropertyNames() {
		return new String[] {"id", "name"};
	}

	@Override
	protected AbstractDetailForm createDetailForm(
			HierarchicalFormModel parentFormModel, ValueModel childFormObjectHolder,
			ObservableList masterList) {
		return new PermissionsDetailForm(parentFormModel, childFormObjectHolder, masterList);
	}
	
	@Override
	protected JComponent createFormControl() {
		
		ComponentFactory componentFactory = getComponentFactory();
		FormModel parentFormModel = PhoenixFormHelper.getRootFormModel(getFormModel());
		// This binding factory is built on the root model instead of this form's own model.
		SwingBindingFactory bindingFactory = new SwingBindingFactory(parentFormModel);
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10, fill");
		
		builder.add(componentFactory.createLabel(getId() + ".GlobalInfo.label"), "growx");
		
		builder.row();
		JComponent listControl = super.createFormControl();
		// The empty border is the inner part of the compound, so the padding of 10 on left, right
		// and bottom sits inside the list's existing border, with none at the top.
		listControl.setBorder(new CompoundBorder(listControl.getBorder(), new EmptyBorder(0, 10, 10, 10)));
		builder.add(listControl, "growx, h 190");
		
		builder.addHelpBorder("PermissionsMasterForm.GlobalPanel.label", "Help_Perm");
		
		return builder.getForm();
	}
}
