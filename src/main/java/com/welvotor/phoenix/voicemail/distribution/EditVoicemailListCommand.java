/*
 * Opens a dialog that edits the voicemail selection of one nested property on an existing form
 * model. VoicemailListHolder wraps the value models for "<property>.allVoicemails" and
 * "<property>.voicemails" on that outer model. The dialog builds its own form model over the
 * holder, so committing writes the checked list through the holder's setters into the outer model.
 * The select-all and deselect-all commands act on the dialog's form, not on the outer model.
 */
package com.welvotor.phoenix.voicemail.distribution;

import com.welvotor.phoenix.common.forms.FormHelper;
import com.welvotor.phoenix.common.model.LightVoicemail;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.AbstractValidatedDialog;
import com.welvotor.phoenix.common.ui.DisplayValueProviderComparator;
import com.welvotor.phoenix.forms.AbstractPhoenixForm;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JList;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class EditVoicemailListCommand extends ActionCommand {

	private VoicemailListHolder formModel;
	private String dialogTitle;

	public EditVoicemailListCommand(ValidatingFormModel formModel, String extensionListProperty, String dialogTitle) {
		super("Button_Edit");
		// The holder is built once per command, and its value models are resolved here. Every
		// dialog opened by this command shares them.
		this.formModel = new VoicemailListHolder(formModel, extensionListProperty);
		this.dialogTitle = dialogTitle;
	}

	@Override
	protected void doExecuteCommand() {
		// Each execution builds a new dialog.
		new EditVoicemailListDialog(dialogTitle, formModel).showDialog();
	}
	
	/**
	 * Exposes allVoicemails and voicemails as bean properties, the names the inner form binds to.
	 * Each getter and setter goes straight to the outer value model.
	 */
	private static class VoicemailListHolder {
		
		private final ValueModel allVoicemailsVM;
		private final ValueModel voicemailsVM;
		
		public VoicemailListHolder(ValidatingFormModel formModel, String extensionListProperty) {
			this.allVoicemailsVM = formModel.getValueModel(extensionListProperty + ".allVoicemails");
			this.voicemailsVM = formModel.getValueModel(extensionListProperty + ".voicemails");
		}
		
		@SuppressWarnings("unchecked")
		public List<LightVoicemail> getAllVoicemails() {
			return (List<LightVoicemail>)allVoicemailsVM.getValue();
		}
		
		public void setAllVoicemails(List<LightVoicemail> allVoicemails) {
			allVoicemailsVM.setValue(allVoicemails);
		}
		
		@SuppressWarnings("unchecked")
		public List<LightVoicemail> getVoicemails() {
			return (List<LightVoicemail>)voicemailsVM.getValue();
		}
		
		public void setVoicemails(List<LightVoicemail> voicemails) {
			voicemailsVM.setValue(voicemails);
		}
	}
	
	private static class EditVoicemailListDialog extends AbstractValidatedDialog {

		private VoicemailListHolder formModel;
		private AbstractForm form;

		public EditVoicemailListDialog(String dialogTitle, VoicemailListHolder formModel) {
			setPreferredSize(new Dimension(300,200));
			setTitle(getMessage(dialogTitle));
			this.formModel = formModel;
		}

		@Override
		protected JComponent createDialogContentPane() {
			// The form is created only when the content pane is built. Until then the form field
			// is null, and the select commands and onFinish all read it.
			form = new EditVoicemailListForm(formModel);
			addValidatedForm(form);
			return form.getControl();
		}

		@Override
		protected boolean onFinish() {
			// Validates, then commits the single form. That commit is what pushes the selection
			// through the holder.
			if (!canClose())
				return false;
			form.commit();
			return true;
		}

		private static class EditVoicemailListForm extends AbstractPhoenixForm {

			public EditVoicemailListForm(VoicemailListHolder formModel) {
				// Uses a separate form model named "EditVoicemailList" over the holder, not the
				// outer form model.
				super(FormModelHelper.createFormModel(formModel, "EditVoicemailList"));
			}

			@Override
			protected JComponent createFormControl() {
				BindingFactory bindingFactory = getBindingFactory();
				MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 0, fill");

				Map<Object, Object> context = new HashMap<Object, Object>();
				context.put("selectableItems", getValueModel("allVoicemails"));
				context.put("comparator", new DisplayValueProviderComparator());
				Binding binding = bindingFactory.createBinding(JList.class, "voicemails", context);
				FormHelper.renderAsCheckBoxList((JList)binding.getControl(), true);
				// The list takes the whole pane, and "ins 0" adds no inset around it.
				builder.addInScrollPane(binding.getControl(), "grow");
				
				return builder.getForm();
			}
		}

		@Override
		protected Object[] getCommandGroupMembers() {
			return new Object[] { getSelectAllCommand(), getDeselectAllCommand(), getFinishCommand(), getCancelCommand() };
		}

		private ActionCommand getDeselectAllCommand() {
			// A new command object is created on each call.
			ActionCommand deSelectAll = new ActionCommand("Button_DeselectAll") {
				@Override
				protected void doExecuteCommand() {
					// Reads the form at execution time, so the content pane must already exist.
					ValueModel voicemailsVM = form.getValueModel("voicemails");
					voicemailsVM.setValue(new ArrayList<LightVoicemail>());
				}
			};
			return deSelectAll;
		}
		
		private ActionCommand getSelectAllCommand() {
			ActionCommand selectAll = new ActionCommand("Button_SelectAll") {
				@SuppressWarnings("unchecked")
				@Override
				protected void doExecuteCommand() {
					ValueModel allVoicemailsVM = form.getValueModel("allVoicemails");
					ValueModel voicemailsVM = form.getValueModel("voicemails");
					List<LightVoicemail> allExts = (List<LightVoicemail>)allVoicemailsVM.getValue();
					// Copies the full list so the selection is a separate list object.
					List<LightVoicemail> newList = new ArrayList<LightVoicemail>(allExts);
					voicemailsVM.setValue(newList);
				}
			};
			return selectAll;
		}
	}
}
