/*
 * Base for property constraints that carry a message key and message arguments next to the test
 * inherited from Spring's property constraint. The three constructors chain down to the last one,
 * which supplies a default key when none is given.
 */
package com.welvotor.phoenix.constraints;

import org.springframework.rules.constraint.property.AbstractPropertyConstraint;
import org.springframework.rules.reporting.TypeResolvable;

public abstract class AbstractPhoenixConstraint extends AbstractPropertyConstraint implements TypeResolvable, TypeArgsResolvable {

	private String type = null;
	private Object[] typeArgs = new Object[0];

	public AbstractPhoenixConstraint(String propertyName) {
		this(propertyName, null);
	}

	public AbstractPhoenixConstraint(String propertyName, String type) {
		this(propertyName, type, new Object[0]);
	}

	public AbstractPhoenixConstraint(String propertyName, String type, Object... typeArgs) {
		super(propertyName);
		// A null key becomes the runtime subclass's simple name plus ".label", so a
		// MACAddressConstraint gets the key "MACAddressConstraint.label".
		if (type == null)
			this.type = getClass().getSimpleName() + ".label";
		else
			this.type = type;
		this.typeArgs = typeArgs;
	}

	@Override
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public Object[] getTypeArgs() {
		return typeArgs;
	}

	public void setTypeArgs(Object... typeArgs) {
		this.typeArgs = typeArgs;
	}

}
