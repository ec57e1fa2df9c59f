/*
 * Exposes the mode section of the data store under "/db/mode" as bean properties. Each scalar is a
 * value holder bound to its own path, and the day-of-week and mode-info entries are lists built by
 * ModelHelper. Reads go through getValue and most writes go through setValue on the holders. The
 * current mode is the exception: it is changed by executing a command entry. This object listens
 * on the data manager for that command path and reloads the current mode when a change is
 * published there.
 */
package com.welvotor.model;

import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.CommandEntry;
import com.welvotor.model.type.LoadableBoolean;
import com.welvotor.model.type.LoadableDateList;
import com.welvotor.model.type.LoadableMode;
import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.ValueHolder;
import com.welvotor.model.type.ValueHolderRuntimeError;
import com.welvotor.model.util.ModelHelper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Date;
import java.util.List;

public class Mode extends WeakChangeSupport implements PropertyChangeListener {

	private final Context context;
	private final ValueHolder<ModeInfo> currentMode;
	private final List<ModeDayOfWeek> dayOfWeek;
	private final List<ModeInfo> info;
	private final ValueHolder<ModeInfo> mode3Cascade;
	private final ValueHolder<String> mode3Country;
	private final ValueHolder<List<Date>> mode3Dates;
	private final ValueHolder<Boolean> useAutoModeSwitching;

	public Mode(Context context) {
		this.context = context;

		// Only this holder and useAutoModeSwitching are given this object and a property name, so
		// only they are tied to this object's change support; the other holders are created
		// without either.
		currentMode = new LoadableMode(context, "/db/mode/currentMode", this,
				"currentMode");
		dayOfWeek = ModelHelper.createList(context, "/db/mode/dayOfWeek",
				ModeDayOfWeek.class);
		info = ModelHelper.createList(context, "/db/mode/info", ModeInfo.class);
		mode3Cascade = new LoadableMode(context, "/db/mode/mode3Cascade");
		mode3Country = new LoadableString(context, "/db/mode/mode3Country");
		// Each date in the list is read and written in a fixed layout: the literal MONTH, a
		// two-digit month, _DAY, a two-digit day, _YEAR and a two-digit year.
		mode3Dates = new LoadableDateList(context, "/db/mode/mode3Dates",
				"'MONTH'MM'_DAY'dd'_YEAR'yy");
		useAutoModeSwitching = new LoadableBoolean(context,
				"/db/mode/useAutoModeSwitching", this,
				"useAutoModeSwitching");

		// The listener goes on the command path, not on currentMode's own path, so any change
		// published for setCurrentModeCommand triggers propertyChange.
		context.getDataManager().addPropertyChangeListener(
				"/db/mode/setCurrentModeCommand", this);
	}

	/**
	 * The event contents are ignored; every notification on the command path makes currentMode
	 * re-read its value from the data manager.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		currentMode.reloadValue();
	}

	public ModeInfo getCurrentMode() {
		return currentMode.getValue();
	}

	/**
	 * The holder is not written directly; the mode's target key (for example "MODENAME2" for id 2)
	 * is sent as a command. A TSDataAccessException is wrapped in an unchecked
	 * ValueHolderRuntimeError, and a null argument throws NullPointerException before any command
	 * is built.
	 */
	public void setCurrentMode(ModeInfo currentMode) {
		CommandEntry entry = new CommandEntry("/db/mode/setCurrentModeCommand");
		entry.setValue(currentMode.getTargetKey());
		try {
			context.getDataManager().execute(entry);
		} catch (TSDataAccessException e) {
			throw new ValueHolderRuntimeError("Could not set current mode", e);
		}
	}

	public List<ModeDayOfWeek> getDayOfWeek() {
		return dayOfWeek;
	}

	/**
	 * getDayOfWeek returns the field itself, so callers change the days by editing that list's
	 * elements.
	 */
	public void setDayOfWeek(List<ModeDayOfWeek> dayOfWeek) {
		// no implementation because List is final
	}

	public List<ModeInfo> getInfo() {
		return info;
	}

	public ModeInfo getMode3Cascade() {
		return mode3Cascade.getValue();
	}

	public void setMode3Cascade(ModeInfo mode3Cascade) {
		this.mode3Cascade.setValue(mode3Cascade);
	}

	public String getMode3Country() {
		return mode3Country.getValue();
	}

	public void setMode3Country(String mode3Country) {
		this.mode3Country.setValue(mode3Country);
	}

	public List<Date> getMode3Dates() {
		return mode3Dates.getValue();
	}

	public void setMode3Dates(List<Date> mode3Dates) {
		this.mode3Dates.setValue(mode3Dates);
	}

	public Boolean getUseAutoModeSwitching() {
		return useAutoModeSwitching.getValue();
	}

	public void setUseAutoModeSwitching(Boolean useAutoModeSwitching) {
		this.useAutoModeSwitching.setValue(useAutoModeSwitching);
	}

}
