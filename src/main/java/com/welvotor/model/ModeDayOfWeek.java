/*
 * Models one weekday's schedule: whether the day runs one mode continuously, which mode that is,
 * and its switch times. The context constructor binds each value to a path under
 * "/db/mode/dayOfWeek". The no-arg constructor keeps a null context with static values, so only
 * instances built with a context can answer getId, getCodes or getDayOfWeekString. Display text is
 * resolved from the day's code through the rich-client message source, and applyDefaults resets
 * the flag, the mode and every switch time.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableBoolean;
import com.welvotor.model.type.LoadableTargetable;
import com.welvotor.model.type.StaticValue;
import com.welvotor.model.type.ValueHolder;
import com.welvotor.model.util.ModelHelper;

import java.util.List;

import org.springframework.context.MessageSourceResolvable;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;

public class ModeDayOfWeek implements MessageSourceResolvable, Defaultable {

	private final Context context;
	private final ValueHolder<Boolean> continuousRun;
	private final ValueHolder<ModeInfo> continuousRunMode;
	private final List<ModeDayOfWeekSwitchTime> switchTimes;

	public ModeDayOfWeek() {
		this.context = null;
		continuousRun = new StaticValue<Boolean>(false);
		continuousRunMode = new StaticValue<ModeInfo>();
		// This list is created from the path alone with no context, unlike the one in the context
		// constructor below.
		switchTimes = ModelHelper
				.createList(
						"/db/mode/dayOfWeek/switchTimes",
						ModeDayOfWeekSwitchTime.class);
	}

	public ModeDayOfWeek(Context context) {
		this.context = context;

		continuousRun = new LoadableBoolean(context,
				"/db/mode/dayOfWeek/continuousRun");
		// The selectable modes for a continuous run are the mode-info list reached through
		// context.getDb().getMode().getInfo().
		continuousRunMode = new LoadableTargetable<ModeInfo>(context,
				"/db/mode/dayOfWeek/continuousRunMode") {

			@Override
			protected List<ModeInfo> getPossibleValuesList(Context context) {
				return context.getDb().getMode().getInfo();
			}
		};
		switchTimes = ModelHelper.createList(context,
				"/db/mode/dayOfWeek/switchTimes", ModeDayOfWeekSwitchTime.class);
	}

	/**
	 * @return 1-7; 1 = monday
	 */
	public int getId() {
		// The day number is the index the context holds for "/db/mode/dayOfWeek"; getCodes maps 1
		// to Monday through 7 to Sunday.
		return context.getContext("/db/mode/dayOfWeek");
	}

	public Boolean getContinuousRun() {
		return continuousRun.getValue();
	}

	public void setContinuousRun(Boolean continuousRun) {
		this.continuousRun.setValue(continuousRun);
	}

	/**
	 * This is the inverted view of continuousRun; a null stored value throws NullPointerException
	 * when it is unboxed.
	 */
	public Boolean getNotContinuousRun() {
		return !continuousRun.getValue();
	}

	/**
	 * The argument is negated before it is stored, so setNotContinuousRun(true) stores false; a
	 * null argument throws NullPointerException on unboxing.
	 */
	public void setNotContinuousRun(Boolean continuousRun) {
		this.continuousRun.setValue(!continuousRun);
	}

	public ModeInfo getContinuousRunMode() {
		return continuousRunMode.getValue();
	}

	public void setContinuousRunMode(ModeInfo continuousRunMode) {
		this.continuousRunMode.setValue(continuousRunMode);
	}

	public List<ModeDayOfWeekSwitchTime> getSwitchTimes() {
		return switchTimes;
	}

	/**
	 * When application services are loaded, this object's code (for example "DayOfWeek_MONDAY" for
	 * id 1) is resolved through the message source. Otherwise the bare code itself is returned.
	 */
	public String getDayOfWeekString() {
		if (ApplicationServicesLocator.isLoaded()) {
			MessageSourceAccessor messageSource = (MessageSourceAccessor) ApplicationServicesLocator
					.services().getService(MessageSourceAccessor.class);
			return messageSource.getMessage(this);
		} else {
			return getCodes()[0];
		}
	}

	public Object[] getArguments() {
		return null;
	}

	/**
	 * Any id outside 1 to 7, such as 0 or 8, yields the single code "Unknown".
	 */
	public String[] getCodes() {
		switch (getId()) {
		case 1:
			return new String[]{"DayOfWeek_MONDAY"};
		case 2:
			return new String[]{"DayOfWeek_TUESDAY"};
		case 3:
			return new String[]{"DayOfWeek_WEDNESDAY"};
		case 4:
			return new String[]{"DayOfWeek_THURSDAY"};
		case 5:
			return new String[]{"DayOfWeek_FRIDAY"};
		case 6:
			return new String[]{"DayOfWeek_SATURDAY"};
		case 7:
			return new String[]{"DayOfWeek_SUNDAY"};
		default:
			return new String[]{"Unknown"};
		}
	}

	public String getDefaultMessage() {
		return null;
	}

	/**
	 * Only values are reset. The switch-time list keeps its entries, and each entry resets its own
	 * active flag, mode and time.
	 */
	public void applyDefaults() {
		continuousRun.defaultValue();
		continuousRunMode.defaultValue();
		for (ModeDayOfWeekSwitchTime st : switchTimes) {
			st.applyDefaults();
		}
	}

}
