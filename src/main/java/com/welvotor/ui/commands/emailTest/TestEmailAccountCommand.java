/*
 * Opens the email account test, but first checks each email configuration path for unsaved
 * changes. On the first dirty path it shows a Save/Cancel warning. Confirming disposes the warning
 * and queues work that creates a test dialog, hands it to EmailSaveCommand and runs that command,
 * so the test appears only after the save. With nothing dirty, the test dialog opens at once.
 * setEmailSaveCommand must have been called before a dirty path is found.
 */
package com.welvotor.ui.commands.emailTest;

import com.welvotor.data.DataManager;
import com.welvotor.ui.commands.CommandState;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.dialog.GenericConfimationDialog;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;
import org.springframework.richclient.command.config.CommandButtonConfigurer;
import org.springframework.richclient.factory.ButtonFactory;

public class TestEmailAccountCommand extends PhoenixCommand {
	private static MessageSourceAccessor messageSource =  (MessageSourceAccessor) ApplicationServicesLocator.services().getService(MessageSourceAccessor.class);
    /**
     * The settings the test depends on; a pending change to any one of them triggers the save
     * prompt.
     */
    private static final String[] emailDBPaths={"/db/System/emailConfig/replyAddress",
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
	                                            "/db/System/emailConfig/dedicatedEmailAddress"};
	@Override
	protected void doExecuteCommand() {
		// Committing first makes edits still sitting in the open view count as dirty below.
		if (!canCloseCurrentView()) return;
        commitCurrentView();
        DataManager dMgr = getDataManager();
        for (String dbPath: emailDBPaths) {
            // The loop stops at the first dirty path, so only one warning is shown no matter how
            // many settings changed.
            if (dMgr.isDirty(dbPath)) {
                GenericConfimationDialog saveDialog = new GenericConfimationDialog("WARNING", "EMAIL_TEST_WARNING_TEXT") {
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
                    	// The runnable runs later on the event thread, after this confirm handling
                    	// and super.onConfirm have finished.
                    	SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                dispose();                                
                                TestEmailAccountDialog testDlg = new TestEmailAccountDialog(TestEmailAccountCommand.this.getCommunicationManager());
                                getEmailSaveCommand().setTestDialog(testDlg);
                                getEmailSaveCommand().execute();
                            }
                        });                		
                		super.onConfirm();
                	}                                
                };
                AWTEventThreadHelper.showDialog(saveDialog);
                // Returning here keeps the test from starting directly while changes are unsaved;
                // the queued runnable opens it after the save.
                return;
            }
        }
        TestEmailAccountDialog testDlg = new TestEmailAccountDialog(getCommunicationManager());
        AWTEventThreadHelper.showDialog(testDlg);                
	}

	@Override
	public boolean isEnabled(CommandState newState) {
		return CommandState.SYSTEM == newState;
	}
	
	@Override
	public AbstractButton createButton(String faceDescriptorId, ButtonFactory buttonFactory, CommandButtonConfigurer buttonConfigurer) {
		// Uses getButtonFactory rather than the factory passed in, and replaces the button text
		// with the EMAIL_TestAccSettings message.
		AbstractButton button = super.createButton(faceDescriptorId, getButtonFactory(), buttonConfigurer);
		button.setText(messageSource.getMessage("EMAIL_TestAccSettings"));
		button.setEnabled(isEnabled());		
		return button;
	}

	@Override
	protected void onButtonAttached(AbstractButton button) {
		// On attach, the enabled state follows the communication manager's isSystem.
		setEnabled(getCommunicationManager().isSystem());
		super.onButtonAttached(button);
	}

	public void setEmailSaveCommand(EmailSaveCommand emailSaveCommand) {
		this.emailSaveCommand = emailSaveCommand;
	}

	public EmailSaveCommand getEmailSaveCommand() {
		return emailSaveCommand;
	}

	private EmailSaveCommand emailSaveCommand;
}
