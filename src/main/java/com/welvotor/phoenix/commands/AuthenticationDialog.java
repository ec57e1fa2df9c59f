/*
 * Decides whether the connected system needs a password and checks it, allowing three attempts.
 * showDialogIfRequired is the entry point: it resets the result, succeeds at once when the system
 * is unprotected or, unless forceCheck is set, when the data manager's current password passes,
 * and otherwise shows the dialog. onFinish checks the typed password, stores or removes it in the
 * systems file according to the checkbox, and sets it as the data manager's credentials; callers
 * read isSuccessful afterwards. The check used depends on the firmware version. While shown, the
 * dialog intercepts the forgot-password command and closes as successful if protection has been
 * removed.
 */
package com.welvotor.phoenix.commands;

import com.welvotor.comm.api.TSUtils;
import com.welvotor.phoenix.common.model.TSProperties;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.common.ui.GenericConfimationDialog;
import com.welvotor.phoenix.common.ui.GenericErrorDialog;
import com.welvotor.phoenix.common.ui.JHyperLinkButton;
import com.welvotor.phoenix.common.ui.filters.AndTextComponentFilter;
import com.welvotor.phoenix.common.ui.filters.LimitedDigitTextComponentFilter;
import com.welvotor.phoenix.common.ui.filters.NumberTextComponentFilter;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.CommandEntry;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;
import com.welvotor.phoenix.util.AWTEventThreadHelper;
import com.welvotor.phoenix.util.SystemsFileHelper;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.command.ActionCommandInterceptor;
import org.springframework.richclient.dialog.ApplicationDialog;

/**
 * Shows a dialog to authenticate a password
 */
public class AuthenticationDialog extends ApplicationDialog implements ActionCommandInterceptor {

	private static Log logger = LogFactory.getLog(AuthenticationDialog.class);

	private static final int PASSWORD_RETRYS = 3;
	/**
	 * Never reset, so one instance allows three attempts in total even though the dialog is
	 * reopened between them.
	 */
	private int retryCounter = PASSWORD_RETRYS;

	private CommunicationManager communicationManager;
	private boolean forceCheck;

	/**
	 * A saved password prefills the field and ticks the remember box; without one the field starts
	 * empty and the box unticked.
	 */
	private String initialPass = "";
	private boolean initialSavePass = false;

	private JPasswordField passwordField;
	private JCheckBox savePassCheck;
	
	private boolean successful = false;

	private ActionCommand forgotPassCmd;
	
	public AuthenticationDialog(CommunicationManager communicationManager, boolean forceCheck) {
		this.setTitle(getMessage("AuthenticationDialog.title"));

		this.communicationManager = communicationManager;
		
		String savedPass = SystemsFileHelper.getPassword(communicationManager);
		if(savedPass != null) {
			initialPass = savedPass;
			initialSavePass = true;
		}

		this.forceCheck = forceCheck;
		// Looked up here so the link built in the content pane and the interceptor added on show
		// use the same command.
		forgotPassCmd = (ActionCommand)getActiveWindow().getCommandManager().getCommand("forgotPasswordCommand");
	}
	
	private DataManager getDataManager() {
		return communicationManager.getDataManager();
	}

	@Override
	protected JComponent createDialogContentPane() {
		MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 0, gapy 10, fill");

		builder.add(new JLabel(new ImageIcon(getClass().getResource("/images/icons/lock.png"))),
			"aligny top, spany");
		builder.add(new JLabel(getMessage("AuthenticationDialog.message")), "span");

		builder.row();
		builder.add(new JLabel(getMessage("AuthenticationDialog.password.label")), "skip 1, right, split 2");
		passwordField = new JPasswordField(initialPass);
		// Both filters are combined, so typed text must pass each of them.
		new AndTextComponentFilter(new LimitedDigitTextComponentFilter(8),
			new NumberTextComponentFilter()).applyFilter(passwordField);
		builder.add(passwordField, "growx, wmin 100");

		builder.row();
		savePassCheck = getComponentFactory().createCheckBox("PASSWORD_REMEMBER_TEXT");
		savePassCheck.setSelected(initialSavePass);
		builder.add(savePassCheck, "skip 1, split 2, growx");
		AbstractButton forgotPassLink = new JHyperLinkButton();
		forgotPassCmd.attach(forgotPassLink);
		builder.add(forgotPassLink, "right");

		return builder.getPanel();
	}
	
	public boolean isSuccessful() {
		return successful;
	}
	
