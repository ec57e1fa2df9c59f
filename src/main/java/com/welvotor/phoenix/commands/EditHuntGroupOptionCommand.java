/*
 * Edits the hunt group options held under huntGroupOptions of a given form model in a dialog. The
 * dialog title comes from the form id's ".title" message, and the form is a child of the model at
 * that property path, named by the form id. Finishing copies the selected hunt groups and the
 * hg80EnforceRules flag into the parent's nested paths and then commits the form; cancelling
 * reverts it.
 */
package com.welvotor.phoenix.commands;

import com.welvotor.phoenix.common.forms.FormHelper;
import com.welvotor.phoenix.common.model.HuntGroupEnum;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;

import javax.swing.JComponent;
import javax.swing.JList;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.dialog.ApplicationDialog;
import org.springframework.richclient.dialog.FormBackedDialogPage;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class EditHuntGroupOptionCommand extends ActionCommand{
	private static final String DEFAULT_FORM_ID = "EditHuntGroupOptionForm";
	private ValidatingFormModel formModel;
	/**
	 * Serves as the child form id, the prefix of the title message key and the layout switch in
	 * createFormControl.
	 */
	private String formId = DEFAULT_FORM_ID;
	
	public EditHuntGroupOptionCommand(ValidatingFormModel formModel) {
		super("editHuntGroupOptionCommand");
		this.formModel = formModel;
	}
	public EditHuntGroupOptionCommand(ValidatingFormModel formModel, String formId) {
		super("editHuntGroupOptionCommand");
		this.formModel = formModel;
		this.formId = formId;
	}
	@Override
	protected void doExecuteCommand() {
		new ApplicationDialog() {
			private AbstractForm form;
			
			{
				// The title is set in an instance initializer, so it is already in place when the
				// dialog content is built later.
				this.setTitle(this.getMessage(formId + ".title"));
			}
			
			protected JComponent createDialogContentPane() {
				form = new EditHuntGroupOptionForm(formModel);
				return new FormBackedDialogPage(form).getControl();
			}
			
			@Override
			protected boolean onFinish() {
				formModel.getValueModel("huntGroupOptions.selectedHuntGroups").setValue(form.getValueModel("selectedHuntGroups").getValue());
				formModel.getValueModel("huntGroupOptions.hg80EnforceRules").setValue(form.getValueModel("hg80EnforceRules").getValue());
				form.commit();
				return true;
			}
			
			@Override
			protected void onCancel() {
				form.revert();
				super.onCancel();
			}
		}.showDialog();
	}
	
	private class EditHuntGroupOptionForm extends AbstractForm {
		public EditHuntGroupOptionForm(HierarchicalFormModel formModel) {
			super(formModel, formId, "huntGroupOptions");
		}
		
		@Override
		protected JComponent createFormControl() {
			MiGLayoutFormBuilder builder;
			SwingBindingFactory bindingFactory = (SwingBindingFactory)getBindingFactory();
			
			// Any form id other than the default adds a minimum height of 300 to the layout.
			if (DEFAULT_FORM_ID.equals(formId)) {
				builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10, wmax 400");
			} else {
				builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10, wmax 400, hmin 300");
			}
			
			// Offers only the active hunt groups, drawn as check boxes with nine rows visible
			// before scrolling; the selection is bound to selectedHuntGroups.
			Binding binding = bindingFactory.createBoundList("selectedHuntGroups", HuntGroupEnum.getActiveList());
			JList list = (JList) binding.getControl();
			list.setVisibleRowCount(9);
			FormHelper.renderAsCheckBoxList(list, true);
			
			builder.addInScrollPane(binding, "wrap", "hmin pref, grow");
			
			binding = bindingFactory.createBoundCheckBox("hg80EnforceRules");
			builder.row();
			builder.add(binding);
			
			return builder.getForm();
		}
	}
	
}
