/*
 * Shows the broadcast entries as a table with displayName and label columns, sorted by
 * displayName, with add and remove commands and a detail form for the selected row. The remove
 * command listens to the detail form's editing index; it is registered when the detail form is
 * created and unregistered in removeListeners. The info and empty-list messages both take the
 * VM_LIST lower and upper bounds from the dial plan mode that the loader stored in the parent
 * model's valueMap.
 */
package com.welvotor.phoenix.voicemail.distribution;

import com.welvotor.phoenix.commands.PhoenixCommand;
import com.welvotor.phoenix.common.model.DialPlanMode;
import com.welvotor.phoenix.dialplan.DisplayNameType;
import com.welvotor.phoenix.forms.AbstractAddRemoveMasterDetailForm;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.form.AbstractDetailForm;

/**
 * Master form for the voicemail broadcast list.
 * Contains buttons for adding and removing voicemail broadcasts.
 */
public class VoicemailBroadcastMasterForm extends AbstractAddRemoveMasterDetailForm {
	private static final String[] COLUMN_NAMES = { "displayName", "label" };

	/**
	 * Both commands are created once per form and hold a reference to it.
	 */
	private PhoenixCommand addCommand = new AddVoicemailBroadcastCommand(this);
	private RemoveVoicemailBroadcastCommand removeCommand = new RemoveVoicemailBroadcastCommand(this);

	/**
	 * Create a new master form.
	 */
	public VoicemailBroadcastMasterForm (final ValidatingFormModel parentFormModel, final String formObjectProperty) {
		super(parentFormModel, formObjectProperty, "VoicemailBroadcastMaster", VoicemailBroadcast.class);
		setSortProperty("displayName"); 
	}

	@Override
    protected String[] getColumnPropertyNames() {
		return COLUMN_NAMES;
	}

	/**
	 * Left empty because the only listener is attached in createDetailForm.
	 */
	public void addListeners() {
	}

	public void removeListeners() {
		// Requires the detail form to exist. It undoes the registration made in createDetailForm.
		getDetailForm().getEditingIndexHolder().removeValueChangeListener(removeCommand);
	}

	@Override
    protected AbstractDetailForm createDetailForm(final HierarchicalFormModel parentFormModel, final ValueModel valueHolder,
	                                              final ObservableList masterList)
	{
		final VoicemailBroadcastDetailForm form = new VoicemailBroadcastDetailForm(parentFormModel, valueHolder, masterList);
		// The remove command is notified whenever the edited row changes.
		form.getEditingIndexHolder().addValueChangeListener(removeCommand);
		return form;
	}

	@Override
    public AbstractCommand getAddCommand()
	{
		// The window is set on each request so the command uses the window active at that moment.
		addCommand.setApplicationWindow(getActiveWindow());
		return addCommand;
	}

	@Override
    public AbstractCommand getRemoveCommand()
	{
		removeCommand.setApplicationWindow(getActiveWindow());
		return removeCommand;
	}

	@Override
    protected boolean isDetailDisplayable(final Object detailObject) {
		// Entries whose active flag is false are reported as not displayable. The cast assumes
		// every row is a VoicemailBroadcast.
		return ((VoicemailBroadcast) detailObject).isActive();
	}

	public String getInfoMessageKey() {
	    return "VoicemailBroadcast.info.label";
    }

	public Object[] getInfoMessageArgs() {
        // Requires the loader to have filled valueMap[dialPlanMode] in the parent model. The
        // bounds are turned into strings before being handed to the message.
        final DialPlanMode dm = (DialPlanMode) getFormModel().getParent().getValueModel("valueMap[dialPlanMode]").getValue();
        return new Object[] {
            String.valueOf(dm.getLowerBound(DisplayNameType.VM_LIST)),
            String.valueOf(dm.getUpperBound(DisplayNameType.VM_LIST))
        };
    }

	@Override
	protected String getEmptyListMessageKey() {
		return "VoicemailBroadcast.emptyList.label";
		}

	public Object[] getEmptyListMessageArgs() {
		// These are the same arguments as the info message: the VM_LIST lower and upper bounds.
		final DialPlanMode dm = (DialPlanMode) getFormModel().getParent().getValueModel("valueMap[dialPlanMode]").getValue();
		return new Object[] {
				String.valueOf(dm.getLowerBound(DisplayNameType.VM_LIST)),
				String.valueOf(dm.getUpperBound(DisplayNameType.VM_LIST))
		};
	}
}
