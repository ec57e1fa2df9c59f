/*
 * Lightweight extension entry whose identity is a string formatted once at construction from the
 * box and extension ids. equals and hashCode use only that string, so two instances built from the
 * same pattern and ids are equal whatever their names. Display text joins the display name with
 * the first and last names. Activity comes from the activation type, which must be set before
 * isActive is called.
 */
package com.welvotor.phoenix.common.model;

import com.welvotor.phoenix.lext.ActivationType;
import com.welvotor.phoenix.model.DisplayValueProvider;

import java.text.MessageFormat;
import java.util.Comparator;

public class LightExtension implements DisplayValueProvider, ActiveItem {

	public LightExtension(int extId, int boxId, MessageFormat toString) {
		this.extId = extId;
		this.boxId = boxId;
		// Pattern argument 0 is boxId and argument 1 is extId; both are formatted in the default
		// locale, so 1000 may appear as "1,000".
		this.toString = toString.format(new Object[] { boxId, extId });

	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof LightExtension) {
			// Also matches subclasses such as LightVoicemail, because toString is final and
			// returns the same stored string.
			return toString.equals(obj.toString());
		}
		return false;
	}

	public final ActivationType getActivationType() {
		return activationType;
	}

	public final int getBoxId() {
		return boxId;
	}

	public final String getDisplayName() {
		return displayName;
	}

	public String getDisplayValue() {
		Object[] args = { displayName, firstName, lastName };

		if (null != firstName && firstName.length() > 0) {
			if (null != lastName && lastName.length() > 0) {
				return DISPLAY.format(args);
			}

			return LightExtension.SINGLE_DISPLAY.format(args);
		}

		if (null != lastName && lastName.length() > 0) {
			// With no first name, the last name moves into slot 1 so that SINGLE_DISPLAY prints
			// "display - last".
			args[1] = lastName;
			return LightExtension.SINGLE_DISPLAY.format(args);
		}

		return displayName;
	}

	public final int getExtId() {
		return extId;
	}

	public final String getFirstName() {
		return firstName;
	}

	public final String getLastName() {
		return lastName;
	}

	@Override
	public int hashCode() {
		return toString.hashCode();
	}

	public final void setActivationType(ActivationType activationType) {
		this.activationType = activationType;
	}

	public final void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public final void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public final void setLastName(String lastName) {
		this.lastName = lastName;
	}

	@Override
	public final String toString() {
		return toString;
	}

	public boolean isActive() {
		return activationType.isOwnerEnabled();
	}

	protected static final MessageFormat DISPLAY = new MessageFormat("{0} - {1} {2}");
	protected static final MessageFormat SINGLE_DISPLAY = new MessageFormat("{0} - {1}");

	private ActivationType activationType;
	private final int boxId;
	private String displayName;
	private final int extId;
	private String firstName;
	private String lastName;

	private final String toString;

	public static Comparator<LightExtension> DISPLAY_NAME_ORDER_COMPARATOR = new Comparator<LightExtension>()
	{
		@Override
		public int compare(LightExtension o1, LightExtension o2) {
			// Nulls sort first; non-null entries must have non-null display names, because
			// compareTo is called on them.
			if (o1 == null || o2 == null)
				return o1 == null && o2 == null ? 0 : o1 == null ? -1 : 1;

			return o1.getDisplayName().compareTo(o2.getDisplayName());
		}
	};
}
