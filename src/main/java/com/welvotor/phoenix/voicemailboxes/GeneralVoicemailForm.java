/*
 * Shows general voicemail mailboxes as a master table with a detail form, sorted by display name
 * and showing display name and mailbox name columns. It owns one add command and one remove
 * command and acts as the change set provider for its detail form and the add dialog. Only enabled
 * mailboxes get a detail form. The info and empty-list messages show the GVM number range of the
 * dial plan mode stored in the parent model's value map.
 */
package com.welvotor.phoenix.voicemailboxes;

import com.welvotor.phoenix.common.model.DialPlanMode;
import com.welvotor.phoenix.dialplan.DisplayNameType;
import com.welvotor.phoenix.forms.AbstractAddRemoveMasterDetailForm;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.form.AbstractDetailForm;

public class GeneralVoicemailForm extends AbstractAddRemoveMasterDetailForm {

	private AddGeneralVoicemailCommand addCommand;
	private RemoveGeneralVoicemailCommand removeCommand;
	
	public GeneralVoicemailForm(ValidatingFormModel parentFormModel) {
		super(parentFormModel, "list", "voicemailMaster", Voicemail.class);
		addCommand = new AddGeneralVoicemailCommand(this);
		removeCommand = new RemoveGeneralVoicemailCommand(this);
		setSortProperty("displayName");
	}
	
	
	@Override
	protected String[] getColumnPropertyNames() {
		return new String[] {"displayName","mailboxName"};
	}
	
	/**
	 * Registers the remove command with the detail form so it can confirm disabling
	 * and follow the selected row.
	 */
	@Override
	protected AbstractDetailForm createDetailForm(HierarchicalFormModel parentFormModel,
			ValueModel valueHolder, ObservableList masterList) {
		// Passing this form as the ChangeSetProvider collects detail edits in this form's change
		// set. The remove command both confirms disabling and follows the editing index.
		GeneralVoicemailDetailForm form = new GeneralVoicemailDetailForm(parentFormModel, valueHolder, masterList, this);
		form.initialize(removeCommand);
		form.getEditingIndexHolder().addValueChangeListener(removeCommand);
		return form;
	}
	
	/**
	 * Adds nothing here; the editing-index listener is registered in createDetailForm.
	 */
	public void addListeners() {

	}
	
	public void removeListeners() {

		// Expects the detail form to exist already; GeneralVoicemailView calls this only when the
		// form was built.
		getDetailForm().getEditingIndexHolder().removeValueChangeListener(removeCommand);
	}


	
	@Override
	public AbstractCommand getAddCommand() {
		// The window is set on each request, so the command acts on whichever window is active at
		// that time.
		addCommand.setApplicationWindow(getActiveWindow());
		return addCommand;
	}
	@Override
	public AbstractCommand getRemoveCommand() {
		removeCommand.setApplicationWindow(getActiveWindow());
		return removeCommand;
	}
	
	@Override
	public String getInfoMessageKey() {
		return "voicemail.info.label";
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object[] getInfoMessageArgs() {
		ValueModel vm = getFormModel().getParent().
						getValueModel("valueMap[dialPlanMode]");
		// GeneralVoicemailLoader stores dialPlanMode in the holder's value map; its GVM lower and
		// upper bounds become the string arguments of the message.
		DialPlanMode dialPlanMode = (DialPlanMode)vm.getValue();
		return new Object[] 
		        {String.valueOf(dialPlanMode.getLowerBound(DisplayNameType.GVM)),
				 String.valueOf(dialPlanMode.getUpperBound(DisplayNameType.GVM))};
	}

	@Override
	protected String getEmptyListMessageKey() {
		return "voicemail.emptyList.label";
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object[] getEmptyListMessageArgs() {
		ValueModel vm = getFormModel().getParent().
						getValueModel("valueMap[dialPlanMode]");
		DialPlanMode dialPlanMode = (DialPlanMode)vm.getValue();
		// Builds the same range arguments as the info message.
		return new Object[] 
		        {String.valueOf(dialPlanMode.getLowerBound(DisplayNameType.GVM)),
				 String.valueOf(dialPlanMode.getUpperBound(DisplayNameType.GVM))};
	}
	
	/**
	 * This is used to determine if the detail form is loaded
	 * 
	 * If mailboxes are disabled then we return that the form should not be displayed.
	 */
	@Override
	protected boolean isDetailDisplayable(Object detailObject) {
		// Disabled mailboxes stay in the list but open no detail form; the cast expects Voicemail
		// rows.
		return ((Voicemail)detailObject).isEnabled();
	} 
}
