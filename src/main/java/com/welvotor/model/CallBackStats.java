/*
 * Holds three text statistics for callback messages, each as a holder bound to a fixed key under
 * /db/memoryStats/box/callBackStats; getters and setters pass straight through to those holders.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.ValueHolder;

public class CallBackStats
{
	private final ValueHolder<String> messageSize;
	private final ValueHolder<String> messageTime;
	private final ValueHolder<String> messageType;

	public CallBackStats(final Context context)
	{
		// The keys use the /db/memoryStats/box path, so the given context has to resolve that box
		// key; Box binds it before building MemoryStats.
		messageSize = new LoadableString(context, "/db/memoryStats/box/callBackStats/messageSize");
		messageTime = new LoadableString(context, "/db/memoryStats/box/callBackStats/messageTime"); 
		messageType = new LoadableString(context, "/db/memoryStats/box/callBackStats/messageType");
	}

	public String getMessageSize()
	{
		return messageSize.getValue();
	}

	public void setMessageSize(String messageSize)
	{
		this.messageSize.setValue(messageSize);
	}

	public String getMessageTime()
	{
		return messageTime.getValue();
	}

	public void setMessageTime(String messageTime)
	{
		this.messageTime.setValue(messageTime);
	}

	public String getMessageType()
	{
		return messageType.getValue();
	}

	public void setMessageType(String messageType)
	{
		this.messageType.setValue(messageType);
	}

}
