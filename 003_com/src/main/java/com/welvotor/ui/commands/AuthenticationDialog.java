/*
 * Asks for a system password and checks it against the connected box, choosing the check by
 * firmware version. Older firmware compares plain text with a value read from the box, and newer
 * firmware sends the encrypted password as an unlock command that must answer PWD_OK.
 * showDialogIfRequired is the entry point: it asks whether the system is protected, tries the data
 * manager's current password unless a check is forced, and shows the dialog only when needed.
 * onFinish spends up to three attempts and records the accepted password. While the dialog is
 * shown, it intercepts the forgot-password command so it can close itself once protection is gone.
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

public class AuthenticationDialog extends ApplicationDialog implements
		ActionCommandInterceptor 
{
	private static Log logger = LogFactory
			.getLog(AuthenticationDialog.class);

	/**
	 * Attempts per dialog instance; retryCounter starts here and nothing shown resets it.
	 */
	private static final int PASSWORD_RETRYS = 3;

	private int retryCounter = PASSWORD_RETRYS;

	private CommunicationManager communicationManager;
	private boolean forceCheck;
	/**
	 * Remembered password, or empty; it prefills the field and is put back on retry.
	 */
	private String initialPass = "";
	/**
	 * True when a remembered password existed, so the remember box starts ticked.
	 */
	private boolean initialSavePass = false;

	private JPasswordField passwordField;
	private JCheckBox savePassCheck;

	/**
	 * Result read by callers after showDialogIfRequired returns; onFinish, onCancel and
	 * postExecution also set it.
	 */
	private boolean successful = false;

	private ActionCommand forgotPassCmd;
	/**
	 * Stays empty when the current password was accepted without showing the dialog.
	 */
	private String successfullPassword = "";

	public AuthenticationDialog(CommunicationManager communicationManager,
			boolean forceCheck) 
	{
		setTitle(getMessage("AuthenticationDialog.title"));

		this.communicationManager = communicationManager;

		String savedPass = SystemsFileHelper.getPassword(communicationManager);
		if (savedPass != null) 
		{
			initialPass = savedPass;
			initialSavePass = true;
		}

		this.forceCheck = forceCheck;

		// Looked up once so onAboutToShow and onWindowClosing add and remove the interceptor on
		// the same command instance.
		forgotPassCmd = (ActionCommand) getActiveWindow().getCommandManager()
				.getCommand("forgotPasswordCommand");
	}

	private DataManager getDataManager() 
	{
		return communicationManager.getDataManager();
	}

	@Override
	protected JComponent createDialogContentPane() 
	{
		MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 0, gapy 10, fill");

		builder.add(new JLabel(new ImageIcon(
				getClass().getResource("/images/icons/lock.png"))),
				"aligny top, spany");

		builder.add(new JLabel(getMessage("AuthenticationDialog.message")),
				"span");
		builder.row();

		builder
				.add(
						new JLabel(
								getMessage("AuthenticationDialog.password.label")),
						"skip 1, right, split 2");

		passwordField = new JPasswordField(initialPass);
		new AndTextComponentFilter(
				new LimitedDigitTextComponentFilter(8),
				new NumberTextComponentFilter()).applyFilter(passwordField);
		builder.add(passwordField, "growx, wmin 100");

		builder.row();
		savePassCheck = getComponentFactory().createCheckBox(
				"PASSWORD_REMEMBER_TEXT");
		savePassCheck.setSelected(initialSavePass);
		builder.add(savePassCheck, "skip 1, split 2, growx");

		AbstractButton forgotPassLink = new JHyperLinkButton();
		forgotPassCmd.attach(forgotPassLink);
		builder.add(forgotPassLink, "right");

		return builder.getPanel();
	}

	public boolean isSuccessful() 
	{
		return successful;
	}

	@Override
	protected boolean onFinish() 
	{
		// Post-decrement: with three attempts the branch runs at 3, 2 and 1, leaving 2, 1 and 0,
		// so the later retryCounter > 0 test counts the attempts left after this one.
		if (retryCounter-- > 0) 
		{
			String password = new String(passwordField.getPassword());

			try 
			{
				if (checkPassword(password)) 
				{
					// The remember choice is applied only after a successful check, so a wrong
					// password never replaces the stored one.
					if (savePassCheck.isSelected()) 
					{
						SystemsFileHelper.setPassword(communicationManager,
								password);
					}
					else 
					{
						SystemsFileHelper
								.removeSystemElement(communicationManager);
					}
					
					getDataManager().setCredentials(null, password);
				
					successfullPassword = password;
					successful = true;
				}
				else if (retryCounter > 0) 
				{
					// Hidden before the retry prompt; confirming refills the field with the
					// remembered password and shows this dialog again.
					hide();
					GenericConfimationDialog retryDialog = new GenericConfimationDialog(
							"AuthenticationDialog.retry.invalidPassword",
							"AuthenticationDialog.retry.invalidPassword");

					retryDialog.setConfirmId("Button_Retry");
					retryDialog.setCancelCommandId("Button_Cancel");

					AWTEventThreadHelper.showDialog(retryDialog);
					if (!retryDialog.isConfirmed())
					{
						successful = false;
					}
					else 
					{
						passwordField.setText(initialPass);
						showDialog();
					}
					
				}
				else 
				{
					// No attempts left: an error is shown and the result stays unsuccessful.
					hide();
					GenericErrorDialog errorDialog = new GenericErrorDialog(
							"AuthenticationDialog.error.invalidPassword");
					AWTEventThreadHelper.showDialog(errorDialog);
					successful = false;
				}
			}
			catch (TSDataAccessException e) 
			{
				// A communication failure ends this attempt with a connection error; the counter
				// is already spent.
				GenericErrorDialog errorDialog = new GenericErrorDialog(
						"Connect_Error");
				AWTEventThreadHelper.showDialog(errorDialog);
				successful = false;
			}
		}
		else 
		{
			successful = false;
		}

		// Returning true closes the dialog on every path; the outcome is carried by successful
		// instead.
		return true;
	}

	@Override
	protected void onCancel() 
	{
		successful = false;
		super.onCancel();
	}

	private boolean checkPassword(String unencryptedPass)
			throws TSDataAccessException 
	{
		String encryptedPass = TSUtils.encryptPassword(unencryptedPass, false);
		// Version 0 skips both older branches and uses the current unlock command.
		int versionNumber = getDataManager().getDb().getSystem().getConnectedBox().getFirmwareVersion();
		
		// 325000 is the first version supporting the new password
		if (versionNumber != 0 && versionNumber <= 324999) 
		{
			// Up to 324999 the stored password is read back and compared as plain text, so the
			// encrypted form goes unused.
			String sysPassword = getDataManager().get(
			"/db/accessManagement/deprecatedPassword");

			return sysPassword.equals(unencryptedPass);
		} 
		
		else if (versionNumber != 0 && versionNumber < 500056)
		{
			// From 325000 up to 500055 the older unlock command is used; success is an exact
			// PWD_OK response.
			CommandEntry cmdEntry = new CommandEntry("/db/accessManagement/deprecatedUnlockSystemAccessCommand");
			cmdEntry.setValue(encryptedPass);
			getDataManager().execute(cmdEntry);
			
			return "PWD_OK".equals(cmdEntry.getResponse());
			
		} 
		else 
		{
			CommandEntry cmdEntry = new CommandEntry("/db/accessManagement/unlockSystemAccessCommand");
			
			cmdEntry.setValue(encryptedPass);
			
			getDataManager().execute(cmdEntry);
			
			return "PWD_OK".equals(cmdEntry.getResponse());
		}
	}

	public boolean isPasswordProtected() throws TSDataAccessException 
	{
		int versionNumber = getDataManager().getDb().getSystem().getConnectedBox().getFirmwareVersion();
		
		// Old firmware is judged by the password value itself: version 324000 reads the password
		// path, and an empty value means unprotected. Version 400000 reads the flag, where only
		// "1" means protected.
		String isPasswordStr = "/db/accessManagement/isPasswordProtected";
		
		// 325000 is the first version supporting the new password
		if (versionNumber != 0 && versionNumber <= 324999) 
		{
			isPasswordStr = "/db/accessManagement/deprecatedPassword";
		}
		String test = getDataManager().get(isPasswordStr);

		if(isPasswordStr.contains("deprecatedPassword"))
			return !test.isEmpty();
		else
			return test.compareTo("1") == 0;
	}

	@Override
	public void showDialog() 
	{
		// passwordField is null until the content pane has been built, so focus is only requested
		// on later shows such as a retry.
		if (passwordField != null)
		{
			passwordField.requestFocus();
		}
		
		super.showDialog();
	}

	@Override
	protected void onAboutToShow() 
	{
		// Registered only while the dialog is visible, so postExecution reacts to the
		// forgot-password command only during authentication.
		forgotPassCmd.addCommandInterceptor(this);
	}

	@Override
	protected void onWindowClosing() 
	{
		forgotPassCmd.removeCommandInterceptor(this);
	}

	public void showDialogIfRequired() throws TSDataAccessException 
	{		
		// Reset first so an exception thrown below leaves the result unsuccessful.
		this.successful = false;
		
		if (isPasswordProtected()) 
		{
			// If we didn't force the authentication we should use the stored
			// password if we have one.
			if (forceCheck || !checkPassword(getDataManager().getPassword())) 
			{
				// Shown only when a check is forced or the current password is rejected.
				AWTEventThreadHelper.showDialog(this);
			}
			else
			{
				this.successful = true;
			}
		}
		else
		{
			this.successful = true;
		}
	}

	public void postExecution(ActionCommand command) 
	{
		boolean passwordProtected;
		try 
		{
			// If the state can't be read, the system counts as protected and the dialog stays
			// open.
			passwordProtected = isPasswordProtected();
		}
		catch (TSDataAccessException e) 
		{
			logger.error("Failed to check if password protected", e);
			passwordProtected = true;
		}

		if (!passwordProtected) 
		{
			successful = true;
			// Disposal is posted to the event thread so it runs after the command has finished.
			SwingUtilities.invokeLater(new Runnable() 
			{
				public void run() 
				{
					dispose();
				}
			});
		}

	}

	public boolean preExecution(ActionCommand command) 
	{
		// Never vetoes the forgot-password command.
		return true;
	}

	public String getSuccessfullPassword() 
	{
		return successfullPassword;
	}
}
