/*
 * Runs a password-recovery dialog for the connected box: it shows the box's unit key code and a
 * one-time code read from the box, takes a key code typed by the user, and sends that key to the
 * box's apply-key command. The form model is built before the form, which marks the two read codes
 * read-only and requires the key code. Finishing the dialog executes the command and shows an
 * error dialog when the box rejects it. The command is visible only for a system reached at a
 * local address.
 */
package com.welvotor.ui.commands;

import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.CommandEntry;
import com.welvotor.model.Box;
import com.welvotor.ui.constraints.NotEmptyConstraint;
import com.welvotor.ui.dialog.GenericErrorDialog;
import com.welvotor.ui.dialog.NoLoadingDialog;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.util.api.TSNativeUtil;

import java.text.MessageFormat;

import javax.swing.JComponent;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

public class ForgotPasswordCommand extends PhoenixCommand {
	/**
	 * MessageFormat pattern filled with the box id read back from the form; for box 2 it yields
	 * /db/feature/box[2]/applyKeyCommand.
	 */
	private static final String APPLY_KEY_COMMAND_PATH = "/db/feature/box[{0}]/applyKeyCommand";
	
	@Override
	protected void doExecuteCommand() {
		new NoLoadingDialog(this) {
			@Override
			protected ValidatingFormModel createFormModel() {
				try {
					ValidatingFormModel formModel = FormModelHelper
							.createFormModel(getDb(), "ForgotPasswordForm");
					
					Box connectedBox = getDb().getSystem().getConnectedBox();
					
					int boxId = connectedBox.getBoxId();
					String systemId = connectedBox.getUnitKeyCodeID();
					
					// The one-time code is fetched from the box each time the dialog opens, not
					// cached between openings.
					String oneTimeCodeCmd = "/db/feature/box["+boxId+"]/getOneTimeOperationCodeCommand";
					String oneTimeCode = getDataManager().execute(oneTimeCodeCmd);

					FormHelper.addValueModelToFormModel(formModel, "boxId",
							Integer.valueOf(boxId));
					
					FormHelper.addValueModelToFormModel(formModel, "systemId",
							systemId);
					
					FormHelper.addValueModelToFormModel(formModel, "unlockCode",
							oneTimeCode);

					// keyCode gets String.class instead of a read value, as it is the only field
					// the user types into; the form's NotEmptyConstraint keeps it from being left
					// blank.
					FormHelper.addValueModelToFormModel(formModel, "keyCode",
							String.class);
					return formModel;
				} catch (TSDataAccessException e) {
					// On a data access failure the stack trace is printed and the error is rethrown,
					// so no form is built without a form model.
					e.printStackTrace();
					throw new IllegalStateException(e);
				}
			}

			@Override
			protected Form createForm() {
				return new PhoenixForm(getFormModel()) {
					protected JComponent createFormControl() {
						this.addValidation(new NotEmptyConstraint("keyCode"));
						
						getFormModel().getFieldMetadata("systemId").setReadOnly(true);
						getFormModel().getFieldMetadata("unlockCode").setReadOnly(true);
						
						MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(
								getBindingFactory(), "fillx, ins 0, gapy 10",
								"[][grow][]", "");
						
						builder.add(getComponentFactory().createLabel("ForgotPasswordForm.info"), "spanx");
						builder.row();
						
						builder.add("systemId", "growx, wmin 100");
						// Each read-only code gets its own copy button bound to that field,
						// configured through the command configurer before its button is created.
						ActionCommand copyCmd = new CopyToClipboardCommand(getFormModel(), "systemId");
						getCommandConfigurer().configure(copyCmd);
						builder.add(copyCmd.createButton(), "wmin button");
						builder.row();
						
						builder.add("unlockCode", "growx, wmin 100");
						copyCmd = new CopyToClipboardCommand(getFormModel(), "unlockCode");
						getCommandConfigurer().configure(copyCmd);
						builder.add(copyCmd.createButton(), "wmin button");
						builder.row();

						builder.add("keyCode", "growx, wmin 100");

						return builder.getForm();
					}

				};
			}

			@Override
			public boolean onFinish() {
				// The key is sent only after the superclass's finish step returns true; a
				// TSDataAccessException from the box shows the invalid-license error and returns
				// false instead of propagating.
				if (super.onFinish()) {
					Object boxId = getFormModel().getValueModel("boxId")
							.getValue();
					String keyCode = (String) getFormModel().getValueModel("keyCode")
							.getValue();
					String cmdPath = MessageFormat.format(
							APPLY_KEY_COMMAND_PATH, boxId);

					CommandEntry cmdEntry = new CommandEntry(cmdPath);
					cmdEntry.setValue(keyCode);

					try {
						getDataManager().execute(cmdEntry);
						onSuccess();
						return true;
					} catch (TSDataAccessException e) {
						onFailure();
					}
				}
				return false;
			}

			protected void onSuccess() {};
			
			protected void onFailure() {
				new GenericErrorDialog(getMessage("Invalid_License_Code_Label")).showDialog();
			}
		}.showDialog();
	}
	
	@Override
	public boolean isVisible() {
		if (getCommunicationManager().isSystem()) {
			String remoteIP =  getCommunicationManager().getConnectedSystem().getConnectionInfo();

			// Only the part of the connection info before the first colon is checked, so a value
			// such as host:port is tested as host.
			return super.isVisible() && TSNativeUtil.isLocalIP(remoteIP.split(":")[0]);
		} else {
			return false;
		}
	}
}
