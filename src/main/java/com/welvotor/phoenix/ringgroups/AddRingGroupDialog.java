/*
 * Two-page wizard dialog that fills in a ring group. The first page holds the name fields and the
 * second a checkbox list of member extensions. Both pages bind to one shared form model, and the
 * finish button moves through the pages shown in a CardLayout. When the last page is finished,
 * both forms are committed. A ChangeModel is then added to the provider's detail changes, and the
 * call cascade entry for the group is updated.
 */
package com.welvotor.phoenix.ringgroups;

import com.welvotor.phoenix.common.callcascade.CallCascadeManager;
import com.welvotor.phoenix.common.forms.FormHelper;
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

@SuppressWarnings({"nls"})
public class AddRingGroupDialog extends AbstractValidatedDialog {

	private ChangeSetProvider changeSetProvider;

	private ValidatingFormModel formModel;

	// Counts the pages already shown. It is also the index of the next form to show, and once
	// incremented it serves as the card name of the page just shown ("1", "2").
	private int formIndex = 0;

	private AbstractForm[] forms;

	private CardLayout cardLayout = new CardLayout();

	private JPanel cardPanel = this.getComponentFactory().createPanel(this.cardLayout);

	@SuppressWarnings("deprecation")
	public AddRingGroupDialog(ChangeSetProvider changeSetProvider, RingGroup ringGroup) {
		super();

		this.setPreferredSize(new Dimension(300, 230));

		this.setTitle(this.getMessage("RingGroups.add.title"));

		this.changeSetProvider = changeSetProvider;

		// Both page forms are built on this one model, so what is typed on either page ends up in
		// the same RingGroup.
		this.formModel = FormModelHelper.createFormModel(ringGroup, "RingGroups");

		// The group is marked enabled up front, so that value is committed with the rest of the
		// fields when the dialog finishes.
		this.formModel.getValueModel("enabled").setValue(true);

		// Order matters: showNextform treats formIndex 2 as the extension list page and shows the
		// select and deselect buttons only there.
		this.forms = new AbstractForm[]{new InitializeRingGroupForm(this.formModel), new InitializeExtensionListForm(this.formModel)};

		for(AbstractForm form : this.forms) {
			this.addValidatedForm(form);
		}
	}

	@Override
	protected JComponent createDialogContentPane() {
		// The content pane starts out with the first page already added and shown.
		this.showNextform();

		return this.cardPanel;
	}

	@Override
	protected String getFinishCommandId() {
		// The finish command is relabelled by showNextform, so its label reads Next or Finish
		// depending on the page.
		return "Button_Next";
	}

	// Returns true when another page was shown. Tracing two forms: the first call shows card "1",
	// labels the button Next and hides the select buttons. The second call shows card "2", labels
	// it Finish and shows them. A third call changes nothing and returns false.
	private boolean showNextform() {
		boolean result;

		if(this.formIndex < this.forms.length) {
			AbstractForm form = this.forms[this.formIndex++];

			this.cardPanel.add(form.getControl(), String.valueOf(this.formIndex));
			this.cardLayout.show(this.cardPanel, String.valueOf(this.formIndex));

			if(this.formIndex < this.forms.length) {
				this.getFinishCommand().setLabel(this.getMessage("Button_Next.label"));
			} else {
				this.getFinishCommand().setLabel(this.getMessage("Button_Finish.label"));
			}

			if(this.formIndex == 2) {
				this.selectAll.setVisible(true);
				this.deSelectAll.setVisible(true);
			} else {
				this.selectAll.setVisible(false);
				this.deSelectAll.setVisible(false);
			}

			result = true;
		} else {
			result = false;
		}

		return result;
	}

	@Override
    protected boolean onFinish() {
		boolean result;

		// The current page must pass validation before the dialog either advances or closes.
		if(this.canClose() == false) {
			result = false;
		} else if(this.showNextform()) {
			result = false;
		} else {
			// Every form is committed into the shared model before the RingGroup is read back from
			// it.
			for(AbstractForm form : this.forms) {
				form.commit();
			}

			RingGroup ringGroup = ((RingGroup) this.formModel.getFormObject());

			this.addChange(ringGroup);
			// The call cascade manager is keyed by the group's toString value and gets the new
			// enabled state and display value.
			this.updateAllCallCascadeOptions(ringGroup);

			result = true;
		}

		return result;
	}

	private void updateAllCallCascadeOptions(RingGroup ringGroup) {
		CallCascadeManager.getInstance().setActive(ringGroup.toString(), ringGroup.isEnabled());
		CallCascadeManager.getInstance().setDisplayValue(ringGroup.toString(), ringGroup.getDisplayValue());
	}