	@Override
	protected boolean onFinish() {
		// Post-decrement: the first press compares 3 and leaves 2, and the third compares 1 and
		// leaves 0, so a wrong third password reaches the final error branch.
		if (retryCounter-- > 0) {
			final String password = new String(passwordField.getPassword());
			
			try {
				if (checkPassword(password)) {
					if (savePassCheck.isSelected()) {
						SystemsFileHelper.setPassword(communicationManager, password);
					} else {
						SystemsFileHelper.removeSystemElement(communicationManager);
					}
					
					getDataManager().setCredentials(null, password);
					successful = true;
				} else if (retryCounter > 0) {
					hide();
					GenericConfimationDialog retryDialog = new GenericConfimationDialog(
							"AuthenticationDialog.retry.invalidPassword", "AuthenticationDialog.retry.invalidPassword");
					retryDialog.setConfirmId("Button_Retry");
					retryDialog.setCancelCommandId("Button_Cancel");
					AWTEventThreadHelper.showDialog(retryDialog);
					if (!retryDialog.isConfirmed()) {
						successful = false;
					} else {
						passwordField.setText(initialPass);
						showDialog();
					}
				} else { 
					hide();
					GenericErrorDialog errorDialog = new GenericErrorDialog(
						"AuthenticationDialog.error.invalidPassword");
					AWTEventThreadHelper.showDialog(errorDialog);
					successful = false;
				}
			} catch (TSDataAccessException e) {
				GenericErrorDialog errorDialog = new GenericErrorDialog("Connect_Error");
				AWTEventThreadHelper.showDialog(errorDialog);
				successful = false;
			}
		} else {
			successful = false;
		}
		// Always true, so each press closes the dialog; the retry path reopens it itself.
		return true;
	}

	@Override
	protected void onCancel() {
		successful = false;
		super.onCancel();
	}

	private boolean checkPassword(String unencryptedPass) throws TSDataAccessException {
		String encryptedPass = TSUtils.encryptPassword(unencryptedPass, false);
		TSProperties props = TSPropertiesLoader.getSystemProperties(communicationManager);

		int versionNumber = props.getFirmwareVersionAsInt();
		
		// Firmware 324999 or lower compares the plain text with the stored password, below 500056
		// the encrypted value goes to the deprecated command, and anything newer, or a version of
		// 0, uses the current command; for example 400000 takes the middle branch.
		if(versionNumber != 0 && versionNumber <= 324999) {
			String sysPassword = getDataManager().get("/db/accessManagement/deprecatedPassword");
			return sysPassword.equals(unencryptedPass);
		} else if(versionNumber != 0 && versionNumber < 500056) {
			CommandEntry cmdEntry = new CommandEntry("/db/accessManagement/deprecatedUnlockSystemAccessCommand");
			cmdEntry.setValue(encryptedPass);
			getDataManager().execute(cmdEntry);
			return "PWD_OK".equals(cmdEntry.getResponse());
		} else {
			CommandEntry cmdEntry = new CommandEntry("/db/accessManagement/unlockSystemAccessCommand");
			cmdEntry.setValue(encryptedPass);
			getDataManager().execute(cmdEntry);
			return "PWD_OK".equals(cmdEntry.getResponse());
		}
	}
	
	public boolean isPasswordProtected() throws TSDataAccessException {
		TSProperties props = TSPropertiesLoader.getSystemProperties(communicationManager);
		
		int versionNumber = props.getFirmwareVersionAsInt();
		
		String isPasswordStr = "/db/accessManagement/isPasswordProtected";
		
		// Same version threshold as checkPassword: older firmware has no protection flag, so
		// protection is read from whether the stored password is empty.
		if(versionNumber != 0 && versionNumber <= 324999)
		{
			isPasswordStr = "/db/accessManagement/deprecatedPassword";
		}
		
		String test = getDataManager().get(isPasswordStr);
		// Otherwise the system counts as protected only when the flag reads exactly "1".
		if (isPasswordStr.contains("deprecatedPassword")) {
			return !test.isEmpty();
		} else {
			return test.compareTo("1") == 0;
		}
	}

	@Override
	public void showDialog() {
		// The field exists only after the content pane has been built, so on the first show there
		// is nothing to focus yet.
		if(passwordField != null) {
			passwordField.requestFocus();
		}
		
		super.showDialog();
	}
	
	@Override
	protected void onAboutToShow() {
		// The interceptor is attached only while the dialog is shown and removed when it closes,
		// so postExecution reacts only to forgot-password runs started from this dialog.
		forgotPassCmd.addCommandInterceptor(this);
	}
	
	@Override
	protected void onWindowClosing() {
		forgotPassCmd.removeCommandInterceptor(this);
	}
	
	public void showDialogIfRequired() throws TSDataAccessException {
		successful = false;
		if (isPasswordProtected()) {
			// With forceCheck false the password the data manager already holds is tried first, so
			// a reconnect after a firmware upgrade can pass without a prompt.
			if(!forceCheck && checkPassword(getDataManager().getPassword())) {
				successful = true;
			} else {
				AWTEventThreadHelper.showDialog(this);
			}
		} else {
			successful = true;
		}
	}

	@Override
	public void postExecution(ActionCommand command) {
		// Defaults to true so a failed check keeps the dialog open.
		boolean passwordProtected = true;
		try {
			passwordProtected = isPasswordProtected();
		} catch (TSDataAccessException e) {
			logger.error("Failed to check if password protected", e);
		}
		
		if (!passwordProtected) {
			successful = true;
			// Disposal is posted to the event thread; successful is already true, so the caller
			// proceeds as if authenticated.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					AuthenticationDialog.this.dispose();
				}
			});			
		}
	}

	@Override
	public boolean preExecution(ActionCommand command) {
		// Never vetoes the forgot-password command; only its outcome matters.
		return true;
	}
}
