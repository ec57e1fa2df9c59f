/*
 * Adds a new extension from the master form. First it checks the configured count limit and
 * whether any extension is still free to configure, then it shows AddExtensionDialog. If an
 * extension comes back, it pushes that extension's state into the call cascade, refreshes the
 * master list and selects the new row. It then records a pending change and defaults the line
 * appearance. Cancelling the dialog changes nothing here.
 */
package com.welvotor.phoenix.lext;

import com.welvotor.phoenix.commands.PhoenixCommand;
import com.welvotor.phoenix.common.callcascade.CallCascadeManager;
import com.welvotor.phoenix.common.forms.callcascade.CallCascadeAssistant;
import com.welvotor.phoenix.common.model.AbstractChildVoicemail;
import com.welvotor.phoenix.common.model.CallAction;
import com.welvotor.phoenix.common.ui.GenericErrorDialog;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.model.ChangeModel;
import com.welvotor.phoenix.util.XMLConfiguration;

public class AddExtensionCommand extends PhoenixCommand {
	private ExtensionMasterForm masterForm;
	/**
	 * Defaults to 64 and is overridden by the install setting when present; a missing key, or any
	 * read or parse failure (which is swallowed), keeps 64.
	 */
	private int EXTENSION_LIMIT = 64;
	
	public AddExtensionCommand(ExtensionMasterForm masterForm) {
		super("Button_Add");
		this.masterForm = masterForm;
		try {
			String limitStr =XMLConfiguration.getInstallSettings().get("installSettings/extensionLimit");
			if(limitStr != null)
				EXTENSION_LIMIT = Integer.parseInt(limitStr);
		} catch(Exception e) {}
	}

	@Override
	protected void doExecuteCommand() {
		// Nothing happens if the currently open detail form cannot be closed.
		if (canCloseCurrentForm()) {
			// Compares against the number of rows already listed: with the limit at 64 and 64
			// rows, the error shows and no dialog opens.
			if(masterForm.getMasterEventList().size() >= EXTENSION_LIMIT) {
				new GenericErrorDialog("ExtensionDetails.limitReached.error", EXTENSION_LIMIT).showDialog();
			}
			else if(!Extension.hasConfigurableExtensions(null, false, false)) {
				new GenericErrorDialog("ExtensionDetails.noMoreExtensions.error", masterForm.getMasterEventList().size()).showDialog();
			} 
			else {
				AddExtensionDialog dialog = new AddExtensionDialog(masterForm);
				dialog.showDialog();
				
				Extension ext = dialog.getAddedExtension();
				// Null means the dialog was cancelled, which also disabled and dropped the chosen
				// extension.
				if (ext == null)
					return;
	
				updateAllCallCascadeOptions(ext);
	
				// Refreshed before the index lookup, so the row position used for selection comes
				// from the updated list.
				masterForm.getMatcher().updatedList();
				int index = masterForm.getMasterEventList().indexOf(ext);
				addChange(ext);
				masterForm.getMasterTable().getSelectionModel().setSelectionInterval(index, index);
	
				try {
	
					// Runs last, after the change is recorded; a data access failure is only
					// logged and does not undo the addition.
					ExtensionBindingHelper.defaultLineAppearance(getCommunicationManager(), ext);
				} catch (final TSDataAccessException exception) {
					logger.error("Failed to default extension line apperance", exception);
				}
			}
		}
	}

	/**
	 * Registers both the extension and its voicemail with the call cascade under their toString
	 * keys, so cascade choices show the new entry with its current enabled state and display text.
	 */
	private void updateAllCallCascadeOptions(Extension ext) {
		AbstractChildVoicemail vm = ext.getVoicemail();
		// LEXT
		CallCascadeManager.getInstance().setActive(ext.toString(), ext.isEnabled());
		CallCascadeManager.getInstance().setDisplayValue(ext.toString(), ext.getDisplayValue());

		// CallMap bindings can be added regardless of lext state
		CallCascadeManager.getInstance().setActive(vm.toString(), vm.isEnabled());
		CallCascadeManager.getInstance().setDisplayValue(vm.toString(), vm.getDisplayValue());
		if(vm.isAnnouncementOnly())
			CallCascadeManager.getInstance().setVMAction(vm.toString(), CallAction.ANN);
		else
			CallCascadeManager.getInstance().setVMAction(vm.toString(), CallAction.VM);

		// VM
		if(vm.isEnabled())
			CallCascadeAssistant.setTargetEntry(vm.toString(), vm);
		else
			CallCascadeAssistant.clearTargetEntry(vm.toString());
	}

	protected void addChange(Extension model) {
		int index = model.getChangeSetProviderIndex();
		ChangeModel lextChangeModel = new com.welvotor.phoenix.model.ChangeModel(index);
		lextChangeModel.setModel(model);
		
		// activationType is recorded together with the voicemail and callHandlingOptions with the
		// extension's options; the other two fields are recorded by name only, all under the
		// extension's change-set provider index.
		lextChangeModel.addField("activationType", model.getVoicemail());
		lextChangeModel.addField("enabeled");
		lextChangeModel.addField("displayName");
		lextChangeModel.addField("callHandlingOptions", model.getCallHandlingOptions());
		masterForm.getDetailChanges().add(lextChangeModel);		
	}
}
