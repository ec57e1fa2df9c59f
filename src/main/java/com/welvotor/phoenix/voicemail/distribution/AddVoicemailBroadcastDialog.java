/*
 * Runs a two-step wizard over one form model that wraps the broadcast. Step one shows the label
 * and display name fields, and step two shows a checkbox list of subscriber voicemails.
 * createDialogContentPane shows the first card. Each press of the finish command advances to the
 * next card, and only once no card is left do both forms commit. The active flag is set to true in
 * the model at construction, so the committed broadcast no longer looks like the free slot that
 * the add command picked. Select-all and deselect-all are visible only on step two.
 */
package com.welvotor.phoenix.voicemail.distribution;

import com.welvotor.phoenix.common.forms.FormHelper;
import com.welvotor.phoenix.common.model.DialPlanMode;
import com.welvotor.phoenix.common.model.LightVoicemail;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.AbstractValidatedDialog;
import com.welvotor.phoenix.common.ui.DisplayValueProviderComparator;
import com.welvotor.phoenix.forms.AbstractPhoenixForm;
import com.welvotor.phoenix.forms.ChangeSetProvider;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;

import org.springframework.binding.form.FieldMetadata;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.form.support.DefaultFieldMetadata;
import org.springframework.binding.value.ValueModel;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class AddVoicemailBroadcastDialog extends AbstractValidatedDialog {

	private ValidatingFormModel formModel;
	/**
	 * Counts the cards shown so far. After each showNextform call it is the 1-based number of the
	 * current card, and it doubles as that card's CardLayout key.
	 */
	private int formIndex = 0;
	private AbstractForm [] forms;
	private CardLayout cardLayout = new CardLayout();
	private JPanel cardPanel = getComponentFactory().createPanel(cardLayout);

	public AddVoicemailBroadcastDialog(ChangeSetProvider changeSetProvider, VoicemailBroadcast voicemailBroadcast) {
		setPreferredSize(new Dimension(300,230));
		setTitle(getMessage("VoicemailBroadcast.add.title"));
		formModel = FormModelHelper.createFormModel(voicemailBroadcast, "VoicemailBroadcast");
		// Through the shared model this marks the slot active, which is the inverse of what the
		// remove command does.
		formModel.getValueModel("active").setValue(true);
		forms = new AbstractForm []{ 
				new InitializeVoicemailBroadcastForm(formModel), 
				new InitializeVoicemailListForm(formModel) 
			};
		for (AbstractForm form : forms)
			addValidatedForm(form);
	}
	
	@Override
	protected JComponent createDialogContentPane() {
		showNextform();
		return cardPanel;
	}
	
	@Override
	protected String getFinishCommandId() {
		// The one command both advances and finishes, so its label is swapped in showNextform
		// rather than fixed here.
		return "Button_Next";
	}
	
	/**
	 * Returns true when a new card was shown and false once all cards are shown. With two forms,
	 * the first call moves the index from 0 to 1 and labels the button Next. The second call moves
	 * it to 2, labels it Finish and shows the select buttons. A third call returns false.
	 */
	private boolean showNextform() {
		if (formIndex < forms.length) {
			AbstractForm form = forms[formIndex++];
			// The key is the index after the increment, so the first card is "1" and the second is
			// "2".
			cardPanel.add(form.getControl(), String.valueOf(formIndex));
			cardLayout.show(cardPanel, String.valueOf(formIndex));

			if (formIndex < forms.length)
				getFinishCommand().setLabel(getMessage("Button_Next.label"));
			else
				getFinishCommand().setLabel(getMessage("Button_Finish.label"));
			// Index 2 is the voicemail list card, the only one with a list to select from.
			if (formIndex == 2) {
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
		// Validation runs before advancing, so an invalid step blocks the move to the next card.
		if (!canClose())
			return false;
		// Advancing returns false to keep the dialog open. Only when no card remains does control
		// reach the commits.
		if (showNextform())
			return false;
		// Commits every form in array order.
		for (AbstractForm form : forms)
			form.commit();
		return true;
	}

	@Override
	protected Object[] getCommandGroupMembers() {
		return new Object[] { getSelectAllCommand(), getDeselectAllCommand(), getFinishCommand(), getCancelCommand() };
	}

	/**
	 * Deselect replaces the selection with a new empty list rather than clearing the existing one.
	 */
	ActionCommand deSelectAll = new ActionCommand("Button_DeselectAll") {
		protected void doExecuteCommand() {
			ValueModel extensionsVM = formModel.getValueModel("subscribers.voicemails");
			extensionsVM.setValue(new ArrayList<LightVoicemail>());
		}
	};

	private ActionCommand getDeselectAllCommand() {
		return deSelectAll;
	}

	/**
	 * The copy keeps the selection from being the same list object as the selectable items.
	 */
	ActionCommand selectAll = new ActionCommand("Button_SelectAll") {
		protected void doExecuteCommand() {
			ValueModel allExtensionsVM = formModel.getValueModel("subscribers.allVoicemails");
			ValueModel extensionsVM = formModel.getValueModel("subscribers.voicemails");
			List<LightVoicemail> allExts = (List<LightVoicemail>)allExtensionsVM.getValue();
			List<LightVoicemail> newList = new ArrayList<LightVoicemail>(allExts);
			extensionsVM.setValue(newList);
		}
	};

	private ActionCommand getSelectAllCommand() {
		return selectAll;
	}

	private static class InitializeVoicemailBroadcastForm extends AbstractPhoenixForm {

		public InitializeVoicemailBroadcastForm(ValidatingFormModel formModel) {
			super(formModel);
		}

		@Override
		protected JComponent createFormControl() {
			// Sets forceDisabled on the voicemail list metadata. The list form resets it to false
			// when its control is built, and showNextform builds that control only when step two
			// is shown.
			FieldMetadata metaData = getFormModel().getFieldMetadata("subscribers.voicemails");
			((DefaultFieldMetadata)metaData).setUserMetadata("forceDisabled", true);
			SwingBindingFactory bindingFactory = (SwingBindingFactory)getBindingFactory();

			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10, gapy 10, fillx");
			builder.add(getInfoLabel(), "spanx");
			builder.row();
			builder.add("label", "sgx 1");
			builder.row();
			builder.add("displayName", "sgx 1");
			builder.addHelpBorder("Help_VMBroadcastAddEdit");
			return builder.getForm();
		}

		private JComponent getInfoLabel() {
			// Four-digit mode gives the arguments "0" and "9", five-digit mode gives "00" and
			// "99", and any other mode gives two empty strings.
			DialPlanMode mode = (DialPlanMode)getValue("dialPlanMode");
			Object[] args;
			if (mode == DialPlanMode.FOUR_DIGIT_MODE)
				args = new Object[]{"0","9"};
			else if (mode == DialPlanMode.FIVE_DIGIT_MODE)
				args = new Object[]{"00","99"};
			else
				args = new Object[]{"","" };
			return getComponentFactory().createLabel("VoicemailBroadcast.add.info", args);
		}
	}

	private static class InitializeVoicemailListForm extends AbstractPhoenixForm {

		public InitializeVoicemailListForm(ValidatingFormModel formModel) {
			super(formModel);
		}

		@Override
		protected JComponent createFormControl() {
			FieldMetadata metaData = getFormModel().getFieldMetadata("subscribers.voicemails");
			((DefaultFieldMetadata)metaData).setUserMetadata("forceDisabled", false);
			BindingFactory bindingFactory = getBindingFactory();
			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10, fill");
			
			Map<Object, Object> context = new HashMap<Object, Object>();
			// Items come from allVoicemails and are sorted by DisplayValueProviderComparator. The
			// checked ones are bound to voicemails.
			context.put("selectableItems", getValueModel("subscribers.allVoicemails"));
			context.put("comparator", new DisplayValueProviderComparator());
			Binding binding = bindingFactory.createBinding(JList.class, "subscribers.voicemails", context);
			FormHelper.renderAsCheckBoxList((JList)binding.getControl(), true);
			builder.addInScrollPane(binding, "wrap", "grow");
			builder.addHelpBorder("Help_VMBroadcastAddEdit");
			
			return builder.getForm();
		}
	}

}
