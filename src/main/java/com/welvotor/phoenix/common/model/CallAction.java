package com.welvotor.phoenix.common.model;

/**
 * Actions a call cascade option can take.
 *
 */
public enum CallAction {
	AA(true, true),
	HUP(true, false),
	NOTHING(true, false),
	ALTVM(false, false),
	BUSY(true, false),
	NAMEDIR(false, false),
	ANN(true, true),
	CW(false, false),
	VOIPLOC(false, true),
	VM(true, true),
	LEXT(false, true),
	REXT(false, true),
	QUEUE_EXT(true, false),
	RG(false, true),
	QUEUE_RG(true, true);
	
	/**
	 * A terminating action stops the cascade; a target means the action sends the call to a
	 * specific item.
	 */
	private final boolean isTerminating, hasTarget;
	
	/**
	 * CallAction constructor
	 * 
	 * @param isTerminating setting to <code>false</code> signifies that the action allows for cascading to the next option.
	 * 
	 * @param hasTarget setting to <code>true</code> signifies that the action has a target.
	 */
	private CallAction(boolean isTerminating, boolean hasTarget) {
		this.isTerminating = isTerminating;
		this.hasTarget = hasTarget;
	}
	
	/**
	 * @return <code>true</code> if this action terminates the call cascade flow (does not allow cascade to next option).
	 */
	public boolean isTerminating() {
		return isTerminating;
	}
	
	/**
	 * 
	 * @return <code>true</code> if this is a terminating action without a target. For example NOTHING, HUP, BUSY, etc...
	 */
	public boolean isTerminatingActionWithoutTarget() {
		// Example: NOTHING, HUP and BUSY give true; QUEUE_EXT does too.
		return isTerminating && !hasTarget;
	}
	
	/**
	 * 
	 * @return <code>true</code> if this is a terminating action with a target. For example: VM, AA, ANN, etc...
	 */
	public boolean isTerminatingWithTarget() {
		return isTerminating && hasTarget;
	}
	
	/**
	 * @return <code>true</code> if this action has a target.
	 */
	public boolean hasTarget() {
		return hasTarget;
	}
	
	
}
