/*
 * A dialog where the user enters a recipient address and starts or stops an email test on the
 * device. The run button toggles on the running flag. Start sends an asynchronous command with
 * "address,langCode" and registers the status panel as the sequence observer. Stop sends the same
 * template with no value. restartTest, testPassed and testFailed update the button, the field and
 * the label; the status panel is built with this dialog. The last address used is kept in user
 * settings and filled in when the dialog opens.
 */
package com.welvotor.ui.commands.emailTest;

import com.welvotor.data.CommunicationManager;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.AsyncCommandEntry;
import com.welvotor.ui.component.filter.LimitedDigitTextComponentFilter;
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
    private static final String EMAIL_TEST_TEMPLATE = "/db/System/emailConfig/emailTestAsynchCommand";
	private TestEmailAccountStatusPanel stPanel;
	private CommunicationManager communicationManager;
	private int langCode;
	/**
	 * True between restartTest and stopTest, and it decides whether a click starts or stops the
	 * test.
	 */
	private boolean running=false;
	private JTextField reciepientEmailFld;
	private JLabel  infoLabel;
	/**
	 * Created at field initialisation so the constructor can attach its listener before the
	 * content pane exists.
	 */
	private JButton runBtn = new JButton(getMessage("START"));

	private void stopTest() {
		running=false;
		runBtn.setText(getMessage("START"));
		reciepientEmailFld.setEnabled(true);
	}
	public void testPassed(){
		stopTest();
	    infoLabel.setText(getMessage("EMAIL_TEST_PASS_TEXT")); 
	}
	public void testFailed(){
		stopTest();		
	    infoLabel.setText(getMessage("EMAIL_TEST_TEXT"));	   		
	}
	public void restartTest(){
		running=true;
	    runBtn.setText(getMessage("STOP"));	
	    reciepientEmailFld.setEnabled(false);
	    infoLabel.setText(getMessage("EMAIL_TEST_INPROGRESS_TEXT"));	
	}
	/**
	 * French gives 4 and Spanish gives 2, matched by language, so fr_CA also gives 4. Exactly
	 * Locale.UK (en_GB) gives 3. Anything else, en_US included, gives 1.
	 */
	private int getLangCode() {
    	Locale loc = Locale.getDefault(); 
      	if (loc.getLanguage().equals(new Locale("fr").getLanguage()))  return 4;
      	else if (loc.getLanguage().equals(new Locale("es").getLanguage()))  return 2; 
      	else if (loc.equals(Locale.UK))  return 3; 
      	return 1; // default  	
    }	
	
	public TestEmailAccountDialog(CommunicationManager communicationManager) {
		// The listener uses reciepientEmailFld and stPanel, which createDialogContentPane creates,
		// so a click works only after the content pane is built.
		runBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The trimmed text is written back so the field shows what is sent; a blank
				// address makes the click do nothing.
				reciepientEmailFld.setText(reciepientEmailFld.getText().trim());    		
				if (reciepientEmailFld.getText()==null || reciepientEmailFld.getText().length()==0) return;
						
				if (!running) {
					restartTest();
					XMLConfiguration userSettings = XMLConfiguration.getUserSettings();
					// Stored before the command is sent, so the address is remembered even if the
					// start fails.
					userSettings.set("userSettings/lastTestEmailAddress", reciepientEmailFld.getText());
				    AsyncCommandEntry cmd = new AsyncCommandEntry(EMAIL_TEST_TEMPLATE);
			        // For example, a French locale sends "user@host,4".
			        cmd.setValue(reciepientEmailFld.getText()+","+ langCode);
			        stPanel.reset();
					// The panel is reset before it becomes the observer, so it starts empty for
					// this run.
					cmd.addSequenceObserver(stPanel);
					try {
						TestEmailAccountDialog.this.communicationManager.getDataManager().execute(cmd);
					} catch (TSDataAccessException e1) {
			    		logger.error("Failed to run Ring Test Command", e1);
			    		stPanel.testFailed(getMessage("ERR_FAIL_START"));
			    		stopTest();
					}
				} else {
					// The button stays disabled while the stop request runs, so it cannot be
					// clicked again until execute returns or fails.
					runBtn.setEnabled(false);
					stPanel.interruptTest();
		     		stopTest();
				    // No value is set, so the same template goes out without a recipient as the
				    // stop request.
				    AsyncCommandEntry cmd = new AsyncCommandEntry(EMAIL_TEST_TEMPLATE);
					try {
						TestEmailAccountDialog.this.communicationManager.getDataManager().execute(cmd);
					} catch (TSDataAccessException e1) {
			    		logger.error("Failed to stop Ring Test Command", e1);
			    		stPanel.testFailed(getMessage("ERR_FAIL_START"));
					}
				    runBtn.setEnabled(true);
				}
			}
		});
		
		super.setTitle(getMessage("TEST_EMAIL_TITLE"));
		this.communicationManager = communicationManager;	
		// Computed once from the default locale when the dialog is built.
		langCode = getLangCode();
		runBtn.setOpaque(false);
	}
	@Override
	protected String getCancelCommandId() {
		return "Button_Close";
	}

	@Override
	protected Object[] getCommandGroupMembers() {
		// Only Close appears in the button bar; starting and stopping use runBtn inside the panel.
		return new AbstractCommand[] {getCancelCommand()};
	}
	@Override
	protected JComponent createDialogContentPane() {
		MigLayout mainLayout= new MigLayout("wrap 1, fill", "[639,fill]", "[]5[250]");		
		JPanel mainPanel = getComponentFactory().createPanel(mainLayout);
		mainPanel.setOpaque(false);
		// Recipient entry row
		MigLayout titleLayout= new MigLayout("wrap 3, fill", "[left]2[90%]5[left]", "[][]");		
		JPanel titlePanel = getComponentFactory().createPanel(titleLayout);
		titlePanel.setOpaque(false);
		infoLabel = new JLabel(getMessage("EMAIL_TEST_TEXT"));
		titlePanel.add(infoLabel,"span 3");
		titlePanel.add(new JLabel(getMessage("TEST_EMAIL_LABEL")));
		reciepientEmailFld = new JTextField();
	    new LimitedDigitTextComponentFilter(127).applyFilter(reciepientEmailFld );	    
		titlePanel.add(reciepientEmailFld,"w 90%");
		XMLConfiguration userSettings = XMLConfiguration.getUserSettings();
		// A null setting leaves the field empty; otherwise the last address used is prefilled.
		String recipentEmailTxt = userSettings.get("userSettings/lastTestEmailAddress");
		if (recipentEmailTxt != null) {
			reciepientEmailFld.setText(recipentEmailTxt);
		}
		titlePanel.add(runBtn,"w 70!");
		mainPanel.add(titlePanel);
		stPanel  = new TestEmailAccountStatusPanel(this);
		mainPanel.add(stPanel,"w 630!");		
        return mainPanel;
	}

	@Override
	protected boolean onFinish() {
		return true;
	}

}
