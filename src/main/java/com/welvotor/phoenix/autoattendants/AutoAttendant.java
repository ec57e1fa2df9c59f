/*
 * Bean model for one auto attendant slot at a fixed index. It holds six DTMF key actions with
 * their languages, a timeout value and action, a fax action, a name, an active flag and music file
 * data. Actions start as call cascade items looked up by key from the shared CallCascadeManager.
 * It also feeds the form layer: disable rules built once and shared by all instances, a
 * LimitedDigitTextComponentFilter with limit 24 on the name, and display and context strings
 * derived from the index. Only the music file setters fire property changes.
 */
package com.welvotor.phoenix.autoattendants;

import com.welvotor.phoenix.administration.AdminLanguages;
import com.welvotor.phoenix.application.DisabledRule;
import com.welvotor.phoenix.common.callcascade.CallCascadeItem;
import com.welvotor.phoenix.common.callcascade.CallCascadeManager;
import com.welvotor.phoenix.common.model.DelayedLoadable;
import com.welvotor.phoenix.common.ui.filters.ComponentFilter;
import com.welvotor.phoenix.common.ui.filters.ComponentFilterProvider;
import com.welvotor.phoenix.common.ui.filters.LimitedDigitTextComponentFilter;
import com.welvotor.phoenix.model.ChangeSupportModel;
import com.welvotor.phoenix.model.DisableRulesProvider;
import com.welvotor.phoenix.model.DisplayValueProvider;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class AutoAttendant extends ChangeSupportModel implements DisableRulesProvider, DelayedLoadable, DisplayValueProvider, ComponentFilterProvider {

	
	/**
	 * Filled on the first getDisableRules call and then shared by every instance.
	 */
	private static DisabledRule[] disabledRules = null;
	private static final MessageFormat DISPLAY_VALUE = new MessageFormat("{0} - {1}");
	/**
	 * Shared formatter; getMusicFileTimeSeconds sets its zone to UTC before each use.
	 */
	private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("mm:ss 'min'");
	
	
	private boolean active;
	private AdminLanguages adminLanguages = new AdminLanguages();
	private static final MessageFormat TO_STRING = new MessageFormat("AA_POS{0}");
	/**
	 * Six entries by default. The constructor fills each slot, and the rule loops take their count
	 * from this length.
	 */
	private CallCascadeItem[] dtmfAction = new CallCascadeItem[6];
	private String[] dtmfLanguage = new String[6];
	private CallCascadeItem fax = CallCascadeManager.getInstance().findItemForKey("NOTHING");
	private boolean fullyLoaded;
	/**
	 * Final, so it can only be set through a constructor; the no-argument constructor gives -1.
	 */
	private final int index;
	private Date musicFileDate;
	private int musicFileTime;
	private String name;
	
	private TimeoutValue timeout;
	private CallCascadeItem timeoutAction = CallCascadeManager.getInstance().findItemForKey("HUP");
	
	public AutoAttendant()
	{
		// With index -1, toString gives "AA_POS-1" and the display value is "-1" while the name is
		// empty.
		this(-1);
	}
	public AutoAttendant(int index) {
		this.index = index;
		for (int ix = 0; ix < dtmfAction.length; ix++) {
			// Each slot gets the "NOTHING" item and an empty language, so no slot is null after
			// construction.
			dtmfAction[ix] = CallCascadeManager.getInstance().findItemForKey("NOTHING");
			dtmfLanguage[ix] = "";
		}
	}
	/**
	 * @return Returns the adminLanguages.
	 */
	public AdminLanguages getAdminLanguages() {
		return adminLanguages;
	}

	public Map<String, ComponentFilter> getComponentFilters() {
		// Builds a new map on each call, so callers may change it freely.
		Map<String, ComponentFilter> filters = new HashMap<String, ComponentFilter>();
		filters.put("name", new LimitedDigitTextComponentFilter(24));
		return filters;
	}

	public String getContext() {
		return toString();
	}

	public DisabledRule[] getDisableRules() {
		// The rules depend only on the array length, which the first instance to call decides;
		// later calls reuse the cached array.
		if (null == disabledRules) {
			List<DisabledRule> allRules = new ArrayList<DisabledRule>();

			// turn on/off the language and action for each dtmf
			MessageFormat dtmfActionFmt = new MessageFormat("dtmfAction[{0}]");
			MessageFormat dtmfLanguageFmt = new MessageFormat("dtmfLanguage[{0}]");
			// One argument array is reused; with Integer 3 it gives "dtmfAction[3]" and
			// "dtmfLanguage[3]".
			Object[] args = new Object[] {""};
			CallCascadeItem NOTHING = CallCascadeManager.getInstance().findItemForKey("NOTHING");
			for (int ix = 0; ix < dtmfAction.length; ix++) {
				args[0] = ix;
				// A key's language field is disabled while that key's action equals the NOTHING
				// item.
				allRules.add(new DisabledRule(dtmfLanguageFmt.format(args), dtmfActionFmt.format(args), NOTHING));
			}
			
			// turn off the timeout action, fax and name if the active checkbox isn't checked
			allRules.add(new DisabledRule("timeoutAction", "active", Boolean.FALSE));
			// These fields depend on the active flag and are disabled while active is false.
			allRules.add(new DisabledRule("fax", "active", Boolean.FALSE));
			allRules.add(new DisabledRule("name", "active", Boolean.FALSE));
			
			// turn off the timeout and all the dtmf actions and languages
			allRules.add(new DisabledRule("timeout", "active", Boolean.FALSE));
			for (int ix = 0; ix < dtmfAction.length; ix++) {
				args[0] = ix;
				// Each language thus has two rules, one on its action and one on active.
				allRules.add(new DisabledRule(dtmfActionFmt.format(args), "active", Boolean.FALSE));
				allRules.add(new DisabledRule(dtmfLanguageFmt.format(args), "active", Boolean.FALSE));
			}

			// With six keys this gives 6 + 4 + 12 = 22 rules.
			disabledRules = allRules.toArray(new DisabledRule[allRules.size()]);
		}

		return disabledRules;
	}
	public String getDisplayValue() {
		// A null or empty name falls back to the bare index. For example, index 2 shows "2"
		// without a name and "2 - Sales" with the name "Sales".
		if (null == name || name.length() == 0)
			return Integer.toString(index);

		// MessageFormat uses locale number formatting, so an index of 1000 may appear with a
		// grouping separator.
		return DISPLAY_VALUE.format(new Object[] {Integer.valueOf(index), name});
	}

	public CallCascadeItem[] getDtmfAction() {
		// Returns the internal array, so changes made through it fire no property change.
		return dtmfAction;
	}
	/**
	 * @return Returns the dtmfLanguage.
	 */
	public String[] getDtmfLanguage() {
		return dtmfLanguage;
	}
	public CallCascadeItem getFax() {
		return fax;
	}
	public int getIndex() {
		return index;
	}
	/**
	 * @return the musicFileDate
	 */
	public final Date getMusicFileDate() {
		return musicFileDate;
	}
	/**
	 * @return the musicFileTime
	 */
	public final int getMusicFileTime() {
		return musicFileTime;
	}
	/**
	 * @return the musicFileTime formatted as minutes and seconds
	 */
	public final String getMusicFileTimeSeconds() {
		// The time is treated as milliseconds, for example 95000 formats as "01:35 min".
		// Formatting goes through Date in UTC, so no time zone offset shifts the minutes.
		Date date = new Date(musicFileTime);
		TIME_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
		return TIME_FORMAT.format(date);
	}
	public String getName() {
		return name;
	}
	public TimeoutValue getTimeout() {
		return timeout;
	}
	public CallCascadeItem getTimeoutAction() {
		return timeoutAction;
	}
	public boolean isActive() {
		return active;
	}
	/* (non-Javadoc)
	 * @see com.welvotor.phoenix.common.model.DelayedLoadable#isFullyLoaded()
	 */
	public boolean isFullyLoaded() {
		return fullyLoaded;
	}
	public void setActive(boolean active) {
		this.active = active;
	}
	/**
	 * @param adminLanguages
	 *            The adminLanguages to set.
	 */
	public void setAdminLanguages(AdminLanguages adminLanguages) {
		this.adminLanguages = adminLanguages;
	}
	public void setDtmfAction(CallCascadeItem[] dtmfAction) {
		this.dtmfAction = dtmfAction;
	}
	/**
	 * @param dtmfLanguage
	 *            The dtmfLanguage to set.
	 */
	public void setDtmfLanguage(String[] dtmfLanguage) {
		this.dtmfLanguage = dtmfLanguage;
	}
	public void setFax(CallCascadeItem fax) {
		this.fax = fax;
	}
	/* (non-Javadoc)
	 * @see com.welvotor.phoenix.common.model.DelayedLoadable#setFullyLoaded(boolean)
	 */
	public void setFullyLoaded(boolean fullyLoaded) {
		this.fullyLoaded = fullyLoaded;
	}
	/**
	 * @param musicFileDate the musicFileDate to set
	 */
	public final void setMusicFileDate(Date musicFileDate) {
		Date oldValue = this.musicFileDate;
		this.musicFileDate = musicFileDate;
		// Fires a change so bound views of the date refresh.
		firePropertyChange("musicFileDate", oldValue, musicFileDate);
	}
	/**
	 * @param musicFileTime the musicFileTime to set
	 */
	public final void setMusicFileTime(int musicFileTime) {
		// The formatted text is captured before the field changes, so listeners of the derived
		// musicFileTimeSeconds property get matching old and new values. For example, going from
		// 60000 to 95000 fires "01:00 min" to "01:35 min".
		String oldSec = getMusicFileTimeSeconds();
		int oldValue = this.musicFileTime;
		this.musicFileTime = musicFileTime;
		firePropertyChange("musicFileTime", oldValue, musicFileTime);
		firePropertyChange("musicFileTimeSeconds", oldSec, getMusicFileTimeSeconds());
	}
	/**
	 * Ignored; the formatted value is derived from the musicFileTime.
	 */
	public final void setMusicFileTimeSeconds(String musicFileTime) {
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setTimeout(TimeoutValue timeout) {
		this.timeout = timeout;
	}
	public void setTimeoutAction(CallCascadeItem timeoutAction) {
		this.timeoutAction = timeoutAction;
	}
	public String toString() {
		// Index 4 formats as "AA_POS4", which getContext also returns.
		return TO_STRING.format(new Object[] {Integer.valueOf(index)});
	}
}
