/*
 * Master-detail form for hunt groups: a table over the huntGroups list, with a HuntGroupDetailForm
 * for the selected row. Below them sits a global panel bound to the parent HuntGroupSettings form
 * model. Before a commit, the form records the parent's dirty fields as a ChangeModel among the
 * detail changes, which is where HuntGroupLoader looks for settings changes. It then commits the
 * parent model before the master-detail commit.
 */
package com.welvotor.phoenix.huntgroups;

import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.forms.AbstractHorizontalMasterDetailForm;
import com.welvotor.phoenix.model.ChangeModel;

import java.util.Set;

import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import org.springframework.binding.form.FieldMetadata;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.form.AbstractDetailForm;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class HuntGroupMasterForm extends AbstractHorizontalMasterDetailForm{
	
	@Override
	protected String[] getColumnPropertyNames() {
		return new String[] { "displayName", "label" };
	}	
	
	/**
	 * Kept so the global panel and addChange can bind to, and inspect, the settings-level model.
	 */
	private HierarchicalFormModel parentFormModel;
	public HuntGroupMasterForm(ValidatingFormModel parentFormModel, String formPropertyPath, String formId, Class<?> detailType){
		super(parentFormModel, formPropertyPath, formId, detailType);
		setSortProperty("displayName");
		this.parentFormModel = parentFormModel;
	}

	protected AbstractDetailForm createDetailForm(
			HierarchicalFormModel hierarchicalFormModel, 
			ValueModel childFormObjectHolder,
			ObservableList masterList) {

		HuntGroupDetailForm form = new HuntGroupDetailForm(this, hierarchicalFormModel, "HuntGroup", childFormObjectHolder, masterList);
		form.initialize();
		return form; 		
	}

	@Override
	protected JComponent createFormControl() {	
		// Two rows: the master-detail area takes all extra height, and the global panel below
		// keeps its preferred height.
		MiGLayoutBuilder builder = new MiGLayoutBuilder(
				"ins 3 8 10 10, gap 10, fill", 
				"",
				"[grow][]");
		
		builder.add(super.createFormControl(), "growx, growy");
		builder.row();
		
		builder.add(createGlobalControl(), "growx");
		builder.row();
		
		return builder.getPanel();
	}

	protected JComponent createGlobalControl(){
		// Bound to the parent model, so the field edits HuntGroupSettings.overflowToneEnabled
		// rather than the selected hunt group.
		SwingBindingFactory bindingFactory = new SwingBindingFactory(parentFormModel);
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10");
		builder.add("overflowToneEnabled");
		builder.addHelpBorder("HuntGroup.GlobalPanel.label", "Help_HuntGrp_OF_Notifications");
		return builder.getForm();
	}
	
	protected Border getSplitterBorder()
	{
		return new EmptyBorder(2, 2, 2, 2);
	}	
	
	@Override
	public void preCommit(FormModel formModel){
		addChange();		
		super.preCommit(formModel);		
	}
	
	@Override
	public void commit(){		
		// The parent model is committed first, so its edits are written into the HuntGroupSettings
		// object.
		parentFormModel.commit();
		super.commit();
	}	

	/**
	 * Builds one ChangeModel for the settings object that names every dirty parent field. It is
	 * queued only if at least one field is dirty, so an untouched global panel saves nothing.
	 */
	protected void addChange()
	{
		ChangeModel changeModel = new ChangeModel(-1);
		changeModel.setModel(parentFormModel.getFormObject());
		HierarchicalFormModel formModel = parentFormModel;
		Set<String> fieldNames = formModel.getFieldNames();
		boolean foundChange = false;
		for (String fieldName: fieldNames) {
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
