/*
 * Prompts for the system password before access and records whether access was granted. It checks
 * the entered digits against the connected unit in a way chosen by the unit's firmware version.
 * Callers use showDialogIfRequired, which skips the dialog when the unit is unprotected or the
 * stored password still passes, then read isSuccessful and getSuccessfullPassword. onFinish allows
 * three attempts and saves or forgets the password according to the checkbox on success. While
 * shown, the dialog intercepts the forgot-password command and closes itself with success once
 * that command leaves the unit unprotected.
 */
package com.welvotor.ui.commands;

import com.welvotor.comm.api.TSUtils;
import com.welvotor.data.CommunicationManager;
import com.welvotor.data.DataManager;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.CommandEntry;
import com.welvotor.ui.component.JHyperLinkButton;
import com.welvotor.ui.component.filter.AndTextComponentFilter;
import com.welvotor.ui.component.filter.LimitedDigitTextComponentFilter;
import com.welvotor.ui.component.filter.NumberTextComponentFilter;
import com.welvotor.ui.dialog.GenericConfimationDialog;
import com.welvotor.ui.dialog.GenericErrorDialog;
import com.welvotor.ui.support.MiGLayoutBuilder;
import com.welvotor.phoenix.util.AWTEventThreadHelper;
import com.welvotor.util.SystemsFileHelper;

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

public class AuthenticationDialog extends ApplicationDialog implements ActionCommandInterceptor{
	
	private static Log logger = LogFactory.getLog(AuthenticationDialog.class);
	private static final int PASSWORD_RETRYS = 3;
	/**
	 * Counts the remaining attempts. Each onFinish decrements it and nothing here resets it, so
	 * the count spans every showing of this instance.
	 */
	private int retryCounter = PASSWORD_RETRYS;
	
	private CommunicationManager communicationManager;
	private boolean forceCheck;
	private String initialPass = "";
	private boolean initialSavePass = false;
	private JPasswordField passwordField;
	private JCheckBox savePassCheck;
	private boolean successful = false;
	private ActionCommand forgotPassCmd;
	private String successfullPassword = "";
	
	
	public AuthenticationDialog(CommunicationManager communicationManager, boolean forceCheck){
		super();
		setTitle(getMessage("AuthenticationDialog.title"));
		this.communicationManager = communicationManager;
		// A stored password pre-fills the field and pre-ticks the remember checkbox; without one,
		// both stay empty and unticked.
		String savedPass = SystemsFileHelper.getPassword(communicationManager);
		if(savedPass != null){
			this.initialPass = savedPass;
			this.initialSavePass  = true;
		}
		this.forceCheck = forceCheck;
		// Looked up from the active window, so an active window holding this command must exist
		// when the dialog is built.
		forgotPassCmd = (ActionCommand) getActiveWindow().getCommandManager().getCommand("forgotPasswordCommand");
	}

	private DataManager getDataManager(){
		return this.communicationManager.getDataManager();
	}
	
	protected JComponent createDialogContentPane(){
		MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 0, gapy 10, fill");
		builder.add(new JLabel(new ImageIcon(getClass().getResource("/images/icons/lock.png"))), "aligny top, spany");
		builder.add(new JLabel(getMessage("AuthenticationDialog.message")), "span");
		builder.row();
		builder.add(new JLabel(getMessage("AuthenticationDialog.password.label")), "skip 1, right, split 2");
		this.passwordField = new JPasswordField(this.initialPass);
		
		 // Both filters must accept an edit: a limited-digit filter with limit 8 and a number
		 // filter.
		 new AndTextComponentFilter(new LimitedDigitTextComponentFilter(8), new NumberTextComponentFilter()).applyFilter(passwordField);
		 
		builder.add(this.passwordField, "growx, wmin 100");
		builder.row();
		this.savePassCheck = this.getComponentFactory().createCheckBox("PASSWORD_REMEMBER_TEXT");
		savePassCheck.setSelected(initialSavePass);
		builder.add(savePassCheck, "skip 1, split 2, growx");
		AbstractButton forgotPassLink = new JHyperLinkButton();
		forgotPassCmd.attach(forgotPassLink);
		builder.add(forgotPassLink, "right");
		return builder.getPanel();
	}
	
	public boolean isSuccessful(){
		return this.successful;
	}
	
	
	protected boolean onFinish(){
		// Post-decrement: with 3 attempts, the first two wrong entries leave 2 and 1 and offer a
		// retry, the third leaves 0 and shows the error, and any later finish fails straight away.
		if(retryCounter-- > 0){
			String password = new String(this.passwordField.getPassword());
			GenericConfimationDialog retryDialog;
			try {
				if(checkPassword(password)){
					// Ticked stores the accepted password for this connection and unticked removes
					// any stored entry, so the choice is re-applied on every success.
					if(savePassCheck.isSelected()){
						SystemsFileHelper.setPassword(communicationManager, password);
					}
					else{
						SystemsFileHelper.removeSystemElement(communicationManager);
					}
					// Credentials are set with no user name, only the password.
					getDataManager().setCredentials(null, password);
					this.successfullPassword = password;
					successful = true;
				}
				else if(retryCounter > 0){				
					this.hide();
					retryDialog = new GenericConfimationDialog("AuthenticationDialog.retry.invalidPassword", "AuthenticationDialog.retry.invalidPassword");
					retryDialog.setConfirmId("Button_Retry");
					retryDialog.setCancelCommandId("Button_Cancel");
					AWTEventThreadHelper.showDialog(retryDialog);
					if(!retryDialog.isConfirmed()){
						successful = false;
					}
					else{
						// The field is reset to the originally stored password, not cleared,
						// before the dialog is shown again.
						this.passwordField.setText(initialPass);
						this.showDialog();
					}
				}
				else{
					this.hide();
					GenericErrorDialog errorDialog = new GenericErrorDialog("AuthenticationDialog.error.invalidPassword");
					AWTEventThreadHelper.showDialog(errorDialog);
					this.successful = false;
				}
					
			} catch (TSDataAccessException e) {
				// A failed exchange with the unit ends the attempt as a connection error, not as a
				// wrong password.
				GenericErrorDialog errorDialog = new GenericErrorDialog("Connect_Error");
				AWTEventThreadHelper.showDialog(errorDialog);
				this.successful = false;
			}
		}
		else{
			this.successful = false;
		}
		// Every branch returns true, so finish always completes and callers must read isSuccessful
		// for the outcome.
		return true;
	}
	
