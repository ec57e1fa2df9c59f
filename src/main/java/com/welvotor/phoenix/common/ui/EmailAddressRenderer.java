/*
 * Renders list entries holding references of the form EMAIL_n as the stored email address, with
 * the record's label added in parentheses when one is set. getTextValue passes the reference
 * string to retrieveEmailAddress, which parses n, builds the email and label paths for record n,
 * and fetches both in one DataBunch through the communication manager's data manager.
 * setCommunicationManager must be called before a non-null value is rendered, because
 * retrieveEmailAddress calls into the manager.
 */
package com.welvotor.phoenix.common.ui;

import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.DataBunch;
import com.welvotor.phoenix.data.impl.DataEntry;

import java.awt.Component;
import java.text.MessageFormat;
import java.text.ParseException;

import javax.swing.JList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.richclient.list.TextValueListRenderer;

/**
 * Understands how to render email address reference values. Email reference
 * values have following format:
 * 
 * <pre>
 * EMAIL_{number}
 * </pre>
 * 
 * Number is absolute value of the email record in database. Renderer extracts
 * value of the email record and decorates it if label exists for particular
 * record.
 * 
 */
public class EmailAddressRenderer extends TextValueListRenderer {

	private static final Log LOG = LogFactory.getLog(EmailAddressRenderer.class);

	private static final MessageFormat EMAIL_DB_TEMPLATE = new MessageFormat("/db/System/emailAddress[{0}]/email"); //$NON-NLS-1$
	private static final MessageFormat LABEL_DB_TEMPLATE = new MessageFormat("/db/System/emailAddress[{0}]/label"); //$NON-NLS-1$
	private static final MessageFormat EMAIL_REF_TEMPLATE = new MessageFormat("EMAIL_{0}"); //$NON-NLS-1$
	private static final MessageFormat DISPLAY_VALUE = new MessageFormat("{0} ({1})"); //$NON-NLS-1$

	private CommunicationManager communicationManager;

	protected String getTextValue(Object value) {
		if (null == value) {
			return null;
		}
		return retrieveEmailAddress(value.toString());
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// Selection and focus are always passed on as false, so an entry is drawn as unselected
		// and unfocused whatever its real state.
		return super.getListCellRendererComponent(list, value, index, false, false);
	}
	
	private String retrieveEmailAddress(final String key) {
		try {
			DataBunch dataBunch = new DataBunch();
			// parse yields the text after EMAIL_ as the single argument, so EMAIL_3 gives {"3"}
			// and the paths /db/System/emailAddress[3]/email and /db/System/emailAddress[3]/label.
			// A key without the EMAIL_ prefix throws ParseException, which is logged below and
			// renders as null.
			Object[] values = EMAIL_REF_TEMPLATE.parse(key);
			DataEntry addressEntry = dataBunch.createEntry(EMAIL_DB_TEMPLATE.format(values));
			DataEntry labelEntry = dataBunch.createEntry(LABEL_DB_TEMPLATE.format(values));
			// With no data manager the entry renders as null and nothing is queried.
			if (null == communicationManager.getDataManager()) {
				return null;
			}
			dataBunch.add(addressEntry);
			dataBunch.add(labelEntry);
			// A single get call serves both paths, and the values are then read back from the same
			// two entry objects.
			communicationManager.getDataManager().get(dataBunch);
			String emailAddress = addressEntry.getValue();
			String label = labelEntry.getValue();
			// A null or empty label gives the bare address; otherwise address A with label Work
			// becomes "A (Work)".
			if (null == label || label.length() == 0) {
				return emailAddress;
			}
			return DISPLAY_VALUE.format(new Object[] { emailAddress, label });
		} catch (ParseException exception) {
			LOG.error("retrieveEmailAddress(String)", exception); //$NON-NLS-1$
		} catch (TSDataAccessException exception) {
			LOG.error("retrieveEmailAddress(String)", exception); //$NON-NLS-1$
		}
		// Reached only after a parse or data-access failure has been logged.
		return null;
	}

	/**
	 * Sets CommunicationManager
	 * 
	 * @param communicationManager
	 */
	public void setCommunicationManager(CommunicationManager communicationManager) {
		this.communicationManager = communicationManager;
	}

}
