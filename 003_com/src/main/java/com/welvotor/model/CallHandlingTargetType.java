/*
 * Defines the call-handling actions and, for each one, whether it ends call handling and whether
 * it needs a target. A type without a target acts as its own Targetable, so a CallHandlingTarget
 * can hold the type itself. getTargetKey(Targetable) builds the key for a type and target pair,
 * and getValidTargetsClasses lists the model classes that a targeted type accepts. Message
 * resolution uses the enum name as its only code.
 */
package com.welvotor.model;

import org.springframework.context.MessageSourceResolvable;

public enum CallHandlingTargetType implements Targetable, MessageSourceResolvable {
	AA(true, true),
	HUP(true, false), // Hang up the line
	NOTHING(true, false),
	
	ALTVM(false, false),
	BUSY(true, false),
	NAMEDIR(false, false),
	ANN(true, true), // Voice Mail Announcement Only Mode
	CW(false, false),
	VOIPLOC(false, true),
	VM(true, true), // Voice Mail
	LEXT(false, true),
	REXT(false, true),
	QUEUE_EXT(true, true, LocalExt.class), // Queue to extension
	RG(false, true),
	QUEUE_RG(true, true, RingGroup.class); // Queue to ring group

	private final boolean isTerminating;
	private final boolean hasTarget;
	/**
	 * Classes for which the type counts as its own target; only QUEUE_EXT and QUEUE_RG pass any,
	 * so isTargetSelf is false for every other constant.
	 */
	private final Class<?>[] targetSelfClasses;
	
	private CallHandlingTargetType(boolean isTerminating, boolean hasTarget, Class<?>... targetSelfClasses) {
		this.isTerminating = isTerminating;
		this.hasTarget = hasTarget;
		this.targetSelfClasses = targetSelfClasses;
	}
	
	public boolean isTerminating() { return isTerminating; }
	public boolean isTerminatingActionWithoutTarget() { return isTerminating && !hasTarget; }
	public boolean isTerminatingWithTarget() { return isTerminating && hasTarget; }
	public boolean hasTarget() { return hasTarget; }
	public boolean isTargetSelf(Class<?> modelClass) { 
		for (Class<?> targetSelf : targetSelfClasses) {
			// This is an exact class match through equals, so a subclass of LocalExt or RingGroup
			// does not count.
			if (targetSelf.equals(modelClass)) return true;
		}
		return false;
	}
	public Class[] getValidTargetsClasses() {
		switch(this) {
		case AA:
			return new Class[] { AutoAttendant.class };
		case ANN:
			return new Class[] { LocalVM.class, RemoteVM.class, GeneralVM.class };
		case VOIPLOC:
			return new Class[] { VoIPDialNumber.class };
		case VM:
			return new Class[] { LocalVM.class, RemoteVM.class, GeneralVM.class };
		case LEXT:
			return new Class[] { LocalExt.class };
		case REXT:
			return new Class[] { RemoteExt.class };
		case QUEUE_EXT:
			return new Class[] { LocalExt.class };
		case RG:
			return new Class[] { RingGroup.class };
		case QUEUE_RG:
			return new Class[] { RingGroup.class };
		// HUP, NOTHING, ALTVM, BUSY, NAMEDIR and CW land here and accept no target class; each
		// call returns a new array.
		default:
			return new Class[0];
		}
	}
	public String getTargetKey(Targetable target) {
		if (!hasTarget()) {
			return getTargetKey();
		}

		// A type without a target has already ignored the argument and returned its enum name; a
		// targeted type with a null target yields an empty key.
		if (target == null) {
			return "";
		}
		// A queue key is derived from the target's own key: a key "LEXT_7" becomes "QUEUE-EXT_7"
		// here, with every occurrence of LEXT replaced, and "RG_2" becomes "QUEUE-RG_2" below.
		if (this == QUEUE_EXT) {
			String lextKey = target.getTargetKey();
			return lextKey.replace("LEXT", "QUEUE-EXT");
		} else if (this == QUEUE_RG) {
			return "QUEUE-" + target.getTargetKey();
		} else {
			return target.getTargetKey();
		}
	}
	@Override
	public String getTargetKey() {
		if (!hasTarget()) {
			return this.toString();
		} else { 
			throw new UnsupportedOperationException("Can only target CallCascadeActions that have no target");
		}
	}
	@Override
	public boolean isTargetActive() { return true; }
	@Override
	public String[] getCodes() {
		return new String[] { this.toString() };
	}
	@Override
	public Object[] getArguments() {
		return null;
	}
	@Override
	public String getDefaultMessage() {
		return null;
	}
}
