/*
 * Exposes per-voicemail statistics: display name, greeting time, memory usage, new and total
 * message counts, and total message time. Each is bound through the Context to a fixed path under
 * /db/memoryStats/box/voicemailStats. The holders receive only the context and path, with no
 * owning object or property name. The stored voicemail ID is resolved to a Voicemail by choosing
 * among every voicemail in the database.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableInteger;
import com.welvotor.model.type.LoadableLong;
import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.LoadableTargetable;
import com.welvotor.model.type.ValueHolder;

import java.util.List;

/**
 * A VoicemailStats is an object used to wrap information about a VoicemailStats.
 *
 */
public class VoicemailStats {

	private final ValueHolder<String> displayName;
	private final ValueHolder<Long> greetingTime;
	private final ValueHolder<Long> messageMemoryUsageTotal;
	/**
	 * Counts are Integer while sizes and times are Long, matching their separate loader types.
	 */
	private final ValueHolder<Integer> messageNumNew;
	private final ValueHolder<Integer> messageNumTotal;
	private final ValueHolder<Long> messageTimeTotal;
	/**
	 * Holds the resolved Voicemail, not the raw ID read from the voicemailID path.
	 */
	private final ValueHolder<Voicemail> voicemail;

	/**
	 * All paths are fixed, so the Context decides which entry's statistics are read.
	 */
	public VoicemailStats(Context context) {
		displayName = new LoadableString(context,"/db/memoryStats/box/voicemailStats/displayName");
		greetingTime = new LoadableLong(context,"/db/memoryStats/box/voicemailStats/greetingTime");
		messageMemoryUsageTotal = new LoadableLong(context,"/db/memoryStats/box/voicemailStats/messageMemoryUsageTotal");
		messageNumNew = new LoadableInteger(context,"/db/memoryStats/box/voicemailStats/messageNumNew");
		messageNumTotal = new LoadableInteger(context,"/db/memoryStats/box/voicemailStats/messageNumTotal");
		messageTimeTotal = new LoadableLong(context,"/db/memoryStats/box/voicemailStats/messageTimeTotal");
		// Candidates are all voicemails from the database, looked up through the Context passed at
		// resolution time.
		voicemail = new LoadableTargetable<Voicemail>(context,"/db/memoryStats/box/voicemailStats/voicemailID") {
			
			@Override
			protected List<Voicemail> getPossibleValuesList(Context context) {
				ConfigurationDb db = context.getDb();		
				return db.getAllVMs();
			}
		};
	}
	public String getDisplayName() {
		return displayName.getValue();
	}

	public void setDisplayName(String displayName) {
		this.displayName.setValue(displayName);
	}

	public Long getGreetingTime() {
		return greetingTime.getValue();
	}

	public void setGreetingTime(Long greetingTime) {
		this.greetingTime.setValue(greetingTime);
	}

	public Long getMessageMemoryUsageTotal() {
		return messageMemoryUsageTotal.getValue();
	}

	public void setMessageMemoryUsageTotal(Long messageMemoryUsageTotal) {
		this.messageMemoryUsageTotal.setValue(messageMemoryUsageTotal);
	}

	public Integer getMessageNumNew() {
		return messageNumNew.getValue();
	}

	public void setMessageNumNew(Integer messageNumNew) {
		this.messageNumNew.setValue(messageNumNew);
	}

	public Integer getMessageNumTotal() {
		return messageNumTotal.getValue();
	}

	public void setMessageNumTotal(Integer messageNumTotal) {
		this.messageNumTotal.setValue(messageNumTotal);
	}

	public Long getMessageTimeTotal() {
		return messageTimeTotal.getValue();
	}

	public void setMessageTimeTotal(Long messageTimeTotal) {
		this.messageTimeTotal.setValue(messageTimeTotal);
	}

	public Voicemail getVoicemail() {
		return voicemail.getValue();
	}

	/**
	 * Takes a Voicemail object rather than a numeric ID and hands it to the same holder that
	 * getVoicemail reads.
	 */
	public void setVoicemailID(Voicemail voicemail) {
		this.voicemail.setValue(voicemail);
	}
}
