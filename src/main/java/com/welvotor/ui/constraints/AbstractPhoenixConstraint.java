/*
 * Base for the project's property constraints. Alongside the property name it holds a message type
 * key and an argument array, which reporting code reads through getType and getTypeArgs. The
 * constructors chain down to the three-argument form, which derives a default key when none is
 * given.
 */
package com.welvotor.ui.constraints;

import org.springframework.rules.constraint.property.AbstractPropertyConstraint;
import org.springframework.rules.reporting.TypeResolvable;

/**
 * Base property constraint carrying a message type key and its arguments
 * 
 */
public abstract class AbstractPhoenixConstraint extends AbstractPropertyConstraint implements TypeResolvable, TypeArgsResolvable {

	private String type = null;
	
	@Override
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	private Object[] typeArgs = new Object[] {};
	
	@Override
	public Object[] getTypeArgs() {
		return typeArgs;
	}

	public void setTypeArgs(Object... typeArgs) {
		this.typeArgs = typeArgs;
	}
	
	public AbstractPhoenixConstraint(String propertyName) {
		this(propertyName, null);
	}
	
	public AbstractPhoenixConstraint(String propertyName, String type) {
		this(propertyName, type, new Object[0]);
	}
	
	public AbstractPhoenixConstraint(String propertyName, String type, Object... typeArgs) {
		super(propertyName);
		if (type == null) {
			// The default uses the runtime subclass name: a MACAddressConstraint built without a
			// type gets "MACAddressConstraint.label".
			this.type = this.getClass().getSimpleName()+".label";
		} else {
			this.type = type;
		}
		this.typeArgs = typeArgs;
	}

}
