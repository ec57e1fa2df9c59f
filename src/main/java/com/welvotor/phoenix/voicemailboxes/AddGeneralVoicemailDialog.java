/*
 * Runs a two-step wizard that enables one disabled mailbox. Both steps share one form model over
 * that mailbox: the first edits its name and display name, the second is a checkbox list of
 * message-waiting light extensions. The finish button moves from step to step and is relabelled
 * Next or Finish. Only after the last step does it commit every form, record an "enabled" change
 * with the change set provider and refresh the mailbox's call cascade entry.
 */
package com.welvotor.phoenix.voicemailboxes;

import com.welvotor.phoenix.common.forms.FormHelper;
import com.welvotor.phoenix.common.forms.callcascade.CallCascadeAssistant;
import com.welvotor.phoenix.common.model.DialPlanMode;
import com.welvotor.phoenix.common.model.LightExtension;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.AbstractValidatedDialog;
import com.welvotor.phoenix.common.ui.DisplayValueProviderComparator;
import com.welvotor.phoenix.forms.AbstractPhoenixForm;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.model.ChangeModel;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class AddGeneralVoicemailDialog extends AbstractValidatedDialog {

	private ChangeSetProvider changeSetProvider;
	private ValidatingFormModel formModel;
	/**
	 * Counts the forms shown so far; after it is incremented it also serves as the card name of
	 * the current step ("1", then "2").
	 */
	private int formIndex = 0;
	private AbstractForm[] forms;
	private CardLayout cardLayout = new CardLayout();
	private JPanel cardPanel = getComponentFactory().createPanel(cardLayout);
	
	public AddGeneralVoicemailDialog(ChangeSetProvider changeSetProvider, 
									  Voicemail model) {
		setPreferredSize(new Dimension(300, 230));
		setTitle(getMessage("voicemail.add.title"));
		this.changeSetProvider = changeSetProvider;
		// Enabled is set to true in the form model before any step appears, so committing the
		// forms enables the mailbox.
		this.formModel = FormModelHelper.createFormModel(model, "voicemail");
		formModel.getValueModel("enabled").setValue(true);
		// The array order is the step order; showNextform walks it through formIndex.
		forms = new AbstractForm[] {
				new InitializeVoicemailForm(formModel),
				new InitializeMessageWaitingListForm(formModel)
			};
		for (AbstractForm form : forms) {
			addValidatedForm(form);
		}
	}

	@Override
	protected JComponent createDialogContentPane() {
		// Puts the first step on the card panel before the panel is returned as the content pane.
		showNextform();
		return cardPanel;
	}
	
	@Override
	protected String getFinishCommandId() {
		// The finish command doubles as the Next button; showNextform swaps its label.
		return "Button_Next";
	}

	@SuppressWarnings("serial")
	private boolean showNextform() {
		// Returns true when it added and showed another card, and false once every form has been
		// shown, which onFinish reads as the signal to commit. With two forms, the first call
		// shows card "1" labelled Next, the second shows card "2" labelled Finish, and the third
		// returns false.
		if (formIndex < forms.length) {
			AbstractForm form = forms[formIndex++];
			cardPanel.add(form.getControl(), String.valueOf(formIndex));
			cardLayout.show(cardPanel, String.valueOf(formIndex));
			if (formIndex < forms.length) {
				//We still have more forms to go
				getFinishCommand().setLabel(getMessage("Button_Next.label"));
				
			} else {
				//We are on the last form, so we need to change the button to read finish.
				getFinishCommand().setLabel(getMessage("Button_Finish.label"));

			}
			//Only show the select, deselect buttons on the last form
			if (formIndex == 2) {
				// formIndex equals 2 only after the second (last) form is shown, so the select and
				// deselect buttons appear together with the checkbox list.
				selectAll.setVisible(true);
				deSelectAll.setVisible(true);
			} else {
				selectAll.setVisible(false);
				deSelectAll.setVisible(false);
			}
			return true;
		}
		return false;
	}
	
	@Override
	protected boolean onFinish() {
		// If canClose refuses, the current step stays open and nothing advances.
		if (!canClose()) {
			return false;
		}
		// A true result means a further step was just displayed, so returning false keeps the
		// dialog open instead of finishing.
		if (showNextform()) {
			//Still looking at a form
			return false;
		}
		//Commit all the forms
		for (AbstractForm form : forms) {
			// Committing writes the shared model's buffered values, including enabled=true and the
			// chosen extensions, into the mailbox object.
			form.commit();
		}
		Voicemail ringGroup = (Voicemail) formModel.getFormObject();
		addChange(ringGroup);
		updateAllCallCascadeOptions(ringGroup);
		return true;
	}

	/**
	 * A mailbox label has been changed.  Update all the entries in the callcascade
	 * @param voicemail
	 */
	private void updateAllCallCascadeOptions(Voicemail voicemail) {
		// The cascade entry is keyed by the mailbox's toString value.
		CallCascadeAssistant.setTargetEntry(voicemail.toString(), voicemail);
	}

	/**
	 * Add a change to be saved.
	 * 
	 * @param model
	 */
	protected void addChange(Voicemail model) {
		// The change is keyed by the mailbox's own change set provider index, and it lists only
		// the "enabled" field.
		int index = model.getChangeSetProviderIndex();
		ChangeModel changeModel = new ChangeModel(index);
		changeModel.setModel(model);
		changeModel.addField("enabled");
		changeSetProvider.getDetailChanges().add(changeModel);
	}

	//Adds the select and deselect buttons ahead of the finish and cancel buttons.
	@Override
	protected Object[] getCommandGroupMembers() {
		return new Object[] {
				getSelectAllCommand(),
				getDeselectAllCommand(),
				getFinishCommand(),
				getCancelCommand(),
		};
	}
	
	@SuppressWarnings("serial")
	ActionCommand deSelectAll = new ActionCommand("Button_DeselectAll") {
		protected void doExecuteCommand() {
			// A new empty list is set rather than clearing the current one, so the value model
			// receives a new value.
			ValueModel extensionsVM = AddGeneralVoicemailDialog.this.formModel.getValueModel("messageLightExtensions.extensions");
			extensionsVM.setValue(new ArrayList<LightExtension>());
		}
	};
	
	private ActionCommand getDeselectAllCommand() {
		return deSelectAll;
	}
	
	@SuppressWarnings("serial")
	ActionCommand selectAll = new ActionCommand("Button_SelectAll") {
		@SuppressWarnings("unchecked")
		protected void doExecuteCommand() {
			ValueModel allExtensionsVM = AddGeneralVoicemailDialog.this.formModel.getValueModel("messageLightExtensions.allExtensions");
			ValueModel extensionsVM = AddGeneralVoicemailDialog.this.formModel.getValueModel("messageLightExtensions.extensions");
			List<LightExtension> allExts = (List<LightExtension>) allExtensionsVM.getValue();
			// The selection gets a copy of the full list, so the selected and selectable lists are
			// separate instances.
			List<LightExtension> newList = new ArrayList<LightExtension>(allExts);
			extensionsVM.setValue(newList);
		}
	};
	
	private ActionCommand getSelectAllCommand() {
		return selectAll;
	}
	
	/**
	 * First wizard step: an information label, the mailbox name field and the display name field.
	 */
	private static class InitializeVoicemailForm extends AbstractPhoenixForm {
		
		public InitializeVoicemailForm(ValidatingFormModel formModel) {
			super(formModel);
		}

		@Override
		protected JComponent createFormControl() {
			SwingBindingFactory bindingFactory = (SwingBindingFactory)getBindingFactory();
			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 0, gapy 10, fillx");
			builder.add(getInfoLabel(), "spanx");
			builder.row();
			builder.add(getComponentFactory().createLabel("voicemail.mailboxName.labelColon"), "right");
			builder.addSingle("mailboxName", "sgx 1");
			builder.row();
			builder.add("displayName", "sgx 1");
			return builder.getForm();
		}
		
		/**
		 * Based on the mode determine which vm numbers are valid
		 * @return
		 */
		private JComponent getInfoLabel() {
			// Chooses the label arguments by dial plan mode: four-digit mode passes "0" and "9",
			// five-digit mode "00" and "99", and any other mode, including null, two empty
			// strings.
			DialPlanMode mode = (DialPlanMode) getValue("dialPlanMode");
			Object[] args;
			if (mode == DialPlanMode.FOUR_DIGIT_MODE) {
				args = new Object[] {"0", "9"};
			} else if (mode == DialPlanMode.FIVE_DIGIT_MODE) {
				args = new Object[] {"00", "99"};
			} else {
				args = new Object[] {"", ""};
			}
			return getComponentFactory().createLabel("voicemail.add.info", args);
		}
		
	}
	
	private static class InitializeMessageWaitingListForm extends AbstractPhoenixForm {

		public InitializeMessageWaitingListForm(ValidatingFormModel formModel) {
			super(formModel);
		}

		@Override
		protected JComponent createFormControl() {
			BindingFactory bindingFactory = getBindingFactory();
			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 0, fill");
			Map<Object, Object> context = new HashMap<Object, Object>();
			// The list offers every extension in allExtensions, sorted by the comparator, and
			// binds the checked items to the extensions property.
			context.put("selectableItems", getValueModel("messageLightExtensions.allExtensions"));
			context.put("comparator", new DisplayValueProviderComparator());
			Binding binding = bindingFactory.createBinding(JList.class, "messageLightExtensions.extensions", context);
			FormHelper.renderAsCheckBoxList((JList) binding.getControl(), true);
			builder.addInScrollPane(binding, "wrap", "grow");
			return builder.getForm();
		}
		
	}
}
