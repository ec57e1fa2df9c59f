/*
 * Shows the progress of an email test as rows of step and status labels, fed by sequence events
 * from the asynchronous test command. Each event's XML fragment is parsed into a state and a
 * status, and states outside a sorted whitelist are dropped. A new state adds a row, a repeated
 * state updates its row, and EMAIL_TEST_DONE ends the run as passed or failed by the error count.
 * After a finish, failure or interruption, requiresRefresh makes the next valid event restart the
 * parent dialog and clear the rows.
 */
package com.welvotor.phoenix.commands.emailTest;

import com.welvotor.phoenix.data.impl.AsyncCommandEntry;
import com.welvotor.phoenix.data.impl.AsyncSequenceObserver;

import java.awt.Font;
import java.io.IOException;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class TestEmailAccountStatusPanel extends JPanel implements
		AsyncSequenceObserver {
	private static MessageSourceAccessor messageSource = (MessageSourceAccessor) ApplicationServicesLocator
			.services().getService(MessageSourceAccessor.class);

	/**
	 * List of states that are valid for an email test to be in
	 */
	private static String[] validEmailTestStates;

	static {
		validEmailTestStates = new String[] {
			"POP_INITIALIZING",
			"POP_CONNECTING",
			"POP_AUTHENTICATING",
			"SMTP_INITIALIZING",
			"SMTP_CONNECTING",
			"SMTP_CHECKING_SERVER_TYPE",
			"SMTP_STARTING_TLS_SESSION",
			"SMTP_UNDEFINED",
			"SMTP_AUTHENTICATING",
			"SMTP_SEND_EMAIL",
			"EMAIL_TEST_DONE"
		};
		// Must stay sorted: sequenceEvent looks states up with Arrays.binarySearch, which gives
		// undefined results on an unsorted array.
		Arrays.sort(validEmailTestStates);
	}

	private static final String STATUS_STR = "STATUS_STR";
	private static final String STATE_STR = "STATE_STR";

	private JLabel lastTest;
	private JLabel lastStatus;
	private JLabel stateTitle;
	private JLabel statusTitle;
	private JPanel contentPanel;

	/**
	 * State and status keys of the current row, compared with each incoming event to choose
	 * between updating that row and adding a new one.
	 */
	private String lastStateKey;
	private String lastStatusKey;
	/**
	 * Count of ERR statuses in the current run. It is raised in modifyLableForStatus and decides
	 * pass or fail at EMAIL_TEST_DONE.
	 */
	private int totalErrors;
	private TestEmailAccountDialog parentWnd;

	private static Log logger = LogFactory
			.getLog(TestEmailAccountStatusPanel.class);

	TestEmailAccountStatusPanel(TestEmailAccountDialog parentWnd) {
		this.parentWnd = parentWnd;
		totalErrors = 0;
		lastStateKey = null;
		lastStatusKey = null;
		MigLayout mainLayout = new MigLayout("wrap 1, fill",
				"[:630:,grow]", "[:250:, grow]");
		JPanel mainPanel = new JPanel(mainLayout); 
        mainPanel.setOpaque(false);

		MigLayout contentLayout = new MigLayout("wrap 2, fill",
				"[:315:][:315:]", "[][][][][][][][][][][]");
		contentPanel = new JPanel(contentLayout);
		contentPanel.setOpaque(false);

		stateTitle = new JLabel(messageSource.getMessage("EmailTest_Test"));
		stateTitle.setFont(new Font("Tahoma", Font.BOLD, 12));
		contentPanel.add(stateTitle, "top, left");

		statusTitle = new JLabel(messageSource.getMessage("EmailTest_Status"));
		statusTitle.setFont(new Font("Tahoma", Font.BOLD, 12));
		contentPanel.add(statusTitle);
                
		mainPanel.add(contentPanel, "top, left");

		JScrollPane scrollPane = new JScrollPane(mainPanel);
                scrollPane.setOpaque(false);
                scrollPane.getViewport().setOpaque(false);
		add(scrollPane);
		
		setOpaque(false);
	}

	public void isValidState(String state) {

	}

	public void sequenceEvent(AsyncCommandEntry entry, String seqID,
			String seqEventData) {

		Properties statusMap = new Properties();
		parseXml(seqEventData, statusMap);
		String currState = statusMap.getProperty(STATE_STR);
		String currStatus = statusMap.getProperty(STATUS_STR);

		// Fragments that fail to parse, or lack either element, leave the Properties empty, so
		// such events are ignored.
		if (currState == null || currStatus == null) {
			return;
		}
		if (!(Arrays.binarySearch(validEmailTestStates, currState) >= 0)) {
			return;
		}

		// The first valid event after an end or interruption puts the parent back in its running
		// look and clears old rows before this event is handled.
		if (requiresRefresh) {
			parentWnd.restartTest();
			reset();
		}

		// EMAIL_TEST_DONE with status START is not an end. It falls through to the row logic and
		// appears as a step shown as testing.
		if (currState.equals("EMAIL_TEST_DONE") && !currStatus.equals("START")) {
			// Done or Failed
			if (totalErrors > 0) {
				// failed
				modifyLableForStatus(lastStatus, currStatus);
				// The final status is applied to the current row just before this, so an ERR here
				// is already counted. For example, one earlier error plus an ERR done status
				// formats EmailTest_Failure with "2".
				String displayStatus = new MessageFormat(messageSource.getMessage("EmailTest_Failure")).format(new Object[] {totalErrors+""});
				lastStatus = null;
				testFailed(displayStatus);
				parentWnd.testFailed();
			} else {
				// passed (no state)
				testPassed();
				parentWnd.testPassed();
			}
		} else if (currState.equals(lastStateKey)) {
			// Same state, different status
			if (!currStatus.equals(lastStatusKey)) {
				// If the error is different, modify label
				modifyLableForStatus(lastStatus, currStatus);
				lastStatusKey = currStatus;
			}
		} else {

			// Add a new state and modify to the correct status
			lastTest = new JLabel(messageSource.getMessage(currState));
			contentPanel.add(lastTest);
			lastStatus = new JLabel();
			modifyLableForStatus(lastStatus, currStatus);
			contentPanel.add(lastStatus);
			contentPanel.revalidate();
			lastStateKey = currState;
			lastStatusKey = currStatus;

		}

	}

	/**
	 * Rebuilds the grid with only the two header labels, and clears the counters, row references
	 * and requiresRefresh.
	 */
	public void reset() {
		if (contentPanel != null) {
			contentPanel.removeAll();
			contentPanel.add(stateTitle);
			contentPanel.add(statusTitle);
			contentPanel.revalidate();
		}
		totalErrors = 0;
		lastTest = null;
		lastStatus = null;
		lastStateKey = null;
		lastStatusKey = null;
		requiresRefresh = false;
	}

	/**
	 * Marks the current row as interrupted, adding labels where none exist. It then clears the run
	 * state and sets requiresRefresh; the labels stay on screen until the next reset.
	 */
	public void interruptTest() {

		if (lastTest == null) {
			lastTest = new JLabel(messageSource.getMessage("EmailTest_Interrupted"));
			contentPanel.add(lastTest);
		}

		if (lastStatus == null){
			lastStatus = new JLabel();
			contentPanel.add(lastStatus);
		}
		lastStatus.setText(messageSource.getMessage("EmailTest_Interrupted"));
		lastStatus.setIcon(new ImageIcon(getClass().getResource("/images/icons/error2.png")));

		totalErrors = 0;
		lastTest = null;
		lastStatus = null;
		lastStateKey = null;
		lastStatusKey = null;
		requiresRefresh = true;
	}

	/**
	 * A null label gets a new one appended to the grid. ERR-prefixed statuses use the status
	 * itself as the message key and raise totalErrors. OK and START map to fixed keys, and any
	 * other status leaves the label unchanged.
	 */
	public void modifyLableForStatus(JLabel label, String status) {
		if (label == null) {
			label = new JLabel();
			contentPanel.add(label);
		}

		if (status.startsWith("ERR")) {
			label.setText(messageSource.getMessage(status));
			label.setIcon(new ImageIcon(getClass().getResource("/images/icons/cross.png")));
			totalErrors++;
		} else if (status.equals("OK")) {
			label.setText(messageSource.getMessage("EmailTest_Passed"));
			label.setIcon(new ImageIcon(getClass().getResource("/images/icons/checkIcon.png")));
		} else if (status.equals("START")) {
			label.setText(messageSource.getMessage("EmailTest_Testing"));
			label.setIcon(new ImageIcon(getClass().getResource("/images/icons/loading.gif")));
		}
	}

	/**
	 * Appends a bold ERROR summary row with the given text, then clears the run state and sets
	 * requiresRefresh. It is called at the end of a failed run and directly by the dialog when the
	 * command cannot be sent.
	 */
	public void testFailed(String status) {
		lastTest = new JLabel(messageSource
				.getMessage("ERROR"));

		Font oldFont = lastTest.getFont();
		Font newFont = new Font(oldFont.getName(), Font.BOLD, oldFont.getSize());
		lastTest.setFont(newFont);

		ImageIcon crossImage = new ImageIcon(getClass().getResource("/images/icons/cross.png"));

		lastStatus = new JLabel(status);
		lastStatus.setFont(newFont);
		lastStatus.setIcon(crossImage);

		contentPanel.add(lastTest, "gapy 5!");
		contentPanel.add(lastStatus, "gapy 5!");

		totalErrors = 0;
		lastTest = null;
		lastStatus = null;
		lastStateKey = null;
		lastStatusKey = null;
		requiresRefresh = true;
	}

	public void testPassed() {
		lastTest = new JLabel(messageSource
				.getMessage("EMAIL_TEST_DONE"));

		Font oldFont = lastTest.getFont();
		Font newFont = new Font(oldFont.getName(), Font.BOLD, oldFont.getSize());
		lastTest.setFont(newFont);

		ImageIcon checkImage = new ImageIcon(getClass().getResource("/images/icons/checkIcon.png"));

		// The current step row, if any, is also switched to passed before the summary row is
		// appended.
		if (lastStatus != null) {
			lastStatus.setText(messageSource
					.getMessage("EmailTest_Passed"));
			lastStatus.setIcon(checkImage);
		}

		lastStatus = new JLabel(messageSource
				.getMessage("EmailTest_Passed"));
		lastStatus.setFont(newFont);
		lastStatus.setIcon(checkImage);

		contentPanel.add(lastTest, "gapy 5!");
		contentPanel.add(lastStatus, "gapy 5!");

		totalErrors = 0;
		lastTest = null;
		lastStatus = null;
		lastStateKey = null;
		lastStatusKey = null;
		requiresRefresh = true;
	}

	/**
	 * Wraps the fragment in a root element so sibling state and status elements parse as one
	 * document, then reads the direct children by case-insensitive name; the last match of each
	 * wins. For example, <state>SMTP_CONNECTING</state><status>OK</status> sets STATE_STR to
	 * SMTP_CONNECTING and STATUS_STR to OK. Both properties are set only when both elements are
	 * found. Otherwise, or on a parse error, the problem is logged and testOutput is left
	 * unchanged.
	 */
	public static void parseXml(String fragment, Properties testOutput) {
		fragment = "<fragment>" + fragment + "</fragment>";
		String state = null;
		String status = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder;
			builder = factory.newDocumentBuilder();
			Document d = builder.parse(new InputSource(new StringReader(
					fragment)));
			NodeList children = d.getDocumentElement().getChildNodes();

			for (int i = 0; i < children.getLength(); i++) {
				if (children.item(i).getNodeName().equalsIgnoreCase("state")) {
					state = children.item(i).getTextContent();
				} else if (children.item(i).getNodeName().equalsIgnoreCase(
						"status")) {
					status = children.item(i).getTextContent();
				}
			}
			if (state != null && status != null) {
				testOutput.setProperty(STATE_STR, state);
				testOutput.setProperty(STATUS_STR, status);
			} else {
				logger.error("Problem in parsing: " + fragment);
			}
		} catch (SAXException e) {
			logger.error("Problem in parsing: " + fragment, e);
		} catch (ParserConfigurationException e) {
			logger.error("Problem in parsing: " + fragment, e);
		} catch (IOException e) {
			logger.error("Problem in parsing: " + fragment, e);
		}
	}

	/**
	 * Set after a finish, failure or interruption. The next valid event checks it and clears it
	 * through reset.
	 */
	private boolean requiresRefresh = false;
}
