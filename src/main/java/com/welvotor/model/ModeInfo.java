/*
 * Describes one defined mode: its active flag and its display name, bound under "/db/mode/info"
 * and indexed by the context's value for that path. A stored name equal to the target key
 * "MODENAME<id>" means the mode has no custom name. getName translates such a key through the
 * message source, and setName stores the key back when the given text equals its translation. The
 * codes and arguments for message resolution choose a label with or without the name, and mode 3
 * has its own labels.
 */
package com.welvotor.model;

import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.DataEntry;
import com.welvotor.model.type.LoadableBoolean;
import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.StaticValue;
import com.welvotor.model.type.ValueHolder;

import org.springframework.binding.value.PropertyChangePublisher;
import org.springframework.context.MessageSourceResolvable;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;

public class ModeInfo extends WeakChangeSupport implements PropertyChangePublisher, Targetable, MessageSourceResolvable {

	private final Context context;
	private final ValueHolder<Boolean> active;
	private final ValueHolder<String> name;

	public ModeInfo() {
		this.context = null;
		active = new StaticValue<Boolean>(false);
		name = new StaticValue<String>();
	}

	public ModeInfo(Context context) {
		this.context = context;

		active = new LoadableBoolean(context, "/db/mode/info/active", this,
				"active");
		name = new LoadableString(context, "/db/mode/info/name", this, "name");
	}

	public int getId() {
		return context.getContext("/db/mode/info");
	}

	public Boolean getActive() {
		return active.getValue();
	}

	public void setActive(Boolean active) {
		this.active.setValue(active);
	}
	
	/**
	 * Unlike getActive, this reads the active flag directly from the box on every call instead of
	 * using the holder. A null context, a failed read or any value other than "1" all give false.
	 */
	@SuppressWarnings("deprecation")
	public Boolean getCurrentActive(){ 
		if(context == null) return false;
		String path = context.applyContext("/db/mode/info/active");
		DataEntry entry = new DataEntry(path, "0");
		entry.setDirectToBox(true);
		try {
			context.getDataManager().get(entry);
		} catch (TSDataAccessException e) {
			// ignored; the entry keeps its default of "0"
		}
		return "1".equals(entry.getValue());
	}
	
	/**
	 * For example, mode 2 storing "MODENAME2" returns the message for that key, while mode 2
	 * storing "Night" returns "Night" unchanged. Without application services, the raw stored
	 * value is returned, even if it is the key.
	 */
	public String getName() {
		String name = this.name.getValue();

		if (ApplicationServicesLocator.isLoaded()) {
			MessageSourceAccessor messageSource = (MessageSourceAccessor) ApplicationServicesLocator
					.services().getService(MessageSourceAccessor.class);

			String targetName = getTargetKey();

			if (name != null && name.equals(targetName)) {
				return messageSource.getMessage(name);
			} else {
				return name;
			}
		} else {
			return name;
		}
	}

	/**
	 * This is the inverse of getName: text equal to the translated default name is stored as the
	 * key, so getName keeps resolving it through the message source.
	 */
	public void setName(String name) {
		if (ApplicationServicesLocator.isLoaded()) {
			MessageSourceAccessor messageSource = (MessageSourceAccessor) ApplicationServicesLocator
					.services().getService(MessageSourceAccessor.class);

			String targetName = getTargetKey();

			if (name != null && name.equals(messageSource.getMessage(targetName))) {
				this.name.setValue(targetName);
			} else {
				this.name.setValue(name);
			}
		} else {
			this.name.setValue(name);
		}
	}

	public String getTargetKey() {
		return "MODENAME" + getId();
	}

	/**
	 * getActive is unboxed here, so a null stored flag throws NullPointerException.
	 */
	public boolean isTargetActive() {
		return getActive();
	}

	/**
	 * Returns true only for a non-empty stored name that differs from the target key.
	 */
	private boolean hasName() {
		String rawName = name.getValue();
		return rawName != null && rawName.length() > 0
				&& !rawName.equals(getTargetKey());
	}

	public Object[] getArguments() {
		// The id and the resolved name become the arguments of the label message that getCodes
		// selects.
		return new Object[]{getId(), getName()};
	}

	/**
	 * For example, mode 3 with no custom name gives "MODE3_LABEL_NO_NAME", and mode 1 named "Day"
	 * gives "MODE_LABEL_WITH_NAME".
	 */
	public String[] getCodes() {
		if (hasName()) {
			if (getId() == 3) {
				return new String[]{"MODE3_LABEL_WITH_NAME"};
			} else {
				return new String[]{"MODE_LABEL_WITH_NAME"};
			}
		} else {
			if (getId() == 3) {
				return new String[]{"MODE3_LABEL_NO_NAME"};
			} else {
				return new String[]{"MODE_LABEL_NO_NAME"};
			}
		}
	}

	public String getDefaultMessage() {
		return null;
	}

}
