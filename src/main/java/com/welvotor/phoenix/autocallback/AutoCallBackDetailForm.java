/*
 * Builds the Swing editor for one auto call-back entry and records which of its fields the user
 * changed. Two panels are stacked inside a border checkbox bound to active, and the trigger line
 * combo box takes its choices from the triggerLines property, which is
 * AutoCallBack.getTriggerLines. Before each commit, the dirty fields of the selected entry go into
 * a ChangeModel. That model is appended to the change tracker's detail changes, the list
 * AutoCallBackLoader.saveChangeModel reads from its ChangeSetProvider.
 */
package com.welvotor.phoenix.autocallback;

import com.welvotor.phoenix.application.DisabledRule;
import com.welvotor.phoenix.common.forms.HuntGroupOptionsForm;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.DisplayValueProviderListRenderer;
import com.welvotor.phoenix.forms.AbstractPhoenixDetailForm;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.model.ChangeModel;

import java.util.Set;

import javax.swing.JComponent;

import org.springframework.binding.form.FieldMetadata;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.swing.ComboBoxBinding;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class AutoCallBackDetailForm extends AbstractPhoenixDetailForm {

	private ChangeSetProvider changeTracker;

	public AutoCallBackDetailForm(ChangeSetProvider changeTracker, FormModel formModel, String formId, ObservableList editableItemList)
	{
		super(formModel, formId, editableItemList);
		this.changeTracker = changeTracker;
	}

	public AutoCallBackDetailForm(ChangeSetProvider changeTracker, HierarchicalFormModel parentFormModel, String formId,
			ValueModel childFormObjectHolder, ObservableList masterList)
	{
		super(parentFormModel, formId, childFormObjectHolder, masterList);
		this.changeTracker = changeTracker;
	}

	@Override
	protected JComponent createFormControl()
	{
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(this.getBindingFactory());

		builder.add(createMainPanel(), "growx, wrap");

		builder.add(createAccountOptionsPanel(), "growx, wrap");

		builder.addCheckedBorder("active", "Help_CB_ActivateCB");

		return builder.getForm();
	}


	private JComponent createMainPanel()
	{
		SwingBindingFactory bindingFactory = (SwingBindingFactory)this.getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10");

		builder.add("label");
		builder.row();

		builder.add("number");
		builder.row();

		builder.add("usePrefix", "", "alignx right, spanx 1");
		builder.addSingle("prefix");
		builder.row();

		builder.add(builder.createLabelFor("triggerLine", "boxId"));

		// Choices come from the triggerLines value model rather than a fixed list, so they follow
		// the entry's box and each line's active flag. Each choice is drawn through
		// DisplayValueProviderListRenderer.
		Binding triggerCmbBinding = bindingFactory.createBoundComboBox("triggerLine", this.getValueModel("triggerLines"));
		ComboBoxBinding cmbBindingWrapper = (ComboBoxBinding) triggerCmbBinding;
		cmbBindingWrapper.setRenderer(new DisplayValueProviderListRenderer());

		builder.addSingle(triggerCmbBinding, "w 100:n:pref, growx");

		return builder.getForm();
	}



	private JComponent createAccountOptionsPanel()
	{
		SwingBindingFactory bindingFactory = (SwingBindingFactory)this.getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10");

		builder.add("useAnnouncement", "span");
		builder.row();

		builder.add("usePassword");
		builder.addSingle("password", "w 154");
		builder.row();

		builder.add("allowCallbridge", "span");
		builder.row("0");

		DisabledRule huntGroupsDisableRule = new DisabledRule("huntGroupOptions", "active", false);
		// The hunt group form shares this form model and gets its own rule tying huntGroupOptions
		// to active, since the entry's disable rules do not name that field. Its border is removed
		// so it sits inside this panel's help border.
		JComponent hgComp = new HuntGroupOptionsForm(getFormModel(), huntGroupsDisableRule).createFormControl();
		hgComp.setBorder(null);
		builder.add(hgComp, "span, grow");

		builder.addHelpBorder("AutoCallBackDetails.AccountOptionsPanel.label", "Help_CB_CBOptions");

		return builder.getForm();
	}

	@Override
	public void preCommit(FormModel formModel) {
		addChange(this.getSelectedIndex());
		super.preCommit(formModel);
	}

	/**
	 * Does nothing when index is -1, meaning no row is selected. Otherwise every dirty field name
	 * goes into one ChangeModel holding the index and the form object; editing label and number,
	 * for example, yields a change naming those two fields. The change is added only when at least
	 * one field is dirty, so an untouched entry adds nothing.
	 */
	protected void addChange(int index)
	{
		if (index == -1){
			return;
		}
		ChangeModel changeModel = new ChangeModel(index);
		changeModel.setModel(getFormModel().getFormObject());

		ValidatingFormModel formModel = this.getFormModel();
		Set<String> fieldNames = formModel.getFieldNames();

		boolean foundChange = false;
		for (String fieldName : fieldNames)
		{
			FieldMetadata metaData = formModel.getFieldMetadata(fieldName);
			if (metaData.isDirty())
			{
				changeModel.addField(fieldName);
				foundChange = true;
			}
		}
		if (foundChange)
		{
			changeTracker.getDetailChanges().add(changeModel);
		}
	}
}
