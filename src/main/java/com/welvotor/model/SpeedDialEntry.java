/*
 * Models one speed-dial entry whose six properties live in value holders. Given a Context, each
 * holder is bound to a path under /db/speedDial/entry. Without one, the holders are plain static
 * values and the entry reports id -1. Getters and setters delegate to the holders, and
 * applyDefaults resets all six. The entry also acts as a dial-plan number, a target and a Spring
 * message resolvable whose label is built from its names.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableBoolean;
import com.welvotor.model.type.LoadableHuntGroup;
import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.StaticValue;
import com.welvotor.model.type.ValueHolder;

import org.springframework.context.MessageSourceResolvable;

public class SpeedDialEntry extends WeakChangeSupport implements
		DialPlanNumber, MessageSourceResolvable, Defaultable, Targetable {
	/**
	 * Null only for entries made with the no-argument constructor; getId uses this to tell
	 * detached entries apart.
	 */
	private final Context context;
	private final ValueHolder<Boolean> active;
	private final ValueHolder<String> displayName;
	private final ValueHolder<String> firstName;
	private final ValueHolder<HuntGroup> huntGroup;
	private final ValueHolder<String> lastName;
	private final ValueHolder<String> number;

	public SpeedDialEntry() {
		context = null;
		active = new StaticValue<Boolean>(false);
		displayName = new StaticValue<String>();
		firstName = new StaticValue<String>();
		huntGroup = new StaticValue<HuntGroup>();
		lastName = new StaticValue<String>();
		number = new StaticValue<String>();
	}
	
	public SpeedDialEntry(final Context context) {
		this.context = context;
		// Each holder gets its database path, this entry and the name of the property it backs.
		active = new LoadableBoolean(context, "/db/speedDial/entry/active", this, "active");
		displayName = new LoadableString(context, "/db/speedDial/entry/displayName", this, "displayName");
		firstName = new LoadableString(context, "/db/speedDial/entry/firstName", this, "firstName");
		huntGroup = new LoadableHuntGroup(context, "/db/speedDial/entry/huntGroup", this, "huntGroup");
		lastName = new LoadableString(context, "/db/speedDial/entry/lastName", this, "lastName");
		number = new LoadableString(context, "/db/speedDial/entry/number", this, "number");
	}
	
	/**
	 * Detached entries return -1; otherwise the id is whatever the context reports for the entry
	 * path.
	 */
	public int getId() {
		if (context == null) {
			return -1;
		}
		return context.getContext("/db/speedDial/entry");
	}
	
	/**
	 * Unboxes the holder's Boolean; a detached entry starts at false.
	 */
	public boolean isActive() {
		return active.getValue();
	}
	public void setActive(final boolean active) {
		this.active.setValue(active);
	}
	
	@Override
	public String getDisplayName() {
		return displayName.getValue();
	}
	public void setDisplayName(final String displayName) {
		this.displayName.setValue(displayName);
	}
	
	@Override
	public DialPlanNumberType getDisplayNameType() {
		return DialPlanNumberType.SPEED_DIAL;
	}
	
	public String getFirstName() {
		return firstName.getValue();
	}
	public void setFirstName(final String firstName) {
		this.firstName.setValue(firstName);
	}
	
	public HuntGroup getHuntGroup() {
		return huntGroup.getValue();
	}
	public void setHuntGroup(final HuntGroup huntGroup) {
		this.huntGroup.setValue(huntGroup);
	}
	
	public String getLastName() {
		return lastName.getValue();
	}
	public void setLastName(final String lastName) {
		this.lastName.setValue(lastName);
	}
	
	public String getNumber() {
		return number.getValue();
	}
	public void setNumber(final String number) {
		this.number.setValue(number);
	}
	
	@Override
	public boolean isTargetActive() {
		return isActive();
	}

	/**
	 * Appends the id to the prefix: id 3 gives SPEED_DIAL_INDEX3, and a detached entry gives
	 * SPEED_DIAL_INDEX-1.
	 */
	@Override
	public String getTargetKey() {
		return "SPEED_DIAL_INDEX" + getId();
	}
	
	public Object[] getArguments() {
		return null;
	}
	
	/**
	 * With no codes, Spring message resolution falls back to getDefaultMessage.
	 */
	public String[] getCodes() {
		return null;
	}
	
	/**
	 * Builds "display - first last" and skips empty names: Front Desk with Ann and an empty last
	 * name gives "Front Desk - Ann", while a null display name with Ann Lee gives " - Ann Lee".
	 */
	public String getDefaultMessage() {
		// An unset (null) display name starts the label empty.
		final String displayName = getDisplayName();
		final StringBuilder builder = new StringBuilder(displayName == null ? "" : displayName);
				
		final String firstName = getFirstName();
		final String lastName = getLastName();
		final boolean hasFirstName = firstName != null && firstName.length() > 0;
		final boolean hasLastName = lastName != null && lastName.length() > 0;
		
		// The dash separator appears only when at least one name follows it.
		if (hasFirstName || hasLastName) {
			builder.append(" -");
		}
		
		if (hasFirstName) {
			builder.append(" ").append(firstName);
		}
		if (hasLastName) {
			builder.append(" ").append(lastName);
		}

		return builder.toString();
	}

	@Override
	public void applyDefaults() {
		active.defaultValue();
		displayName.defaultValue();
		firstName.defaultValue();
		huntGroup.defaultValue();
		lastName.defaultValue();
		number.defaultValue();
	}
}
