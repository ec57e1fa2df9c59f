package com.welvotor.phoenix.common.ui;

import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.DataBunch;
import com.welvotor.phoenix.data.impl.DataEntry;

import java.text.MessageFormat;
import java.text.ParseException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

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
@SuppressWarnings("unchecked")
public class EmailAddressCheckBoxRenderer extends CheckBoxListCellRender {

	private static final Log LOG = LogFactory.getLog(EmailAddressCheckBoxRenderer.class);

	private static final MessageFormat EMAIL_DB_TEMPLATE = new MessageFormat("/db/System/emailAddress[{0}]/email"); //$NON-NLS-1$
	private static final MessageFormat LABEL_DB_TEMPLATE = new MessageFormat("/db/System/emailAddress[{0}]/label"); //$NON-NLS-1$
	private static final MessageFormat EMAIL_REF_TEMPLATE = new MessageFormat("EMAIL_{0}"); //$NON-NLS-1$
	private static final MessageFormat DISPLAY_VALUE = new MessageFormat("{0} ({1})"); //$NON-NLS-1$

	private CommunicationManager communicationManager;

	/**
	 * Default constructor which does not set {@linkplain CommunicationManager}.
	 * property.
	 */
	public EmailAddressCheckBoxRenderer() {
		super();
	}

	/**
	 * Constructs new <code>EmailAddressCheckBoxRenderer</code> with
	 * {@linkplain CommunicationManager} specified.
	 * 
	 * @param communicationManager
	 *            the communication manager
	 */
	public EmailAddressCheckBoxRenderer(CommunicationManager communicationManager) {
		super();
		this.communicationManager = communicationManager;
	}

	@Override
	protected String getDisplayValue(Object value) {
		if (null == value) {
			return null;
		}
		return retrieveEmailAddress(value.toString());
	}

	/**
	 * Resolves a reference such as "EMAIL_3" to the email and label stored at index 3, returning
	 * "email (label)" when a label is set, the bare email otherwise, and null on any failure.
	 */
	private String retrieveEmailAddress(final String key) {
		try {
			DataBunch dataBunch = new DataBunch();
			// Throws ParseException when the key does not start with "EMAIL_", which lands in the
			// catch below and yields null.
			Object[] values = EMAIL_REF_TEMPLATE.parse(key);
			DataEntry addressEntry = dataBunch.createEntry(EMAIL_DB_TEMPLATE.format(values));
			DataEntry labelEntry = dataBunch.createEntry(LABEL_DB_TEMPLATE.format(values));
			// Fails with a NullPointerException if no communication manager was set, since the
			// default constructor leaves it null.
			if (null == communicationManager.getDataManager()) {
				return null;
			}
			// Both entries are fetched in one data manager call; their values are only valid after
			// get returns.
			dataBunch.add(addressEntry);
			dataBunch.add(labelEntry);
			communicationManager.getDataManager().get(dataBunch);
			String emailAddress = addressEntry.getValue();
			String label = labelEntry.getValue();
			// An empty label counts as no label, so the email is shown without brackets.
			if (null == label || label.length() == 0) {
				return emailAddress;
			}
			return DISPLAY_VALUE.format(new Object[] { emailAddress, label });
		} catch (ParseException exception) {
			LOG.error("retrieveEmailAddress(String)", exception); //$NON-NLS-1$
		} catch (TSDataAccessException exception) {
			LOG.error("retrieveEmailAddress(String)", exception); //$NON-NLS-1$
		}
		return null;
	}

	/**
	 * Sets CommunicationManager.
	 * 
	 * @param communicationManager
	 */
	public void setCommunicationManager(CommunicationManager communicationManager) {
		this.communicationManager = communicationManager;
	}

}
