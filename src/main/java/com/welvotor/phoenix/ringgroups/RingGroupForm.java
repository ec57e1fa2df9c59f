/*
 * Top-level ring group page: the master/detail list of groups plus two shared options, the
 * caller-ID and name settings in valueMap. Commit handling wraps the master form: preCommit stores
 * the detail form's selected index, lets the master form record its changes, then records any
 * dirty top-level fields as a ChangeModel with index -1; postCommit restores that selection after
 * the master form's own postCommit.
 */
package com.welvotor.phoenix.ringgroups;

import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.model.ChangeModel;

import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.springframework.binding.form.FieldMetadata;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.richclient.form.AbstractForm;

public class RingGroupForm extends AbstractForm  {

	

	
	private final RingGroupMasterForm masterForm;
	
	/**
	 * Detail selection saved in preCommit and restored in postCommit; -1 until the first commit.
	 */
	private int lastSelected = -1;
	
	public RingGroupForm(FormModel formModel, RingGroupLoader loader) {
		super(formModel);
		masterForm = new RingGroupMasterForm(getFormModel(), loader);
	}

	public RingGroupForm(FormModel formModel, String formId, RingGroupLoader loader) {
		super(formModel, formId);
		masterForm = new RingGroupMasterForm(getFormModel(), loader);
	}

	public void addListeners() {
		masterForm.addListeners();

	}

	public void removeListeners() {
		masterForm.removeListeners();

	}
	
	public RingGroupMasterForm getMasterForm() {
		return masterForm;
	}

	@Override
	public void postCommit(FormModel formModel) {
		masterForm.postCommit(formModel);
		masterForm.getDetailForm().setSelectedIndex(lastSelected);
		super.postCommit(formModel);
	}

	@Override
	public void preCommit(FormModel formModel) {
		lastSelected = masterForm.getDetailForm().getSelectedIndex();
		masterForm.preCommit(formModel);
		addChange();
		super.preCommit(formModel);
	}
	
	protected void addChange() {
		// Index -1 marks a change to the page-level options, not to one group.
		ChangeModel changeModel = new ChangeModel(-1);
		changeModel.setModel(getFormModel().getFormObject());
		HierarchicalFormModel formModel = getFormModel();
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
			// Page-level changes go into the master form's detail changes list, next to the
			// per-group changes.
			masterForm.getDetailChanges().add(changeModel);
		}
	}
	
	@Override
	protected JComponent createFormControl() {
		final JPanel mainPanel = getComponentFactory().createPanel(new MigLayout("ins 3 8 10 10, wrap, fill"));
		JComponent mdForm = createMasterDetailForm();
		mdForm.setOpaque(false);
		mainPanel.add(mdForm, "growx, growy");
		
		final MiGLayoutFormBuilder formBuilder = new MiGLayoutFormBuilder(getBindingFactory());
		// These fields are bound through the form object's valueMap, not through a RingGroup.
		formBuilder.add("valueMap[ringInCallerId]");
		formBuilder.row();
		formBuilder.add("valueMap[ringInName]");
		formBuilder.addHelpBorder("ringgroup.options.title", "Help_RGroup_Options");
		final JComponent form = formBuilder.getForm();

		mainPanel.add(form, "growx");
		
		return mainPanel;
	}
	
	private JComponent createMasterDetailForm() {
		return masterForm.getControl();
		
	}

}
