/*
 * Bean for one entry of a telephone line's dist list: a fixed id, a number string, an active flag
 * and a CallRouting, all read and written as properties.
 */
package com.welvotor.phoenix.phonelines;

import com.welvotor.phoenix.common.model.CallRouting;
import com.welvotor.phoenix.model.ChangeSupportModel;

public class Dist extends ChangeSupportModel {

	private final int distId;
	private String number;
	private boolean active;
	/**
	 * Starts as a new CallRouting so that nested paths under callHandling have an object to reach.
	 */
	private CallRouting callHandling = new CallRouting();

	public Dist(int distId) {
		this.distId = distId;
	}

	public CallRouting getCallHandling() {
		return callHandling;
	}

	public int getDistId() {
		return distId;
	}

	public String getNumber() {
		return number;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setCallHandling(CallRouting callHandling) {
		this.callHandling = callHandling;
	}

	public void setNumber(String number) {
		this.number = number;
	}

}