	protected void onCancel(){
		successful = false;
		super.onCancel();
	}
	
	/**
	 * Picks the check by firmware version. Versions 1 to 324999 compare the plain text with the
	 * stored deprecated password, and 325000 to 500055 send the encrypted value to the deprecated
	 * unlock command. Version 0 and 500056 upward use the current unlock command. Both commands
	 * pass only on the response "PWD_OK"; for example, version 400000 takes the middle branch.
	 */
	private boolean checkPassword(String unencryptedPass) throws TSDataAccessException{
		//Encrypt password
		String encryptedPass = TSUtils.encryptPassword(unencryptedPass, false);
		int versionNumber = getDataManager().getDb().getSystem().getConnectedBox().getFirmwareVersion();
		if(versionNumber != 0 && versionNumber <= 324999){
			String sysPassword=	getDataManager().get("/db/accessManagement/deprecatedPassword");
			return sysPassword.equals(unencryptedPass); 
		}
		else if(versionNumber != 0 && versionNumber < 500056){
			CommandEntry cmdEntry = new CommandEntry("/db/accessManagement/deprecatedUnlockSystemAccessCommand");
			cmdEntry.setValue(encryptedPass);
			getDataManager().execute(cmdEntry);
			return "PWD_OK".equals(cmdEntry.getResponse());
		}
		else{
			CommandEntry cmdEntry = new CommandEntry("/db/accessManagement/unlockSystemAccessCommand");
			cmdEntry.setValue(encryptedPass);
			getDataManager().execute(cmdEntry);
			return "PWD_OK".equals(cmdEntry.getResponse());
		}	
	}
	
	/**
	 * Check if the system is password protected.
	 * @return True if the system is currently password protected.
	 * @throws TSDataAccessException if checking the password protection failed.
	 */
	public boolean isPasswordProtected() throws TSDataAccessException {
		// Any missing link from data manager to connected box makes the check fail with an
		// exception rather than guess.
		if(getDataManager() == null || getDataManager().getDb() == null 
		|| getDataManager().getDb().getSystem() == null || getDataManager().getDb().getSystem().getConnectedBox() == null)
			throw new TSDataAccessException("failed to check password!!");
		else
		{
			int versionNumber = getDataManager().getDb().getSystem().getConnectedBox().getFirmwareVersion();
			String isPasswordStr = "/db/accessManagement/isPasswordProtected";
			if(versionNumber != 0 && versionNumber <= 324999) {
				isPasswordStr = "/db/accessManagement/deprecatedPassword";
			}

			// Older units count as protected when the deprecated password value is non-empty;
			// others when the flag reads exactly "1".
			String test = getDataManager().get(isPasswordStr);
			if(isPasswordStr.contains("deprecatedPassword"))
				return !test.isEmpty();
			return test.compareTo("1") == 0; 
		}

	}
	
	public void showDialog(){
		// The field exists only after the content pane has been built, so the first showing skips
		// the focus request.
		if(this.passwordField != null)
			this.passwordField.requestFocus();
		super.showDialog();
	}
	
	@Override
	protected void onAboutToShow() {
		// Registering on show and removing on closing limits the interception to the time this
		// dialog is open.
		this.forgotPassCmd.addCommandInterceptor(this);
	}
	
	@Override
	protected void onWindowClosing() {
		this.forgotPassCmd.removeCommandInterceptor(this);
	}
	
	/**
	 * Show the password dialog if required.
	 * @throws TSDataAccessException if checking the password protection failed.
	 */
	public void showDialogIfRequired() throws TSDataAccessException {
		// Reset first so a previous run's result cannot carry over; a thrown exception leaves it
		// false.
		successful = false;
		if(isPasswordProtected()){
			//Check stored password
			if(forceCheck || !checkPassword(getDataManager().getPassword())){
				AWTEventThreadHelper.showDialog(this);
			}
			else{
				successful = true;
			}
		}
		else {
			successful = true;
		}
	}//end showDialogIfRequired
	
	public void postExecution(ActionCommand command) {
		boolean passwordProtected;
		try {
			// A failed check counts as still protected, so the dialog stays open.
			passwordProtected = isPasswordProtected();
		} catch (TSDataAccessException e) {
			logger.error("Failed to check if password protected", e);
			passwordProtected = true;
		}
		if(!passwordProtected){
			this.successful = true;
			//Do this later so that post execution interception happens first
			SwingUtilities.invokeLater(new Runnable(){
				public void run(){
					dispose();
				}
			});
		}
    }
	
	public boolean preExecution(ActionCommand command) {
		// Never blocks the forgot-password command.
		return true;
    }

	/**
	 * Holds the password only after a successful finish in the dialog; when showDialogIfRequired
	 * succeeds without prompting, it stays empty.
	 */
	public String getSuccessfullPassword() {
		return successfullPassword;
	}

}
