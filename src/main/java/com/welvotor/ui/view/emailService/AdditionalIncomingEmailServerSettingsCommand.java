/*
 * Command behind the "Button_Email_MoreSettings" button that opens a dialog with an
 * IncomingServerForm, scheduled through AWTEventThreadHelper.showDialogLater. The dialog's form
 * model wraps the same form object as the command's model, so committing the dialog writes into
 * that shared object. On finish it commits first, then checks the POP3 settings and may show a
 * warning.
 */
package com.welvotor.ui.view.emailService;

import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.dialog.GenericWarningDialog;
import com.welvotor.ui.dialog.NoLoadingDialog;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

@SuppressWarnings("serial")
public class AdditionalIncomingEmailServerSettingsCommand extends PhoenixCommand {
	private final HierarchicalFormModel formModel;

	public AdditionalIncomingEmailServerSettingsCommand(HierarchicalFormModel formModel) {
		super("Button_Email_MoreSettings");
		this.formModel = formModel;
	}

	@Override
	protected void doExecuteCommand() {
		AWTEventThreadHelper.showDialogLater(new NoLoadingDialog("EMAIL_MoreSettingsDialog_Incoming_title") {
			@Override
			protected boolean onFinish() {
				getFormModel().commit();
				Integer portPop = (Integer) getFormModel().getValueModel("system.emailConfig.portPOP").getValue();
				Boolean sslEnabled = (Boolean) getFormModel().getValueModel("system.emailConfig.sslPOP3Enabled").getValue();
				// Warns only when SSL is off and the port is neither 995 nor 110. For example, SSL
				// off with port 1110 warns, SSL off with port 110 does not, and SSL on never
				// warns. The warning does not stop the finish, because super.onFinish still runs
				// afterwards.
				if (!sslEnabled) {
					if (portPop != 995 && portPop != 110) {
						GenericWarningDialog dialog = new GenericWarningDialog("IncomingServerForm_POP3Enabled_Warning", Integer.valueOf(250), new Object[0]);
						dialog.showDialog();
					}
				}
				return super.onFinish();
			}
			
			@Override
			protected ValidatingFormModel createFormModel() {
				return FormModelHelper.createFormModel(AdditionalIncomingEmailServerSettingsCommand.this.formModel.getFormObject(), "email.moresettings");
			}

			@Override
			protected Form createForm() {
				return new IncomingServerForm(getFormModel());
			}
		});
	}
}
