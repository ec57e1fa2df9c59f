package com.welvotor.phoenix.common.model;

import org.springframework.binding.value.support.AbstractPropertyChangePublisher;

public class CallActionHandler extends AbstractPropertyChangePublisher {
	/**
	 * Starts as NOTHING; the action and the target string are set separately and are not checked
	 * against each other.
	 */
	private CallAction callAction = CallAction.NOTHING;
	private String callTarget = "NOTHING";
	
	/**
	 * @return the callAction
	 */
	public CallAction getCallAction() {
		return callAction;
	}

	/**
	 * @param callAction the callAction to set
	 */
	public void setCallAction(CallAction callAction) {
		this.callAction = callAction;
	}

	/**
	 * @return the callTarget
	 */
	public String getCallTarget() {
		return callTarget;
	}

	/**
	 * @param callTarget the callTarget to set
	 */
	public void setCallTarget(String callTarget) {
		this.callTarget = callTarget;
	}
}
