/*
 * A dialog where the user enters a recipient address and starts or stops an email test, run
 * through the data manager as an asynchronous command. The single button toggles on the running
 * flag. Starting stores the address in user settings, resets the status panel and registers it as
 * the command's sequence observer, so the panel's events call restartTest, testPassed and
 * testFailed back on this dialog. createDialogContentPane must have built the field, info label
 * and status panel before the button is clicked.
 */
package com.welvotor.phoenix.commands.emailTest;

import com.welvotor.phoenix.common.ui.filters.LimitedDigitTextComponentFilter;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.AsyncCommandEntry;
import com.welvotor.phoenix.util.XMLConfiguration;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.dialog.ApplicationDialog;

public class TestEmailAccountDialog extends ApplicationDialog {
	private static Log logger = LogFactory.getLog(TestEmailAccountDialog.class);

	/**
	 * Path of template that will kick off the email test
	 */
	private static final String EMAIL_TEST_TEMPLATE = "/db/System/emailConfig/emailTestAsynchCommand";

	private TestEmailAccountStatusPanel stPanel;
	private CommunicationManager com;
	private int langCode;

	// variables needed in inner class
	private boolean running = false;
	private JTextField file;
	private JLabel infoLabel;
	private JButton runBtn = new JButton(getMessage("START"));

	private void stopTest() {
		running = false;
		runBtn.setText(getMessage("START"));
		file.setEnabled(true);
	}

	public void testPassed() {
		stopTest();
		infoLabel.setText(getMessage("EMAIL_TEST_PASS_TEXT"));
	}

	public void testFailed() {
		stopTest();
		infoLabel.setText(getMessage("EMAIL_TEST_TEXT"));
	}

	public void restartTest() {
		running = true;
		runBtn.setText(getMessage("STOP"));
		file.setEnabled(false);
		infoLabel.setText(getMessage("EMAIL_TEST_INPROGRESS_TEXT"));
	}

	/**
	 * Maps the default locale to the numeric code sent with the test command. French gives 4,
	 * Spanish 2, exactly Locale.UK 3, and anything else 1. French and Spanish match on language
	 * only, so fr_CA also gives 4, while en_US falls through to 1.
	 */
	private int getLangCode() {
		int code = 1;
		Locale loc = Locale.getDefault();
		if (loc.getLanguage().equals(new Locale("fr").getLanguage())) {
			code = 4;
		} else if (loc.getLanguage().equals(new Locale("es").getLanguage())) {
			code = 2;
		} else if (loc.equals(Locale.UK)) {
			code = 3;
		}

		return code;
	}

	public TestEmailAccountDialog(CommunicationManager com) {
		runBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// Trimming writes back into the field, so an entry of only spaces becomes empty
				// and the click does nothing.
				file.setText(file.getText().trim());
				if (file.getText() == null || file.getText().length() == 0) {
					return;
				}

				if (!running) {
					restartTest();
					XMLConfiguration userSettings = XMLConfiguration
							.getUserSettings();
					userSettings.set("userSettings/lastTestEmailAddress", file
							.getText());

					AsyncCommandEntry cmd = new AsyncCommandEntry(
							EMAIL_TEST_TEMPLATE);
					// The command value is the trimmed address, a comma, then the language code;
					// under Locale.UK it ends in ",3".
					cmd.setValue(file.getText() + "," + langCode);
					// The panel is reset before it is attached, so rows from an earlier run are
					// cleared.
					stPanel.reset();
					cmd.addSequenceObserver(stPanel);
					try {
						TestEmailAccountDialog.this.com.getDataManager()
								.execute(cmd);
					} catch (TSDataAccessException e1) {
						logger.error("Failed to run Ring Test Command", e1);
						stPanel.testFailed(getMessage("ERR_FAIL_START"));
						stopTest();
					}
				} else {

					// Stopping disables the button while a second command is sent with the same
					// template but no value, then re-enables it. interruptTest runs first and sets
					// the panel's refresh flag, so the next valid event restarts the dialog's
					// running look and clears old rows.
					runBtn.setEnabled(false);
					stPanel.interruptTest();
					stopTest();

					AsyncCommandEntry cmd = new AsyncCommandEntry(EMAIL_TEST_TEMPLATE);
					try {
						TestEmailAccountDialog.this.com.getDataManager()
								.execute(cmd);
					} catch (TSDataAccessException e1) {
						logger.error("Failed to stop Ring Test Command", e1);
						stPanel.testFailed(getMessage("ERR_FAIL_START"));
					}

					runBtn.setEnabled(true);

				}
			}
		});

		super.setTitle(getMessage("TEST_EMAIL_TITLE"));
		this.com = com;
		// langCode is computed once, from the locale in effect when the dialog is built.
		langCode = getLangCode();
		runBtn.setOpaque(false);
	}

	protected String getCancelCommandId() {
		// We only have a cancel button
		return "Button_Close";
	}

	protected Object[] getCommandGroupMembers() {
		return new AbstractCommand[] { getCancelCommand() };
	}
	
	@Override
	protected JComponent createDialogContentPane() {
		MigLayout mainLayout = new MigLayout("wrap 1, fill","[639,fill]", "[]5[250]");
		JPanel mainPanel = getComponentFactory().createPanel(
				mainLayout);
		mainPanel.setOpaque(false);

		MigLayout titleLayout = new MigLayout("wrap 3, fill",
				"[left]2[90%]5[left]", "[][]");
		JPanel titlePanel = getComponentFactory().createPanel(
				titleLayout);
		titlePanel.setOpaque(false);

		infoLabel = new JLabel(getMessage("EMAIL_TEST_TEXT"));
		titlePanel.add(infoLabel, "span 3");

		titlePanel.add(new JLabel(getMessage("TEST_EMAIL_LABEL")));
		file = new JTextField();
		LimitedDigitTextComponentFilter limitedDigitsFilter = new LimitedDigitTextComponentFilter(
				127);
		limitedDigitsFilter.applyFilter(file);
		titlePanel.add(file, "w 90%");

		// Pre-fills the field with the address stored by the last started test, if there is one.
		XMLConfiguration userSettings = XMLConfiguration.getUserSettings();
		String recipentEmailTxt = userSettings
				.get("userSettings/lastTestEmailAddress");
		if (recipentEmailTxt != null) {
			file.setText(recipentEmailTxt);
		}

		titlePanel.add(runBtn, "w 70!");

		mainPanel.add(titlePanel);

		// The panel gets this dialog so it can switch the dialog's running, passed and failed
		// looks as events arrive.
		stPanel = new TestEmailAccountStatusPanel(this);
		mainPanel.add(stPanel, "w 630!");
		return mainPanel;
	}
	
	@Override
	protected boolean onFinish() {
		return true;
	}
}
