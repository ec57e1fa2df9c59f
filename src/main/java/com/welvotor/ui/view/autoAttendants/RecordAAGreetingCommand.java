/*
 * Sends the record-from-extension command for one auto attendant, supplying the path pattern, the
 * attendant's id as its only argument and the dialog message key.
 */
package com.welvotor.ui.view.autoAttendants;

import java.text.MessageFormat;

import org.springframework.binding.form.FormModel;

public class RecordAAGreetingCommand extends AbstractAAGreetingCommand {

	public RecordAAGreetingCommand(FormModel aaFormModel) {
		super("recordAAGreetingCommand", aaFormModel); //$NON-NLS-1$
	}

	@Override
	protected Object[] getCommandArgs(FormModel aaFormModel) {
		return new Object[] { aaFormModel.getValueModel("id").getValue() };
	}

	@Override
	protected MessageFormat getCommandFormat() {
		// With id 5 the path becomes /db/autoAttendant[5]/recordFromExtensionCommand.
		return new MessageFormat("/db/autoAttendant[{0}]/recordFromExtensionCommand"); //$NON-NLS-1$
	}

	@Override
	protected String getDialogMessageKey() {
		return "recordAAGreetingCommand.info"; //$NON-NLS-1$
	}
}
