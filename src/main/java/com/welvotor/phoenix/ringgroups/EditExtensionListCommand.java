/*
 * Command that opens a dialog to edit the extension selection behind a given property of an outer
 * form model. ExtensionListHolder wraps the outer "<property>.allExtensions" and
 * "<property>.extensions" value models as plain bean properties. The dialog's nested form model
 * can then bind "allExtensions" and "extensions" directly. Committing the nested form calls the
 * holder's setters, which write the chosen list back into the outer form model.
 */
package com.welvotor.phoenix.ringgroups;

import com.welvotor.phoenix.common.forms.FormHelper;
import com.welvotor.phoenix.common.model.LightExtension;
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

@SuppressWarnings({"nls", "deprecation"})
public class EditExtensionListCommand extends ActionCommand {
	// One holder is built per command and reused by every dialog the command opens, so each dialog
	// reads the outer model's current values.
	private ExtensionListHolder formModel;
	private String dialogTitle;

	public EditExtensionListCommand(ValidatingFormModel formModel, String extensionListProperty, String dialogTitle) {
		super("Button_Edit");
		this.formModel = new ExtensionListHolder(formModel, extensionListProperty);
		this.dialogTitle = dialogTitle;
	}

	@Override
	protected void doExecuteCommand() {
		new EditExtensionListDialog(this.dialogTitle, this.formModel).showDialog();
	}

	private static class ExtensionListHolder {
		
		private final ValueModel allExtensionsVM;
		private final ValueModel extensionsVM;

		/**
		 * The value models are looked up once here, so the property name must already exist in the
		 * outer form model when the command is constructed.
		 */
		public ExtensionListHolder(ValidatingFormModel formModel, String extensionListProperty) {
			this.allExtensionsVM = formModel.getValueModel(extensionListProperty + ".allExtensions");
			this.extensionsVM = formModel.getValueModel(extensionListProperty + ".extensions");
		}

		@SuppressWarnings({"unchecked"})
		public List<LightExtension> getAllExtensions() {
			return (List<LightExtension>)this.allExtensionsVM.getValue();
		}
		
		public void setAllExtensions(List<LightExtension> allExtensions) {
			this.allExtensionsVM.setValue(allExtensions);
		}
		
		@SuppressWarnings({"unchecked"})
		public List<LightExtension> getExtensions() {
			return (List<LightExtension>) this.extensionsVM.getValue();
		}
		
		public void setExtensions(List<LightExtension> extensions) {
			this.extensionsVM.setValue(extensions);
		}
	}

	private static class EditExtensionListDialog extends AbstractValidatedDialog {

		private ExtensionListHolder formModel;

		private AbstractForm form;

		public EditExtensionListDialog(String dialogTitle, ExtensionListHolder formModel) {
			super();

			this.setPreferredSize(new Dimension(300, 200));

			this.setTitle(this.getMessage(dialogTitle));

			this.formModel = formModel;
		}

		@Override
		protected JComponent createDialogContentPane() {
			// The form is created when the content pane is built. The select and deselect commands
			// read it through the form field only when they run.
			this.form = new InitializeExtensionListForm(this.formModel);

			this.addValidatedForm(this.form);

			return this.form.getControl();
		}

		@Override
	    protected boolean onFinish() {
			if(this.canClose() == false) {
				return false;
			}

			// Committing copies the nested model's extensions into the holder, and through it into
			// the outer form model. Cancelling skips this, so the outer model stays unchanged.
			this.form.commit();

			return true;
		}

		private static class InitializeExtensionListForm extends AbstractPhoenixForm {

			public InitializeExtensionListForm(ExtensionListHolder formModel) {
				super(FormModelHelper.createFormModel(formModel, "RingGroups"));
			}

			@Override
			protected JComponent createFormControl() {
				BindingFactory bindingFactory = this.getBindingFactory();

				MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 0, fill");

				Map<Object, Object> context = new HashMap<Object,Object>();
				context.put("selectableItems", getValueModel("allExtensions"));
				context.put("comparator", new DisplayValueProviderComparator());

				Binding binding = bindingFactory.createBinding(JList.class, "extensions", context);

				FormHelper.renderAsCheckBoxList((JList)binding.getControl(), true);

				builder.addInScrollPane(binding.getControl(), "grow");

				return builder.getForm();
			}
		}

		@Override
		protected Object[] getCommandGroupMembers() {
			// The select and deselect commands are made anew each time this is called. They act on
			// the nested form's value models, so nothing reaches the outer model until finish
			// commits.
			return new Object[]{this.getSelectAllCommand(), this.getDeselectAllCommand(), this.getFinishCommand(), this.getCancelCommand()};
		}

		private ActionCommand getDeselectAllCommand() {
			ActionCommand deSelectAll = new ActionCommand("Button_DeselectAll") {

				@Override
				protected void doExecuteCommand() {
					ValueModel extensionsVM = form.getValueModel("extensions");
					// A new empty list replaces the selection rather than clearing the existing
					// list in place.
					extensionsVM.setValue(new ArrayList<LightExtension>());
				}
			};

			return deSelectAll;
		}

		private ActionCommand getSelectAllCommand() {
			ActionCommand selectAll = new ActionCommand("Button_SelectAll") {
				@SuppressWarnings({"unchecked"})
                @Override
				protected void doExecuteCommand() {
					ValueModel allExtensionsVM = form.getValueModel("allExtensions");
					ValueModel extensionsVM = form.getValueModel("extensions");

					List<LightExtension> allExts = (List<LightExtension>) allExtensionsVM.getValue();
					// The candidates are copied into a new list, so the selection never shares the
					// allExtensions list object.
					List<LightExtension> newList = new ArrayList<LightExtension>(allExts);
					extensionsVM.setValue(newList);
				}
			};

			return selectAll;
		}
	}
}
