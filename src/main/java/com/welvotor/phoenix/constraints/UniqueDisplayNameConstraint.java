/*
 * Checks that a display-name property is unique within a collection, deciding equality with a
 * DisplayNameType matcher instead of equals(). It plugs into the UniqueValueConstraint test loop
 * by overriding areValuesEqual. When a conflict is found, retrieveMessageArgs builds the message
 * argument from a label chosen by the prefix of the conflicting entry's "path" property, followed
 * by its value.
 */
package com.welvotor.phoenix.constraints;

import com.welvotor.phoenix.dialplan.DisplayNameType;

import org.springframework.binding.PropertyAccessStrategy;
import org.springframework.context.NoSuchMessageException;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;
import org.springframework.rules.constraint.property.PropertyConstraint;

public class UniqueDisplayNameConstraint extends UniqueValueConstraint {

	/**
	 * Resolved once, when the class is first initialized, and shared by every instance.
	 */
	private static MessageSourceAccessor messageSource = (MessageSourceAccessor) ApplicationServicesLocator.services().getService(MessageSourceAccessor.class);

	private final DisplayNameType displayNameType;

	public UniqueDisplayNameConstraint(DisplayNameType displayNameType, String propertyName, String collectionName, PropertyConstraint... additionalConstraint) {
		// propertyName is also passed as idProperty, so the base fallback message argument is the
		// conflicting entry's own value.
		super(propertyName, collectionName, propertyName, additionalConstraint);
		this.displayNameType = displayNameType;
	}

	@Override
	protected Object[] retrieveMessageArgs(PropertyAccessStrategy conflictingAccess) {
		// Any failure here falls back to the base arguments: a missing "path" property, a
		// non-String value, or a null path (which throws from startsWith).
		try {
			StringBuilder builder = new StringBuilder();
			String path = (String) conflictingAccess.getPropertyValue("path");
			String value = (String) conflictingAccess.getPropertyValue(getPropertyName());

			builder.append(getResouceTypeString(path));
			builder.append(" - ").append(value);

			// A single argument, e.g. the ring-group label followed by " - Reception" for a path
			// starting with "/db/ringGroup".
			return new Object[] { builder.toString() };
		} catch (Exception e) {
			return super.retrieveMessageArgs(conflictingAccess);
		}
	}

	@Override
	protected boolean areValuesEqual(Object currentValue, Object otherValue) {

		// Unlike the base class, two null names never count as a conflict, so entries with no name
		// set never clash.
		if (currentValue == null || otherValue == null)
			return false;

		// Non-String values never match.
		if (currentValue instanceof String && otherValue instanceof String)
			return displayNameType.isMatching((String) currentValue, (String) otherValue);

		return false;
	}

	private String getResouceTypeString(String path) {
		String resource = "?";

		try {
			// Prefixes are tested in order and the first match wins; each prefix is also its
			// message key. An unknown prefix or a missing message leaves "?".
			if (path.startsWith("/db/localExt"))
				resource = messageSource.getMessage("/db/localExt");
			else if (path.startsWith("/db/localVM"))
				resource = messageSource.getMessage("/db/localVM");
			else if (path.startsWith("/db/remoteExt"))
				resource = messageSource.getMessage("/db/remoteExt");
			else if (path.startsWith("/db/remoteVM"))
				resource = messageSource.getMessage("/db/remoteVM");
			else if (path.startsWith("/db/generalVM"))
				resource = messageSource.getMessage("/db/generalVM");
			else if (path.startsWith("/db/ringGroup"))
				resource = messageSource.getMessage("/db/ringGroup");
			else if (path.startsWith("/db/voiceMailDistributionList/entry"))
				resource = messageSource.getMessage("/db/voiceMailDistributionList/entry");
			else if (path.startsWith("/db/VoIP/sys/dialNumber"))
				resource = messageSource.getMessage("/db/VoIP/sys/dialNumber");
			else if (path.startsWith("/db/VoIP/sys/unknownVoIPTrunks"))
				resource = messageSource.getMessage("/db/VoIP/sys/unknownVoIPTrunks");
			else if (path.startsWith("/db/VoIP/number"))
				resource = messageSource.getMessage("/db/VoIP/number");
			else if (path.startsWith("/db/speedDial"))
				resource = messageSource.getMessage("/db/speedDial");
		} catch (NoSuchMessageException e) {

		}

		return resource;
	}
}
