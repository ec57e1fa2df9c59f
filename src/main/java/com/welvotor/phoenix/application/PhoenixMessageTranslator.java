/*
 * Extends the default validation message translator so messages resolved for a constraint that
 * implements TypeArgsResolvable are then filled in with that constraint's type arguments through
 * MessageFormat. Each getMessage overload lets the superclass resolve the text first and formats
 * it only when the constraint has type arguments, and visit passes those arguments along with the
 * message code. Constraints without type arguments get the superclass text unchanged.
 */
package com.welvotor.phoenix.application;

import com.welvotor.phoenix.constraints.TypeArgsResolvable;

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

	public PhoenixMessageTranslator(MessageSource messages, ObjectNameResolver objectNameResolver) {
		super(messages, objectNameResolver);
	}

	public PhoenixMessageTranslator(MessageSource messages, ObjectNameResolver objectNameResolver, Locale locale) {
		super(messages, objectNameResolver, locale);
	}
	
	public String getMessage(Constraint constraint) {
        // If the resolved text is "must be between {0} and {1}" and the type args are 1 and 10,
        // the result is "must be between 1 and 10"; MessageFormat also treats single quotes in the
        // text as quoting characters.
        String s=super.getMessage(constraint);
        if(constraint instanceof TypeArgsResolvable){
        	Object[] arrayOfObject = ((TypeArgsResolvable)constraint).getTypeArgs();
        	s = MessageFormat.format(s, arrayOfObject);
        }
        return s;
    }
	
	/**
	 * @return the results of a <code>getMessage</code> call with the results's contained constraint passed as the
	 *         <code>constraint</code> parameter
	 */
	public String getMessage(PropertyResults results) {
		// The violated constraint is read from the results so the type-args check can be made on
		// it after the superclass has built the text.
		Constraint constraint = results.getViolatedConstraint();
		String s=super.getMessage(results);
		if(constraint instanceof TypeArgsResolvable){
        	Object[] arrayOfObject = ((TypeArgsResolvable)constraint).getTypeArgs();
        	s = MessageFormat.format(s, arrayOfObject);
        }
		return s;
    }


	public String getMessage(String objectName, Constraint constraint) {
        String s=super.getMessage(objectName, constraint);
        if(constraint instanceof TypeArgsResolvable){
        	Object[] arrayOfObject = ((TypeArgsResolvable)constraint).getTypeArgs();
        	s = MessageFormat.format(s, arrayOfObject);
        }
        return s;
    }

	public String getMessage(String objectName, ValidationResults results) {
        Constraint constraint = results.getViolatedConstraint();
        // Same pattern with an object name: superclass text first, then formatting with the
        // violated constraint's type args.
        String s=super.getMessage(objectName, results);
		if(constraint instanceof TypeArgsResolvable){
        	Object[] arrayOfObject = ((TypeArgsResolvable)constraint).getTypeArgs();
        	s = MessageFormat.format(s, arrayOfObject);
        }
		return s;
    }
    
	public String getMessage(String objectName, Object rejectedValue, Constraint constraint) {
        // Same pattern for a rejected value; the value itself is only used by the superclass.
        String s = super.getMessage(objectName, rejectedValue, constraint);
		if(constraint instanceof TypeArgsResolvable){
        	Object[] arrayOfObject = ((TypeArgsResolvable)constraint).getTypeArgs();
        	s = MessageFormat.format(s, arrayOfObject);
        }
		return s;
    }

	void visit(Constraint constraint)
	{
		// Constraints with type arguments pass them with their message code; all others pass null
		// arguments, and constraint.toString() is given in both cases.
		if( constraint instanceof TypeArgsResolvable ){
			add( getMessageCode( constraint ), 
					((TypeArgsResolvable)constraint).getTypeArgs(), 
					constraint.toString() );
		}
		else
		{
			add( getMessageCode( constraint ), null, constraint.toString() );
		}
	}
}
