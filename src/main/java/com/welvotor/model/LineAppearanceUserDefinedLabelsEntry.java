/*
 * Holds one user-defined line appearance label, reading and writing its text through a
 * context-bound string. It offers that text to Spring message resolution and keys the entry by its
 * context index.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.ValueHolder;

import org.springframework.context.MessageSourceResolvable;

public class LineAppearanceUserDefinedLabelsEntry implements Targetable,
		MessageSourceResolvable {
	
	private final ValueHolder<String> value;
	private final Context context;

	public LineAppearanceUserDefinedLabelsEntry(Context context) {
		this.context = context;
		this.value = new LoadableString(context, "/db/lineAppearanceUserDefinedLabels/entry/value");
	}

	public String getValue() {
		return value.getValue();
	}

	public void setValue(String value) {
		this.value.setValue(value);
	}

	/**
	 * Without a context this returns -1, so getTargetKey then yields "USER_DEFINED_LABEL_INDEX-1".
	 */
	public int getId() {
		if (context == null) {
			return -1;
		} else {
			return context.getContext("/db/lineAppearanceUserDefinedLabels/entry");
		}
	}

	@Override
	public String getTargetKey() {
		// For example, an entry at index 3 gives "USER_DEFINED_LABEL_INDEX3".
		return "USER_DEFINED_LABEL_INDEX" + getId();
	}

	@Override
	public boolean isTargetActive() {
		return true;
	}

	@Override
	public Object[] getArguments() {
		return null;
	}

	/**
	 * With no codes, Spring has nothing to look up and falls back to the default message, which is
	 * the label text.
	 */
	@Override
	public String[] getCodes() {
		return null;
	}

	@Override
	public String getDefaultMessage() {
		return getValue();
	}

}
