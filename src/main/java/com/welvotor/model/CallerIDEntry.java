/*
 * Holds one caller ID entry: the number, how the entry uses routing schemas, and a tag, each
 * behind a value holder.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableEnum;
import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.StaticValue;
import com.welvotor.model.type.ValueHolder;

public class CallerIDEntry {
	private final ValueHolder<String> number;
	private final ValueHolder<CallerIDEntryRoutingSchemaOption> routingSchemaOption;
	private final ValueHolder<String> tag;

	/**
	 * Without a context, number and tag start empty and the routing option holder is created with
	 * no initial value.
	 */
	public CallerIDEntry() {
		this.number = new StaticValue<String>("");
		this.routingSchemaOption = new StaticValue<CallerIDEntryRoutingSchemaOption>();
		this.tag = new StaticValue<String>("");
	}
	
	public CallerIDEntry(Context context) {
		// Each field loads from a fixed path shared by all entries, not from a path built per
		// entry.
		this.number = new LoadableString(context, "/db/callerID/entry/number");
		this.routingSchemaOption = new LoadableEnum<CallerIDEntryRoutingSchemaOption>(context, "/db/callerID/entry/routingSchemaOption", CallerIDEntryRoutingSchemaOption.class);
		this.tag = new LoadableString(context, "/db/callerID/entry/tag");
	}
	
	public String getNumber() { return number.getValue(); }
	public void setNumber(String number) { this.number.setValue(number); }
	/**
	 * The option's getRoutingSchemaIndex gives a zero-based index: USE_ROUTING_SCHEMA_3 has
	 * ordinal 4 and gives 2, while IGNORE_CALLER_ID gives -2.
	 */
	public CallerIDEntryRoutingSchemaOption getRoutingSchemaOption() { return routingSchemaOption.getValue(); }
	public void setRoutingSchemaOption(CallerIDEntryRoutingSchemaOption routingSchemaOption) { this.routingSchemaOption.setValue(routingSchemaOption); }
	public String getTag() { return tag.getValue(); }
	public void setTag(String tag) { this.tag.setValue(tag); }
}
