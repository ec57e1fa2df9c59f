/*
 * Shows the progress of an email account test as a two-column grid of step and status rows, fed by
 * XML events from an asynchronous command sequence. sequenceEvent parses each event's state and
 * status with parseXml and ignores states outside the two sorted lists. For the rest it adds a row
 * for a new state, updates the current row's status, stores an SMTP encryption setting, or ends
 * the run with a pass or failure summary. The fields lastTest, lastStatus, lastStateKey,
 * lastStatusKey and totalErrors carry the current row and the error count from one event to the
 * next. testPassed, testFailed and interruptTest clear them and set requiresRefresh, so the next
 * recognised event restarts the test on the parent dialog and resets the grid first.
 */
package com.welvotor.ui.commands.emailTest;

import com.welvotor.data.CommunicationManager;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.AsyncCommandEntry;
import com.welvotor.data.impl.AsyncSequenceObserver;
import com.welvotor.data.impl.DataEntry;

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
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.application.ApplicationServicesLocator;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class TestEmailAccountStatusPanel extends JPanel implements AsyncSequenceObserver 
{

	/**
	 * Looked up once, when the class loads, and used for every label text; step state keys such as
	 * SMTP_CONNECTING are used directly as message keys.
	 */
	private static MessageSourceAccessor messageSource = (MessageSourceAccessor)ApplicationServicesLocator.services().getService(MessageSourceAccessor.class);

	/**
	 * States that get a visible row, plus EMAIL_TEST_DONE, which closes the run.
	 */
	private static String validEmailTestStates[] = { "POP_INITIALIZING", "POP_CONNECTING", "POP_AUTHENTICATING", "SMTP_INITIALIZING",
							 					 "SMTP_CONNECTING", "SMTP_CHECKING_SERVER_TYPE", "SMTP_STARTING_TLS_SESSION", "SMTP_UNDEFINED",
							 					 "SMTP_AUTHENTICATING", "SMTP_SEND_EMAIL", "EMAIL_TEST_DONE"};
	
	/**
	 * States that report the SMTP server's encryption type; they add no row and only store a
	 * setting.
	 */
	private static String invisibleEmailTests[] = { "SMTP_TYPE_TLS", "SMTP_TYPE_SSL", "SMTP_TYPE_NO_SSL/TLS"};

	//Sorted so that binarySearch can be used on them
	static
	{
		// binarySearch on an unsorted array gives undefined results, so sorting here keeps the
		// membership check in sequenceEvent correct whatever order the literals are written in.
		Arrays.sort(validEmailTestStates);
		Arrays.sort(invisibleEmailTests);
	}
	
	private static final String COMMUNICATION_MANAGER_NAME = "communicationManager";

	/**
	 * Filled lazily by getCommunicationManager.
	 */
	private CommunicationManager communicationManager;
	
	private static final String STATUS_STR = "STATUS_STR";
	private static final String STATE_STR = "STATE_STR";
	
	private JLabel lastTest;
	private JLabel lastStatus;
	private JLabel stateTitle;
	private JLabel statusTitle;
	private JPanel contentPanel;
	/**
	 * Keys of the most recently added row, compared with each incoming event to choose between
	 * updating that row and adding a new one.
	 */
	private String lastStateKey;
	private String lastStatusKey;
	/**
	 * Number of ERR statuses applied since the last reset; modifyLableForStatus increments it.
	 */
	private int totalErrors;
	private TestEmailAccountDialog parentWnd;
	
	TestEmailAccountStatusPanel(TestEmailAccountDialog parentWnd)
	{
		this.parentWnd = parentWnd;
		totalErrors = 0;
		lastStateKey = null;
		lastStatusKey = null;
		
		MigLayout mainLayout = new MigLayout("wrap 1, fill","[:630:,grow]","[:250:, grow]");
		JPanel mainPanel = new JPanel(mainLayout);
		mainPanel.setOpaque(false);
		
		// Because of wrap 2, each pair of added labels forms one row: the step name on the left
		// and its status on the right.
		MigLayout contentLayout = new MigLayout("wrap 2, fill","[:315:][:315:]","[][][][][][][][][][][]");
		contentPanel = new JPanel(contentLayout);
		contentPanel.setOpaque(false);
				
		stateTitle = new JLabel(messageSource.getMessage("EmailTest_Test"));
		stateTitle.setFont(new Font("Tahoma",Font.BOLD,12));
		// The two titles form the header row, which reset re-adds after clearing the grid.
		contentPanel.add(stateTitle,"top, left");
		statusTitle = new JLabel(messageSource.getMessage("EmailTest_Status"));
		statusTitle.setFont(new Font("Tahoma",Font.BOLD,12));
		contentPanel.add(statusTitle);
		
		mainPanel.add(contentPanel,"top, left");
		
		JScrollPane scrollPane = new JScrollPane(mainPanel);
		scrollPane.setOpaque(false);
		scrollPane.getViewport().setOpaque(false);
		add(scrollPane);	
	
		this.setOpaque(false);
	}
	
	public void isValidState(String state)
	{
		
	}
	
	@Override
	public void sequenceEvent(AsyncCommandEntry entry, String seqID,
			String seqEventData) 
	{
		// On any parse error parseXml leaves the Properties empty, so the null check below drops
		// malformed events.
		Properties statusMap = new Properties();
		parseXml(seqEventData, statusMap);
		String currState = statusMap.getProperty(STATE_STR);
		String currStatus = statusMap.getProperty(STATUS_STR);
		
		if (currState == null || currStatus == null)
			return;
		
		if (Arrays.binarySearch(validEmailTestStates, currState) >= 0 || Arrays.binarySearch(invisibleEmailTests, currState) >= 0)
		{
			// The restart runs before the event is handled, so the first event after a finished or
			// interrupted run starts on a fresh grid.
			if (requiresRefresh)
			{
				parentWnd.restartTest();
				reset();
			}
			if (Arrays.binarySearch(invisibleEmailTests, currState) >= 0)
			{
				//Set the emailEncryption that we need
				String smtpEncryption = "NO_ENCRYPTION";
				if (currState.equals("SMTP_TYPE_SSL"))
					smtpEncryption = "SSL_ENCRYPTION";
				else if (currState.equals("SMTP_TYPE_TLS"))
					smtpEncryption = "TLS_SSL_ENCRYPTION";
				
				DataEntry setEntry = new DataEntry( "/db/System/emailConfig/smtpEncryption", smtpEncryption);
				try
				{
					getCommunicationManager().getDataManager().set(setEntry);
				}
				catch (TSDataAccessException e) 
				{
					// A failed write adds a failure summary row and also tells the dialog that the
					// test failed.
					testFailed("EmailTest_Failure_SMTP_Encryption_Set");
					parentWnd.testFailed();
				}
			}
			else if (currState.equals("EMAIL_TEST_DONE") && !currStatus.equals("START"))
			{
				// totalErrors counts ERR statuses from earlier events; with two of them the
				// failure message is formatted with "2".
				if (totalErrors > 0)
				{
					//Error left on last state
					modifyLableForStatus(lastStatus,currStatus);
					String displayStatus = new MessageFormat(messageSource.getMessage("EmailTest_Failure")).format(new Object[]{totalErrors + ""});
					lastStatus = null;
					testFailed(displayStatus);
					parentWnd.testFailed();
				}
				else
				{
					//Test pass
					testPassed();
					parentWnd.testPassed();
				}
			}
			else
			{				
				// A repeated state with a new status updates the existing row in place, while the
				// same state and status again changes nothing, so a repeated ERR is not counted
				// twice.
				if (currState.equals(lastStateKey))
				{
					//Current state exists, update status
					if (!currStatus.equals(lastStatusKey))
					{
						modifyLableForStatus(lastStatus,currStatus);
						lastStatusKey = currStatus;
					}
				}
				else
				{
					//New state arrived, update it
					lastTest = new JLabel(messageSource.getMessage(currState));
					contentPanel.add(lastTest);
					lastStatus = new JLabel();
					modifyLableForStatus(lastStatus,currStatus);
					contentPanel.add(lastStatus);
					// Without revalidate the layout would not pick up the labels added at runtime.
					contentPanel.revalidate();					
					//update last
					lastStateKey = currState;
					lastStatusKey = currStatus;
				}
			}
		}
	}

	public void reset()
	{
		if (contentPanel != null)
		{
			// Removes every row and then restores the titles, so the header stays first.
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

	public void interruptTest()
	{
		// When no row is current, for example before the first event or after a summary, an
		// interrupted row is added; otherwise the current row's status is marked as interrupted.
		if (lastTest == null)
		{
			lastTest = new JLabel(messageSource.getMessage("EmailTest_Interrupted"));
			contentPanel.add(lastTest);
		}
		if (lastStatus == null)
		{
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
		// The next recognised event will restart the test on the dialog and clear this grid.
		requiresRefresh = true;
	}
	
	/**
	 * A null label makes a new label in the grid that is not kept in any field. ERR statuses are
	 * message keys and each one increments totalErrors. Any status other than ERR..., OK or START
	 * leaves the label unchanged.
	 */
	public void modifyLableForStatus(JLabel label, String status)
	{
		if (label == null)
		{
			label = new JLabel();
			contentPanel.add(label);
		}
		
		if (status.startsWith("ERR"))
		{
			label.setText(messageSource.getMessage(status));
			label.setIcon(new ImageIcon(getClass().getResource("/images/icons/cross.png")));
			totalErrors++;
		}
		else if (status.equals("OK"))
		{
			label.setText(messageSource.getMessage("EmailTest_Passed"));
			label.setIcon(new ImageIcon(getClass().getResource("/images/icons/checkIcon.png")));
		}
		else if (status.equals("START"))
		{
			label.setText(messageSource.getMessage("EmailTest_Testing"));
			label.setIcon(new ImageIcon(getClass().getResource("/images/icons/loading.gif")));
		}
	}
	
	public void testFailed(String status)
	{
		// Adds a bold summary row with a fixed 5-pixel vertical gap, then clears the row tracking
		// so that later events start over after a refresh.
		lastTest = new JLabel(messageSource.getMessage("ERROR"));
		Font oldFont = lastTest.getFont();
		Font newFont = new Font(oldFont.getName(),Font.BOLD,oldFont.getSize());
		lastTest.setFont(newFont);
		ImageIcon crossImage = new ImageIcon(getClass().getResource("/images/icons/cross.png"));
		lastStatus = new JLabel(status);
		lastStatus.setFont(newFont);
		lastStatus.setIcon(crossImage);
		contentPanel.add(lastTest,"gapy 5!");
		contentPanel.add(lastStatus,"gapy 5!");
		totalErrors = 0;
		lastTest = null;
		lastStatus = null;
		lastStateKey = null;
		lastStatusKey = null;
		requiresRefresh = true;
	}
	
	public void testPassed()
	{
		lastTest = new JLabel(messageSource.getMessage("EMAIL_TEST_DONE"));
		Font oldFont = lastTest.getFont();
		Font newFont = new Font(oldFont.getName(),Font.BOLD,oldFont.getSize());
		lastTest.setFont(newFont);
		ImageIcon checkImage = new ImageIcon(getClass().getResource("/images/icons/checkIcon.png"));
		// Marks the step that was still in progress as passed before the summary row is added.
		if (lastStatus != null)
		{
			lastStatus.setText(messageSource.getMessage("EmailTest_Passed"));
			lastStatus.setIcon(checkImage);
		}
		lastStatus = new JLabel(messageSource.getMessage("EmailTest_Passed"));
		lastStatus.setFont(newFont);
		lastStatus.setIcon(checkImage);
		contentPanel.add(lastTest,"gapy 5!");
		contentPanel.add(lastStatus,"gapy 5!");
		totalErrors = 0;
		lastTest = null;
		lastStatus = null;
		lastStateKey = null;
		lastStatusKey = null;
		requiresRefresh = true;
	}
	
	/**
	 * Set after a pass, a failure or an interruption, read by sequenceEvent, and cleared by reset.
	 */
	private boolean requiresRefresh = false;
	
	/**
	 * Wraps the fragment in a root element so that sibling elements parse as one document. Only
	 * direct children are checked, with names compared case-insensitively, and a later duplicate
	 * overwrites an earlier one. For example,
	 * "<state>SMTP_CONNECTING</state><status>START</status>" yields STATE_STR=SMTP_CONNECTING and
	 * STATUS_STR=START. Nothing is written unless both are found.
	 */
	public static void parseXml(String fragment, Properties testOutput) 
	{
		fragment = "<fragment>" + fragment + "</fragment>";
		
		String state = null;
		String status = null;
		
		try 
		{
			final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			//Reject DOCTYPE declarations and entity expansion
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			factory.setExpandEntityReferences(false);
			final Document d = factory.newDocumentBuilder().parse(new InputSource(new StringReader(fragment)));
			final NodeList children = d.getDocumentElement().getChildNodes();
 			for (int i=0;i<children.getLength();i++) 
			{
 				if(children.item(i).getNodeName().equalsIgnoreCase("state"))
 				{
 					state = (children.item(i).getTextContent());
 				}
 				else if(children.item(i).getNodeName().equalsIgnoreCase("status"))
 				{
 					status = (children.item(i).getTextContent());
 				}
			}
 			
 			if (state != null && status != null)
 			{
 				testOutput.setProperty(STATE_STR, state);
 				testOutput.setProperty(STATUS_STR, status);
 			}
 			else 
 			{
 				logger.error("Problem in parsing: " + fragment);
 			}
		}
		catch (SAXException e) 
		{
			logger.error("Problem in parsing: " + fragment, e);
		} 
		catch (ParserConfigurationException e) 
		{
			logger.error("Problem in parsing: " + fragment, e);
		}
		catch (IOException e) 
		{
			logger.error("Problem in parsing: " + fragment, e);
		}
	}
	
	private static Log logger = LogFactory.getLog(TestEmailAccountStatusPanel.class);
	
	/**
	 * On the first call it fetches the communicationManager bean from the application context and
	 * caches it, so the warning is logged only once.
	 */
	public CommunicationManager getCommunicationManager()
	{
		if (this.communicationManager == null)
		{
			logger.warn("Communication manager not set attempting to retrieve from app context");
			Application app = Application.instance();
			ApplicationContext ctx = app.getApplicationContext();
			this.communicationManager = (CommunicationManager)ctx.getBean(COMMUNICATION_MANAGER_NAME);
		}
		return this.communicationManager;
	}

}
