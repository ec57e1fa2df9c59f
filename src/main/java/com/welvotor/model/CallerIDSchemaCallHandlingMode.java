/*
 * Extends the mode with extensions by a pattern string and a ring type string, both loaded from
 * sub-paths of the mode's path; only a Context constructor exists.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.ValueHolder;

public class CallerIDSchemaCallHandlingMode extends CallHandlingModeWithExts {
	private final ValueHolder<String> pattern;
	private final ValueHolder<String> ringType;
	
	public CallerIDSchemaCallHandlingMode(Context context, String path) {
		super(context, path);
		this.pattern = new LoadableString(context, path + "/pattern");
		this.ringType = new LoadableString(context, path + "/ringType");
	}

	public String getPattern() { return pattern.getValue(); }
	public void setPattern(String pattern) { this.pattern.setValue(pattern); }
	public String getRingType() { return ringType.getValue(); }
	public void setRingType(String ringType) { this.ringType.setValue(ringType); }
	
	@Override
	public void applyDefaults() {
		// Inherited defaults (action, extension list, ring count) are applied before the pattern
		// and ring type.
		super.applyDefaults();
		pattern.defaultValue();
		ringType.defaultValue();
	}
}
