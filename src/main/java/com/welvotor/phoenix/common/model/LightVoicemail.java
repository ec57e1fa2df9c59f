/*
 * Voicemail variant of LightExtension that adds a label, takes its active state from voicemail
 * enablement and builds its display text from the label first.
 */
package com.welvotor.phoenix.common.model;

import java.text.MessageFormat;

public class LightVoicemail extends LightExtension implements ActiveItem {
	public final String getLabel() {
		return label;
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	public LightVoicemail(int extId, int boxId, MessageFormat toString) {
		super(extId, boxId, toString);
	}

	@Override
	public String getDisplayValue() {
		if (null != label && label.length() > 0) {
			return SINGLE_DISPLAY.format(new Object[] { getDisplayName(), label });
		}

		// For GVM show the display name only
		if(toString().startsWith("GVM"))
			return getDisplayName();

		return super.getDisplayValue();
	}

	public boolean isAnnouncementOnly() {
		return getActivationType().isAnnType();
	}

	public boolean isActive() {
		return getActivationType().isVmEnabled();
	}

	private String label;
}
