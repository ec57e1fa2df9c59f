/*
 * Pairs a CallHandlingTargetType with the object it targets, and compares pairs by effective type
 * and target key. For voicemail types the target decides the reported type, so getType may differ
 * from the type given at construction.
 */
package com.welvotor.model;

import java.util.Objects;

import org.springframework.context.MessageSourceResolvable;

public class CallHandlingTarget implements MessageSourceResolvable {
	private final CallHandlingTargetType type;
	private final Targetable target;

	public CallHandlingTarget() {
		this.type = CallHandlingTargetType.NOTHING;
		this.target = null;
	}

	public CallHandlingTarget(CallHandlingTargetType type) {
		this.type = type;
		// Only types without a target are allowed here; the type then serves as its own target, so
		// its key is the enum name.
		if (type.hasTarget()) {
			throw new UnsupportedOperationException("Must had a target specified for " + type);
		}
		this.target = type;
	}
	public CallHandlingTarget(CallHandlingTargetType type, Targetable target) {
		this.type = type;
		this.target = target;
	}
	
	public CallHandlingTargetType getType() {
		// A VM or ANN type with a Voicemail target reports ANN when the mailbox is
		// announcement-only and VM otherwise, so a pair built as VM with an announcement-only
		// target reports ANN.
		if ((type == CallHandlingTargetType.VM || type == CallHandlingTargetType.ANN) && target != null && target instanceof Voicemail) {
			if (((Voicemail)target).isAnnouncementOnly()) {
				return CallHandlingTargetType.ANN;
			} else {
				return CallHandlingTargetType.VM;
			}
		}
		return type;
	}
	public Targetable getTarget() { return target; }

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof CallHandlingTarget) {
			CallHandlingTarget ccat = (CallHandlingTarget)obj;
			if (getType() != ccat.getType()) {
				return false;
			}
			// Null targets match only each other; otherwise two distinct target objects with the
			// same key are equal.
			if (getTarget() == null || ccat.getTarget() == null) {
				return getTarget() == ccat.getTarget();
			}
			return getTarget().getTargetKey().equals(ccat.getTarget().getTargetKey());
		} else {
			// Non-matching classes fall back to identity equality; hashCode is overridden to
			// match this equals.
			return super.equals(obj);
		}
	}

	@Override
	public int hashCode() {
		return Objects.hash(getType(), getTarget() == null ? null : getTarget().getTargetKey());
	}

	@Override
	public String[] getCodes() {
		return null;
	}
	@Override
	public Object[] getArguments() {
		return new Object[] { type, target };
	}
	@Override
	public String getDefaultMessage() {
		return type.hasTarget() ? "{0} {1}" : "{0}";
	}
}
