/*
 * Starts the email account test from the system view. First it saves the active loadable view.
 * Then it checks a fixed set of email configuration paths in the data manager for unsaved changes.
 * If any path is dirty, a confirmation dialog offers to save. Confirming builds the test dialog,
 * hands it to the injected EmailSaveCommand and executes that command, whose postSave then shows
 * the dialog. If nothing is dirty, the test dialog opens at once. setEmailSaveCommand must have
 * been called before a dirty case is reached.
 */
package com.welvotor.phoenix.commands.emailTest;

import com.welvotor.phoenix.commands.CommandState;
import com.welvotor.phoenix.commands.PhoenixCommand;
import com.welvotor.phoenix.common.ui.GenericConfimationDialog;
import com.welvotor.phoenix.data.DataManager;
import com.welvotor.phoenix.util.AWTEventThreadHelper;
import com.welvotor.phoenix.views.AbstractLoadableView;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;
import org.springframework.richclient.application.PageComponent;
import org.springframework.richclient.command.config.CommandButtonConfigurer;
import org.springframework.richclient.factory.ButtonFactory;

public class TestEmailAccountCommand extends PhoenixCommand {

	private static MessageSourceAccessor messageSource = (MessageSourceAccessor) ApplicationServicesLocator
			.services().getService(MessageSourceAccessor.class);

	/**
	 * list of database nodes to check if email settings have been modified
	 */
	private static final String[] emailDBPaths = new String[] {
		"/db/System/emailConfig/replyAddress",
		"/db/System/emailConfig/fromAddress",
		"/db/System/emailConfig/outSMTP",
		"/db/System/emailConfig/portSMTP",
		"/db/System/emailConfig/usernameSMTP",
		"/db/System/emailConfig/passwordSMTP",
		"/db/System/emailConfig/serverPOP",
		"/db/System/emailConfig/portPOP",
		"/db/System/emailConfig/usernamePOP",
		"/db/System/emailConfig/passwordPOP",
		"/db/System/emailConfig/serverReqLogon",
		"/db/System/emailConfig/deleteSaveEnabled",
		"/db/System/emailConfig/dedicatedEmailAddress"
	};

	/**
	 * Reference to the email save command used to force saving of form if
	 * dirty.
	 */
	private EmailSaveCommand emailSaveCommand;

	/**
	 * Starts the email account test, saving pending email settings first if needed.
	 */
	@Override
	protected void doExecuteCommand() {
		checkIfSaveNeeded();
	}

	public boolean isEnabled(CommandState newState) {
		return CommandState.SYSTEM == newState;
	}

	@Override
	public AbstractButton createButton(String faceDescriptorId,
			ButtonFactory buttonFactory,
			CommandButtonConfigurer buttonConfigurer) {
		// The buttonFactory argument is not used; getButtonFactory() is passed instead. The label
		// comes from the message source and the initial enabled state from isEnabled().
		AbstractButton button = super.createButton(faceDescriptorId,
				getButtonFactory(), buttonConfigurer);
		button.setText(messageSource.getMessage("EMAIL_TestAccSettings"));
		button.setEnabled(isEnabled());
		return button;
	}

	/**
	 * Check if Email Settings have been modified and need to be saved before
	 * test begins
	 */
	private void checkIfSaveNeeded() {
		PageComponent activeComponent = getApplicationWindow().getPage()
				.getActiveComponent();
		// If the active view refuses to close, the whole test is abandoned. Otherwise its form is
		// saved before the dirty check below.
		if (activeComponent instanceof AbstractLoadableView) {
			if (!activeComponent.canClose()) {
				return;
			}
			((AbstractLoadableView) activeComponent).saveForm();
		}

		/*
		 * Check if email configuration has been changed, and if so, prompt the
		 * user to save changes
		 */

		DataManager dMgr = getDataManager();
		// The first dirty path ends the scan: one dialog is shown and the method returns without
		// checking the remaining paths or opening the test dialog directly.
		for (String dbPath : emailDBPaths) {
			if (dMgr.isDirty(dbPath)) {
				GenericConfimationDialog saveDialog = new GenericConfimationDialog(
						"WARNING", "EMAIL_TEST_WARNING_TEXT") {

					@Override
					protected String getFinishCommandId() {
						return "Button_Save";
					}

					@Override
					protected String getCancelCommandId() {
						return "Button_Cancel";
					}

					@Override
					protected void onConfirm() {
						// Disposing, building the test dialog and running the save are queued on
						// the Swing event thread, so they run after super.onConfirm has returned.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								dispose();
								TestEmailAccountDialog testDlg = new TestEmailAccountDialog(
										TestEmailAccountCommand.this.getCommunicationManager());
								getEmailSaveCommand().setTestDialog(testDlg);
								getEmailSaveCommand().execute();
							}
						});
						super.onConfirm();
					}
				};
				AWTEventThreadHelper.showDialog(saveDialog);
				return;
			}
		}

		// No Save Required, so just show the Email Test Dialog
		TestEmailAccountDialog testDlg = new TestEmailAccountDialog(
				getCommunicationManager());
		AWTEventThreadHelper.showDialog(testDlg);

	}

	@Override
	protected void onButtonAttached(AbstractButton button) {
		// The enabled state is taken from the communication manager's isSystem() when the button
		// is attached, separately from the CommandState check in isEnabled.
		setEnabled(getCommunicationManager().isSystem());
		super.onButtonAttached(button);
	}

	public void setEmailSaveCommand(EmailSaveCommand emailSaveCommand) {
		this.emailSaveCommand = emailSaveCommand;
	}

	public EmailSaveCommand getEmailSaveCommand() {
		return emailSaveCommand;
	}
}
