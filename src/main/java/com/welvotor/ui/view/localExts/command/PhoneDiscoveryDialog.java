/*
 * Shows the phones found by discovery for the owning SelectMacAddressCommand and lets the user
 * reload the list, remove one entry or all entries, then finish or cancel. Selection and phone
 * model are not copied into the dialog: the form model binds directly to the command's own value
 * models, so every method here reads and writes the command's state. preCreateForm starts
 * discovery before the form model is built. A successful finish copies the chosen phone's MAC
 * address and model back into the command.
 */
package com.welvotor.ui.view.localExts.command;

import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.CommandEntry;
import com.welvotor.model.PhoneModel;
import com.welvotor.ui.dialog.LoadingDialog;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.phoenix.lext.phonediscovery.DiscoveredPhone;

import java.util.ArrayList;
import java.util.List;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

class PhoneDiscoveryDialog extends LoadingDialog {

	final SelectMacAddressCommand command;

	PhoneDiscoveryDialog(SelectMacAddressCommand command, int width, int height) {
		super(width, height);

		this.command = command;
	}

	@Override
	protected void onAboutToShow() {
		// The title argument is the localized message for the current phone model's string form,
		// so phoneModelVM must hold a non-null value by the time the dialog is shown.
		Object[] args = new Object[] {
				getMessage(command.phoneModelVM.getValue().toString())
		};
		setTitle(getMessage("PhoneDiscoveryDialog.title", args));
	}

	/**
	 * The on-screen list is emptied first and the database command is run afterwards, so if the
	 * data access fails the list still appears empty and the error is only logged.
	 */
	private final ActionCommand removeAllCmd = new ActionCommand("Button_RemoveAll") {
		@Override
		protected void doExecuteCommand() {
			try {
				ValueModel listVM = getFormModel().getValueModel("list");
				List<DiscoveredPhone> list = new ArrayList<DiscoveredPhone>();
				listVM.setValue(list);

				CommandEntry entry = new CommandEntry("/db/discoveredPhones/removeAllEntriesCommand");
				getDataManager().execute(entry);
			} catch (TSDataAccessException e) {
				logger.error("Failed to remove all discovered entries", e);
			}
		}
	};
	private final ActionCommand removeCmd = new ActionCommand("Button_Remove") {
		@Override
		protected void doExecuteCommand() {
			try {
				// The selection comes from the command's selectedVM, which the form model binds as
				// its "selected" property.
				DiscoveredPhone selected = (DiscoveredPhone)command.selectedVM.getValue();
				if (selected != null) {
					ValueModel listVM = getFormModel().getValueModel("list");
					//create a copy of the list and remove from it.
					List<DiscoveredPhone> list = new ArrayList<DiscoveredPhone>();
					// Working on a copy leaves the held list untouched until setValue swaps in a
					// distinct instance holding one element fewer.
					list.addAll((List<DiscoveredPhone>)listVM.getValue());
					// List.remove matches by equals and removes only the first matching entry.
					list.remove(selected);
					listVM.setValue(list);

					CommandEntry entry = new CommandEntry("/db/discoveredPhones/removeEntryByMACCommand");
					// The stored entry is identified by its MAC address, so removal in the
					// database does not depend on list position.
					entry.setValue(selected.getMacAddress());
					getDataManager().execute(entry);
				} else {
					logger.warn("No selected discovered entry to remove");
				}
			} catch (TSDataAccessException e) {
				logger.error("Failed to remove selected discovered entry", e);
			}
		}
	};

	@Override
	protected Object[] getCommandGroupMembers() {
		// The order of this array is the order of the buttons in the dialog.
		return new AbstractCommand[] {
				getReloadCommand(),
				removeCmd,
				removeAllCmd,
				getFinishCommand(),
				getCancelCommand()};
	}

	@Override
	protected ValidatingFormModel createFormModel() {
		// The form object is a new DiscoveredPhonesList owned by the command. "selected" and
		// "phoneModel" are added as properties backed by the command's value models, so form edits
		// land directly in command state.
		ValidatingFormModel formModel = FormModelHelper.createFormModel(command.new DiscoveredPhonesList(), "PhoneDiscoveryDialog");
		FormHelper.addValueModelToFormModel(formModel, "selected", command.selectedVM, DiscoveredPhone.class);
		FormHelper.addValueModelToFormModel(formModel, "phoneModel", command.phoneModelVM, PhoneModel.class);
		return formModel;
	}
	@Override
	protected Form createForm() {
		return command.new SelectMacAddressForm(getFormModel());
	}

	@Override
	public void preCreateForm() {
		// Discovery is triggered before the form model is created, so the list object it builds is
		// created after discovery has been started.
		command.triggerRTXDiscovery();
		createFormModel();
	}

	@Override
	protected boolean onFinish() {
		// The MAC address and model are copied only when the parent finish succeeds. With no
		// selection, finish still returns true and leaves both values unchanged.
		if (super.onFinish()) {
			DiscoveredPhone selected = (DiscoveredPhone)command.selectedVM.getValue();
			if (selected != null) {
				command.macAddressVM.setValue(selected.getMacAddress());
				command.phoneModelVM.setValue(selected.getPhoneModel());
			}
			return true;
		}
		return false;
	}
	
	@Override
	public boolean isCommitViewOnShow() {
		return false;
	}
}
