/*
 * Groups the discovered-phone entries with three command strings, each bound to its own path under
 * /db/discoveredPhones through one shared context. The entry list is built once in the
 * constructor, and getEntry returns that same instance, so a caller that changes the list changes
 * what this object holds. Each command getter and setter passes straight through to its value
 * holder, so reads and writes go wherever that holder loads and stores its path.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.ValueHolder;
import com.welvotor.model.util.ModelHelper;

import java.util.List;

public class DiscoveredPhones {
	private final List<DiscoveredPhonesEntry> entry;
	private final ValueHolder<String> removeAllEntriesCommand;
	private final ValueHolder<String> removeEntryByMACCommand;
	private final ValueHolder<String> triggerRTXDiscoveryCommand;

	public DiscoveredPhones(Context context) {
		// The list is created here only; later changes to the stored entries are not re-read
		// unless the list itself is changed.
		this.entry = ModelHelper.createList(context,
				"/db/discoveredPhones/entry", DiscoveredPhonesEntry.class);
		this.removeAllEntriesCommand = new LoadableString(context,
				"/db/discoveredPhones/removeAllEntriesCommand");
		this.removeEntryByMACCommand = new LoadableString(context,
				"/db/discoveredPhones/removeEntryByMACCommand");
		this.triggerRTXDiscoveryCommand = new LoadableString(context,
				"/db/discoveredPhones/triggerRTXDiscoveryCommand");
	}

	public List<DiscoveredPhonesEntry> getEntry() {
		return entry;
	}

	public String getRemoveAllEntriesCommand() {
		return removeAllEntriesCommand.getValue();
	}

	public void setRemoveAllEntriesCommand(String removeAllEntriesCommand) {
		this.removeAllEntriesCommand.setValue(removeAllEntriesCommand);
	}

	public String getRemoveEntryByMACCommand() {
		return removeEntryByMACCommand.getValue();
	}

	public void setRemoveEntryByMACCommand(String removeEntryByMACCommand) {
		this.removeEntryByMACCommand.setValue(removeEntryByMACCommand);
	}

	public String getTriggerRTXDiscoveryCommand() {
		return triggerRTXDiscoveryCommand.getValue();
	}

	public void setTriggerRTXDiscoveryCommand(
			String triggerRTXDiscoveryCommand) {
		this.triggerRTXDiscoveryCommand.setValue(triggerRTXDiscoveryCommand);
	}
}
