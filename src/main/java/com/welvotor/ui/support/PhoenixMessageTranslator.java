/*
 * Turns rule violations into user messages with the Spring Rich Client default translator, and
 * adds handling for constraints that implement TypeArgsResolvable. Every getMessage override
 * delegates to the superclass and returns the message produced there. The package-private visit
 * passes such a constraint's type arguments to add together with its message code, while any other
 * constraint passes null arguments.
 */
package com.welvotor.ui.support;

import com.welvotor.ui.constraints.TypeArgsResolvable;

import java.text.MessageFormat;
import java.util.Locale;

import org.springframework.context.MessageSource;
import org.springframework.core.closure.Constraint;
import org.springframework.rules.reporting.DefaultMessageTranslator;
import org.springframework.rules.reporting.ObjectNameResolver;
import org.springframework.rules.reporting.PropertyResults;
import org.springframework.rules.reporting.ValidationResults;

public class PhoenixMessageTranslator extends DefaultMessageTranslator {

	public PhoenixMessageTranslator(MessageSource messages) {
		super(messages);
	}

	public PhoenixMessageTranslator(MessageSource messages,ObjectNameResolver objectNameResolver) {
		super(messages, objectNameResolver);
	}

	/**
	 * Gives the locale explicitly; the two shorter constructors leave that choice to the
	 * superclass.
	 */
	public PhoenixMessageTranslator(MessageSource messages,ObjectNameResolver objectNameResolver, Locale locale) {
		super(messages, objectNameResolver, locale);
	}
	
	@Override
	/* (non-Javadoc)
	 * @see org.springframework.rules.reporting.DefaultMessageTranslator#getMessage(org.springframework.core.closure.Constraint)
	 */
	public String getMessage(Constraint c) {
	    // Resolved entirely by the superclass, and this value is what the method returns.
	    String message = super.getMessage(c);
	    if (c instanceof TypeArgsResolvable) {
	        MessageFormat.format(message, ((TypeArgsResolvable)c).getTypeArgs());
	    }
	    return message;
	}

	@Override
	/* (non-Javadoc)
	 * @see org.springframework.rules.reporting.DefaultMessageTranslator#getMessage(org.springframework.rules.reporting.PropertyResults)
	 */
	public String getMessage(PropertyResults fieldResults) {
	    // Read before delegating so the violated constraint can be tested for TypeArgsResolvable.
	    Constraint c = fieldResults.getViolatedConstraint();
	    String message = super.getMessage(fieldResults);
	    if (c instanceof TypeArgsResolvable) {
	        MessageFormat.format(message, ((TypeArgsResolvable)c).getTypeArgs());
	    }
	    return message;
	}

	@Override
	/* (non-Javadoc)
	 * @see org.springframework.rules.reporting.DefaultMessageTranslator#getMessage(java.lang.String, org.springframework.core.closure.Constraint)
	 */
	public String getMessage(String propertyName, Constraint c) {
	    String message = super.getMessage(propertyName, c);
	    if (c instanceof TypeArgsResolvable) {
	        MessageFormat.format(message, ((TypeArgsResolvable)c).getTypeArgs());
	    }
	    return message;
	}

	@Override
	/* (non-Javadoc)
	 * @see org.springframework.rules.reporting.DefaultMessageTranslator#getMessage(java.lang.String, org.springframework.rules.reporting.ValidationResults)
	 */
	public String getMessage(String propertyName, ValidationResults results) {
	    // As in the PropertyResults variant, the constraint comes from the results' violated
	    // constraint rather than from a parameter.
	    Constraint c = results.getViolatedConstraint();
	    String message = super.getMessage(propertyName, results);
	    if (c instanceof TypeArgsResolvable) {
	        MessageFormat.format(message, ((TypeArgsResolvable)c).getTypeArgs());
	    }
	    return message;
	}

	@Override
	/* (non-Javadoc)
	 * @see org.springframework.rules.reporting.DefaultMessageTranslator#getMessage(java.lang.String, java.lang.Object, org.springframework.core.closure.Constraint)
	 */
	public String getMessage(String propertyName, Object value, Constraint c) {
	    String message = super.getMessage(propertyName, value, c);
	    if (c instanceof TypeArgsResolvable) {
	        MessageFormat.format(message, ((TypeArgsResolvable)c).getTypeArgs());
	    }
	    return message;
	}
    
	/**
	 * A TypeArgsResolvable constraint contributes its type arguments alongside its message code;
	 * any other constraint contributes null arguments. Both paths pass the constraint's toString
	 * as the last value.
	 */
	void visit(Constraint c) {
        if (c instanceof TypeArgsResolvable)
            add(getMessageCode(c), ((TypeArgsResolvable)c).getTypeArgs(), c.toString());
        else
            add(getMessageCode(c), null, c.toString());
    }
}
