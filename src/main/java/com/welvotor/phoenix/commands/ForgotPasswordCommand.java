/*
 * Lets a user on a local connection recover access by entering a key code for the connected unit.
 * The dialog's loader reads the connected box id, its system id and the result of a one-time
 * operation code command into a ForgotPasswordModel. The form shows the last two read-only with
 * copy buttons. On finish the form is committed and the key code is sent as an apply-key command
 * for that box; a data error shows an error dialog and keeps the dialog open. isVisible hides the
 * command unless a system is connected from a local address.
 */
package com.welvotor.phoenix.commands;

import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.GenericErrorDialog;
import com.welvotor.phoenix.common.ui.LoadableApplicationDialog;
import com.welvotor.phoenix.constraints.NotEmptyConstraint;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.CommandEntry;
import com.welvotor.phoenix.forms.AbstractPhoenixForm;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.model.ValidationRulesProvider;
import com.welvotor.util.api.TSNativeUtil;

import java.text.MessageFormat;

import javax.swing.JComponent;

import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.dialog.FormBackedDialogPage;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.rules.Rules;
import org.springframework.rules.RulesSource;
import org.springframework.rules.factory.Constraints;
import org.springframework.rules.support.DefaultRulesSource;

public class ForgotPasswordCommand extends PhoenixCommand {
	
	/**
	 * {0} is filled with the connected box id, so box 2 gives /db/feature/box[2]/applyKeyCommand.
	 */
	private static final String APPLY_KEY_COMMAND_PATH = "/db/feature/box[{0}]/applyKeyCommand";
	
	@Override
	protected void doExecuteCommand() {
		
		new LoadableApplicationDialog<ForgotPasswordModel>(this, 400, 150) {
			
			// These two fields reach the base dialog through getLoader and getModelObject; the
			// loader's fetchModel fills this model.
			ForgotPasswordLoader loader = new ForgotPasswordLoader(ForgotPasswordCommand.this.getCommunicationManager());
			
			ForgotPasswordModel model = new ForgotPasswordModel();
			
			@Override
			protected JComponent createForm() {
				
				AbstractForm form = new AbstractPhoenixForm(FormModelHelper.createFormModel(model, "ForgotPasswordForm")) {
					
					@Override
					protected JComponent createFormControl() {
						// Only keyCode is editable; the other two values are shown for copying.
						getFormModel().getFieldMetadata("systemId").setReadOnly(true);
						getFormModel().getFieldMetadata("unlockCode").setReadOnly(true);

						MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "fillx, ins 0, gapy 10", "[][grow][]", "");
						
						builder.add(getComponentFactory().createLabel("ForgotPasswordForm.info"), "spanx");
						
						builder.row();
						
						builder.add("systemId", "growx, wmin 100");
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
				
				addCommitableForm(form);
				return new FormBackedDialogPage(form).getControl();
			}
			
			@Override
			protected ChangeSetProvider getChangeSetProvider() {
				// No change set is given; the key is applied directly in onFinish, and the
				// loader's saveModel does nothing.
				return null;
			}

			@Override
			protected AbstractModelLoader<ForgotPasswordModel> getLoader() {
				return loader;
			}
			
			@Override
			protected ForgotPasswordModel getModelObject() {
				return model;
			}

			@Override
			public boolean onFinish() {
				if (canClose()) {
					// Committing first copies the typed key code into the model before it is read
					// below.
					commitAllForms();
					String cmdPath = MessageFormat.format(APPLY_KEY_COMMAND_PATH, model.getConnectedUnit());
					CommandEntry cmdEntry = new CommandEntry(cmdPath);
					cmdEntry.setValue(model.getKeyCode());
					try {
						ForgotPasswordCommand.this.getDataManager().execute(cmdEntry);
						onSuccess();
					} catch (TSDataAccessException e) {
						// A rejected key shows the error dialog, and returning false leaves the
						// dialog open for another try.
						onFailure();
						return false;
					}
				} else {
					return false;
				}
				return true;
			}
			
			// Empty hook; a successful apply just lets the dialog close.
			protected void onSuccess() {}
			
			protected void onFailure() {
				new GenericErrorDialog(getMessage("Invalid_License_Code_Label")).showDialog();
			}
			
		}.showDialog();
		
	}
	
	private class ForgotPasswordModel implements ValidationRulesProvider {
		
		private String connectedUnit;
		
		private String systemId;

		private String unlockCode;
		
		private String keyCode;

		public String getConnectedUnit() {
			return connectedUnit;
		}

		public void setConnectedUnit(String connectedUnit) {
			this.connectedUnit = connectedUnit;
		}

		public String getSystemId() {
			return systemId;
		}

		public void setSystemId(String systemId) {
			this.systemId = systemId;
		}

		public String getUnlockCode() {
			return unlockCode;
		}

		public void setUnlockCode(String unlockCode) {
			this.unlockCode = unlockCode;
		}

		public String getKeyCode() {
			return keyCode;
		}

		public void setKeyCode(String keyCode) {
			this.keyCode = keyCode;
		}
		
		@Override
		public RulesSource getValidationRules() {

			DefaultRulesSource source = new DefaultRulesSource();
			Rules rules = new Rules(this.getClass());
			Constraints.instance();

			// The key code is the only required field.
			rules.add(new NotEmptyConstraint("keyCode"));
			source.addRules(rules);
			return source;
		}
	}
	
	private class ForgotPasswordLoader extends AbstractModelLoader<ForgotPasswordModel> {

		public ForgotPasswordLoader(CommunicationManager communicationManager) {
			setCommunicationManager(communicationManager);
		}
		
		@Override
		protected void fetchModel(ForgotPasswordModel model) throws TSDataAccessException {
			// The box id read first selects the box in both paths below. For box 2 the system id
			// comes from /db/platform/box[2]/unitKeyCodeID.
			String boxId = getDataManager().get("/db/System/connectedBox");
			String systemId = getDataManager().get("/db/platform/box[" + boxId + "]/unitKeyCodeID");
			String unlockCode = getDataManager().execute("/db/feature/box[" + boxId + "]/getOneTimeOperationCodeCommand");
			
			model.setConnectedUnit(boxId);
			model.setSystemId(systemId);
			model.setUnlockCode(unlockCode);
		}

		@Override
		protected void saveModel(ForgotPasswordModel model) throws TSDataAccessException {
			//not used
		}
		
	}
	
	@Override
	public boolean isVisible() {
		// Hidden entirely when no system is connected.
		if (getCommunicationManager().isSystem()) {
			String remoteIP = getCommunicationManager().getConnectedSystem().getConnectionInfo();
			return super.isVisible() && TSNativeUtil.isLocalIP(remoteIP.split(":")[0]);
		} else {
			return false;
		}
	}
}
