package com.welvotor.phoenix.model;

/**
 * Memory figures of a box's call-back message, filled by CallBackStatsLoader; the time is in seconds.
 */
public class CallBackStats {

	/**
	 * All three fields are boxed and stay null until set, so a missing figure reads as null rather
	 * than zero.
	 */
	private Integer messageTime;
	private Integer messageSize;
	private String messageType;

	public Integer getMessageTime() {
		return messageTime;
	}

	public void setMessageTime(Integer messageTime) {
		this.messageTime = messageTime;
	}

	public Integer getMessageSize() {
		return messageSize;
	}

	public void setMessageSize(Integer messageSize) {
		this.messageSize = messageSize;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

}
