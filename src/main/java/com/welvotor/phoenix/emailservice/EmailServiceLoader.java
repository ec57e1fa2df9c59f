/*
 * Reads and writes the email configuration of an EmailService through a table of fourteen property
 * descriptors, each pairing a model property with a fixed path under /db/System/emailConfig and a
 * data type: ten strings, two enums and two booleans. Fetch and save run the same two steps in the
 * same order: first the scalar properties go through the inherited loadModelObject or
 * saveModelObject, then the address collection goes through a nested EmailLoader. That nested
 * loader gets its communication manager and loses its listeners only through this class's
 * overrides, so setCommunicationManager must run before any fetch or save.
 */
package com.welvotor.phoenix.emailservice;

import com.welvotor.phoenix.common.loaders.EmailLoader;
import com.welvotor.phoenix.common.model.Interval;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.EnumDataAccessType;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;

import java.text.MessageFormat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EmailServiceLoader extends AbstractModelLoader<EmailService> {

	private static final Log LOG = LogFactory.getLog(EmailServiceLoader.class);

	/**
	 * The paths contain no placeholders, so the null argument array passed in fetchModel and
	 * saveModel leaves each path as written. Ports are kept as strings, while requestInterval and
	 * serverReqLogon map to the Interval and SmtpLogonRequired enums.
	 */
	private final DataAccessProperties[] accessProperties = {
			new DataAccessProperties("replyAddress", new MessageFormat("/db/System/emailConfig/replyAddress"), DataAccessType.STRING),
			new DataAccessProperties("outSMTP", new MessageFormat("/db/System/emailConfig/outSMTP"), DataAccessType.STRING),
			new DataAccessProperties("portSMTP", new MessageFormat("/db/System/emailConfig/portSMTP"), DataAccessType.STRING),
			new DataAccessProperties("usernameSMTP", new MessageFormat("/db/System/emailConfig/usernameSMTP"), DataAccessType.STRING),
			new DataAccessProperties("passwordSMTP", new MessageFormat("/db/System/emailConfig/passwordSMTP"), DataAccessType.STRING),
			new DataAccessProperties("serverPOP", new MessageFormat("/db/System/emailConfig/serverPOP"), DataAccessType.STRING),
			new DataAccessProperties("portPOP", new MessageFormat("/db/System/emailConfig/portPOP"), DataAccessType.STRING),
			new DataAccessProperties("usernamePOP", new MessageFormat("/db/System/emailConfig/usernamePOP"), DataAccessType.STRING),
			new DataAccessProperties("passwordPOP", new MessageFormat("/db/System/emailConfig/passwordPOP"), DataAccessType.STRING),
			new DataAccessProperties("dedicatedEmailAddress", new MessageFormat("/db/System/emailConfig/dedicatedEmailAddress"), DataAccessType.STRING),
			new DataAccessProperties("requestInterval", new MessageFormat("/db/System/emailConfig/requestInterval"), new EnumDataAccessType(Interval.class)),
			new DataAccessProperties("serverReqLogon", new MessageFormat("/db/System/emailConfig/serverReqLogon"),new EnumDataAccessType(SmtpLogonRequired.class)),
			new DataAccessProperties("deleteSaveEnabled", new MessageFormat("/db/System/emailConfig/deleteSaveEnabled"), DataAccessType.BOOLEAN),
			new DataAccessProperties("deleteUnrecognized", new MessageFormat("/db/System/emailConfig/deleteUnrecognized"), DataAccessType.BOOLEAN)						
	};
	
	/**
	 * Handles the email address list of the same EmailService, and receives all its configuration
	 * from the overrides below.
	 */
	private EmailLoader addressLoader = new EmailLoader();

	@Override
	public void setCommunicationManager(CommunicationManager communicationManager) {
		super.setCommunicationManager(communicationManager);
		// Forwarding here is the only way the nested loader receives a communication manager,
		// which the address step of fetch and save needs.
		addressLoader.setCommunicationManager(communicationManager);
	}
	
	@Override
	protected void removeChildPropertyChangeListeners() {
		// Only the nested address loader's listeners are cleared here, as the child of this
		// loader.
		addressLoader.removeAllPropertyChangeListeners();
	}

	@Override
	protected void fetchModel(EmailService modelObject) throws TSDataAccessException {

		if (LOG.isDebugEnabled()) {
			LOG.debug("fetchModel(EmailService) - start"); //$NON-NLS-1$
		}

		// A missing model is treated as a programming error and raised as IllegalStateException
		// rather than as a data access failure.
		if (null == modelObject) {
			throw new IllegalStateException("EmailService not set!!");
		}

		// Scalar settings load first, and the address list is fetched only if this succeeds,
		// because a TSDataAccessException leaves the method before that step.
		loadModelObject(accessProperties, modelObject, (Object[]) null);

		addressLoader.fetchModel(modelObject.getEmailAddresses());

		if (LOG.isDebugEnabled()) {
			LOG.debug("fetchModel(" + modelObject + ") - end"); //$NON-NLS-1$
		}
	}

	@Override
	protected void saveModel(EmailService modelObject) throws TSDataAccessException {
	
		if (LOG.isDebugEnabled()) {
			LOG.debug("saveModel(EmailService) - start"); //$NON-NLS-1$
		}

		// modelObject must be non-null here, since it is dereferenced for its address list right
		// after the scalar save.
		saveModelObject(accessProperties, modelObject, (Object[]) null);

		// Addresses are saved after the scalar settings, in the same order that fetchModel reads
		// them.
		addressLoader.saveModel(modelObject.getEmailAddresses());
		
		if (LOG.isDebugEnabled()) {
			LOG.debug("saveModel(" + modelObject + ") - end"); //$NON-NLS-1$
		}
	}
}