	// Records the edit at the group's own change-set index. It lists the fields to save, passing
	// the current values for the call handling options and the extension list.
	protected void addChange(RingGroup model) {
		int index = model.getChangeSetProviderIndex();
		ChangeModel changeModel = new ChangeModel(index);

		changeModel.setModel(model);

		changeModel.addField("enabled"); //$NON-NLS-1$
		changeModel.addField("displayName"); //$NON-NLS-1$
		changeModel.addField("callHandlingOptions", model.getCallHandlingOptions()); //$NON-NLS-1$
		changeModel.addField("extensionList.extensions", model.getExtensionList()); //$NON-NLS-1$

		this.changeSetProvider.getDetailChanges().add(changeModel);
	}

	@Override
	protected Object[] getCommandGroupMembers() {
		// Also sets the order of the buttons in the dialog's button bar.
		return new Object[]{this.getSelectAllCommand(), this.getDeselectAllCommand(), this.getFinishCommand(), this.getCancelCommand()};
	}

// Deselect sets a fresh empty list instead of clearing the current one, so the value model gets a
// new value to report.
ActionCommand deSelectAll = new ActionCommand("Button_DeselectAll") {

	@Override
	protected void doExecuteCommand() {
		ValueModel extensionsVM = AddRingGroupDialog.this.formModel.getValueModel("extensionList.extensions");
		extensionsVM.setValue(new ArrayList<LightExtension>());
	}
};

private ActionCommand getDeselectAllCommand() {
	return this.deSelectAll;
}

	// Select-all copies allExtensions into a new list, so later changes to the selection leave the
	// candidate list untouched.
	ActionCommand selectAll = new ActionCommand("Button_SelectAll") {

		@SuppressWarnings({"unchecked"})
        @Override
		protected void doExecuteCommand() {
			ValueModel allExtensionsVM = AddRingGroupDialog.this.formModel.getValueModel("extensionList.allExtensions");
			ValueModel extensionsVM = AddRingGroupDialog.this.formModel.getValueModel("extensionList.extensions");

			List<LightExtension> allExts = (List<LightExtension>) allExtensionsVM.getValue();
			List<LightExtension> newList = new ArrayList<LightExtension>(allExts);
			extensionsVM.setValue(newList);
		}
	};

	private ActionCommand getSelectAllCommand() {
		return this.selectAll;
	}

	// First page, with the group name, display name and ring pattern. Building it sets the
	// "forceDisabled" user metadata flag on the extensions field to true, and the second page sets
	// it back to false when its control is built.
	private static class InitializeRingGroupForm extends AbstractPhoenixForm {

		public InitializeRingGroupForm(ValidatingFormModel formModel) {
			super(formModel);
		}

		@Override
		protected JComponent createFormControl() {
			FieldMetadata metaData = this.getFormModel().getFieldMetadata("extensionList.extensions");

			((DefaultFieldMetadata)metaData).setUserMetadata("forceDisabled", true);

			SwingBindingFactory bindingFactory = (SwingBindingFactory) this.getBindingFactory();

			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 0, gapy 10, fillx");

			builder.add(this.getInfoLabel(), "spanx");
			builder.row();
			builder.add("groupName", "sgx 1");
			builder.row();
			builder.add("displayName", "sgx 1");
			builder.row();
			builder.add("ringPattern", "sgx 1");

			return builder.getForm();
		}

		private JComponent getInfoLabel() {
			Object[] args;
			// The label arguments depend on the dial plan mode. FOUR_DIGIT_MODE gives "0" and "9",
			// FIVE_DIGIT_MODE gives "00" and "99", and any other mode, including null, gives two
			// empty strings.
			DialPlanMode mode = (DialPlanMode) this.getValue("dialPlanMode");

			if(mode == DialPlanMode.FOUR_DIGIT_MODE) {
				args = new Object[]{"0", "9"};
			} else if(mode == DialPlanMode.FIVE_DIGIT_MODE) {
				args = new Object[]{"00", "99"};
			} else {
				args = new Object[]{"", ""};
			}

			return this.getComponentFactory().createLabel("RingGroups.add.info", args);
		}
	}

	// Second page: the extensions property is bound as a checkbox JList whose choices come from
	// extensionList.allExtensions, sorted by DisplayValueProviderComparator.
	private static class InitializeExtensionListForm extends AbstractPhoenixForm {

		public InitializeExtensionListForm(ValidatingFormModel formModel) {
			super(formModel);
		}

		@Override
		protected JComponent createFormControl() {
			FieldMetadata metaData = this.getFormModel().getFieldMetadata("extensionList.extensions");

			((DefaultFieldMetadata)metaData).setUserMetadata("forceDisabled", false);

			BindingFactory bindingFactory = this.getBindingFactory();

			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 0, fill");

			Map<Object, Object> context = new HashMap<Object,Object>();
			context.put("selectableItems", this.getValueModel("extensionList.allExtensions"));
			context.put("comparator", new DisplayValueProviderComparator());

			Binding binding = bindingFactory.createBinding(JList.class, "extensionList.extensions", context);

			FormHelper.renderAsCheckBoxList((JList)binding.getControl(), true);

			builder.addInScrollPane(binding, "wrap", "grow");

			return builder.getForm();
		}
	}
}
