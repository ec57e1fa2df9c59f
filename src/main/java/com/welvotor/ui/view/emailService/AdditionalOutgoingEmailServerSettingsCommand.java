/*
 * Command for the same "Button_Email_MoreSettings" label that opens an OutgoingServerForm dialog.
 * Unlike the incoming command, it has no extra check on finish. The dialog model wraps the form
 * object of the model passed in, under the id "email.moresettings", so committed edits land in
 * that shared object.
 */
package com.welvotor.ui.view.emailService;

import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.dialog.NoLoadingDialog;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

@SuppressWarnings("serial")
public class AdditionalOutgoingEmailServerSettingsCommand extends PhoenixCommand {
	private final HierarchicalFormModel formModel;

	public AdditionalOutgoingEmailServerSettingsCommand(HierarchicalFormModel formModel) {
		super("Button_Email_MoreSettings");
		this.formModel = formModel;
	}

	@Override
	protected void doExecuteCommand() {
		// The dialog is scheduled through AWTEventThreadHelper.showDialogLater instead of being
		// shown directly inside doExecuteCommand.
		AWTEventThreadHelper.showDialogLater(new NoLoadingDialog("EMAIL_MoreSettingsDialog_Outgoing_title") {
			@Override
			protected ValidatingFormModel createFormModel() {
				return FormModelHelper.createFormModel(
					AdditionalOutgoingEmailServerSettingsCommand.this.formModel.getFormObject(), "email.moresettings");
			}

			@Override
			protected Form createForm() {
				return new OutgoingServerForm(getFormModel());
			}
		});
	}
}
