/*
 * Models one voicemail distribution list: its active flag, display name, label, password and
 * subscribing voicemails. These are held either as in-memory values or as holders bound through a
 * Context to fixed paths under /db/voiceMailDistributionList/entry, so the Context decides which
 * entry is read. Subscribers are chosen from every voicemail in the database, and the list
 * resolves as a message through its display name and label.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableBoolean;
import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.LoadableTargetableList;
import com.welvotor.model.type.StaticValue;
import com.welvotor.model.type.ValueHolder;

import java.util.List;

import org.springframework.context.MessageSourceResolvable;

/**
 * A VoicemailDistributionList is an object used to wrap information about a voicemail distribution list.
 *
 */
public class VoicemailDistributionList extends WeakChangeSupport implements MessageSourceResolvable {
	private final Context context;
	private final ValueHolder<Boolean> active;
	private final ValueHolder<String> displayName;
	private final ValueHolder<String> label;
	private final ValueHolder<String> password;
	private final ValueHolder<List<Voicemail>> subscribers;
	

	/**
	 * Context-free instance: active starts false and the other values are empty, and getId then
	 * returns -1.
	 */
	public VoicemailDistributionList() {
		context = null;
		active = new StaticValue<Boolean>(false);
		displayName = new StaticValue<String>();
		label = new StaticValue<String>();
		password = new StaticValue<String>();
		subscribers = new StaticValue<List<Voicemail>>();
	}

	public VoicemailDistributionList(Context context) {
		this.context = context;
		active = new LoadableBoolean(context,"/db/voiceMailDistributionList/entry/active",this,"active");
		displayName = new LoadableString(context,"/db/voiceMailDistributionList/entry/displayName",this,"displayName");
		label = new LoadableString(context,"/db/voiceMailDistributionList/entry/label",this,"label");
		password = new LoadableString(context,"/db/voiceMailDistributionList/entry/password",this,"password");
		// Offers every voicemail in the database as a possible subscriber.
		subscribers = new LoadableTargetableList<Voicemail>(context,"/db/voiceMailDistributionList/entry/subscribers",this,"subscribers") {
			@Override
			protected List<Voicemail> getPossibleValuesList(Context context) {
				ConfigurationDb db = context.getDb();
				return db.getAllVMs();				
			}
		};
	}
	/**
	 * Returns -1 when there is no Context, otherwise whatever the Context holds for the entry
	 * path.
	 */
	public int getId() {
		if (context == null) return -1;
		else return context.getContext("/db/voiceMailDistributionList/entry");
	}
	public Boolean getActive() {
		return active.getValue();
	}

	public void setActive(Boolean active) {
		this.active.setValue(active);
	}

	public String getDisplayName() {
		return displayName.getValue();
	}

	public void setDisplayName(String displayName) {
		this.displayName.setValue(displayName);
	}

	public String getLabel() {
		return label.getValue();
	}

	public void setLabel(String label) {
		this.label.setValue(label);
	}

	public String getPassword() {
		return password.getValue();
	}

	public void setPassword(String password) {
		this.password.setValue(password);
	}

	public List<Voicemail> getSubscribers() {
		return subscribers.getValue();
	}

	public void setSubscribers(List<Voicemail> subscribers) {
		this.subscribers.setValue(subscribers);
	}

	/**
	 * Resets every holder to its default; unlike Voicemail, there are no nested objects to recurse
	 * into.
	 */
	public void applyDefaults() {
		active.defaultValue();
		displayName.defaultValue();
		label.defaultValue();
		password.defaultValue();		
		subscribers.defaultValue();
	}
	
	/**
	 * No codes or arguments are offered, so resolving this list as a message relies on
	 * getDefaultMessage.
	 */
	public String[] getCodes() {
		return null;
	}
	
	public Object[] getArguments() {
		return null;
	}
	
	/**
	 * Uses the same format as a voicemail: the display name, then " - " and the label when the
	 * label is non-empty, e.g. "Sales - Main".
	 */
	public String getDefaultMessage() {
		String name = getDisplayName();
		StringBuilder builder = new StringBuilder(name != null ? name : "");
		String label = getLabel();
		if ((label != null) && (label.length() > 0)) {
			builder.append(" - ").append(label);
		}		
		return builder.toString();
	}

	/**
	 * Targets depend only on the list's own active flag.
	 */
	public boolean isTargetActive() {
		return getActive();
	}
}
