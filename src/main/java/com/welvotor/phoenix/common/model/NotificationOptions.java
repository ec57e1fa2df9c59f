/*
 * Holds one set of notification options for a form: attempt count, rings to wait, mode, target
 * action, interval and hunt-group choices. Each option is a plain field with a getter and setter,
 * and only huntGroupOptions starts non-null, so the other getters return null until they are set.
 */
package com.welvotor.phoenix.common.model;

public class NotificationOptions {

	/**
	 * Declared order gives ordinals 0 to 9 for one to ten attempts and 10 for never, which differs
	 * from the order selectableValues offers.
	 */
	public enum Attempts {
		ConfigNotifOptions_attempts_1, 
		ConfigNotifOptions_attempts_2, 
		ConfigNotifOptions_attempts_3, 
		ConfigNotifOptions_attempts_4,
		ConfigNotifOptions_attempts_5, 
		ConfigNotifOptions_attempts_6, 
		ConfigNotifOptions_attempts_7,
		ConfigNotifOptions_attempts_8,
		ConfigNotifOptions_attempts_9,
		ConfigNotifOptions_attempts_10,
		ConfigNotifOptions_attempts_never;

		/**
		 * Returns a new array on each call, with never first and then one to nine; ten remains a
		 * valid value but is not offered.
		 */
		public static Attempts[] selectableValues() {
			return new Attempts[]{
					ConfigNotifOptions_attempts_never,
					ConfigNotifOptions_attempts_1, 
					ConfigNotifOptions_attempts_2, 
					ConfigNotifOptions_attempts_3, 
					ConfigNotifOptions_attempts_4,
					ConfigNotifOptions_attempts_5, 
					ConfigNotifOptions_attempts_6, 
					ConfigNotifOptions_attempts_7,
					ConfigNotifOptions_attempts_8,
					ConfigNotifOptions_attempts_9,
			};
		};

	}

	public enum Mode {
		ALLMODES,
		MODENAME1,
		MODENAME2,
	}
	public enum RingsBetween {
		rings_immediately, rings_1, rings_2, rings_3, rings_4, rings_5, rings_6, rings_7, rings_8,  rings_9;

		/**
		 * Offers rings_1 to rings_9 only; rings_immediately can still be set directly. Each call
		 * makes a new array.
		 */
		public static RingsBetween[] selectableValues() {
			return new RingsBetween[] {rings_1, rings_2, rings_3, rings_4, rings_5, rings_6, rings_7, rings_8, rings_9};
		}
	}
	public enum SettingsAction {
		TARGET_NOT_AVAIL, TARGET_VOICEMAIL
	}


	private Attempts attempts;
	private HuntGroupEnum huntGroup;

	/**
	 * Created eagerly so a new instance never returns null here, unless setHuntGroupOptions is
	 * given null.
	 */
	private HuntGroupOptions huntGroupOptions = new HuntGroupOptions();
	private Interval interval;
	private Mode modes;
	private RingsBetween ringsBetween;
	private SettingsAction settingsAction;

	public Attempts getAttempts() {
		return attempts;
	}

	public HuntGroupEnum getHuntGroup() {
		return huntGroup;
	}

	public HuntGroupOptions getHuntGroupOptions() {
		return huntGroupOptions;
	}

	public Interval getInterval() {
		return interval;
	}


	public Mode getModes() {
		return modes;
	}


	public RingsBetween getRingsBetween() {
		return ringsBetween;
	}

	public SettingsAction getSettingsAction() {
		return settingsAction;
	}


	public void setAttempts(Attempts attempts) {
		this.attempts = attempts;
	}


	public void setHuntGroup(HuntGroupEnum huntGroup) {
		this.huntGroup = huntGroup;
	}


	public void setHuntGroupOptions(HuntGroupOptions huntGroupOptions) {
		this.huntGroupOptions = huntGroupOptions;
	}

	public void setInterval(Interval interval) {
		this.interval = interval;
	}

	public void setModes(Mode modes) {
		this.modes = modes;
	}

	public void setRingsBetween(RingsBetween ringsBetween) {
		this.ringsBetween = ringsBetween;
	}

	public void setSettingsAction(SettingsAction settingsAction) {
		this.settingsAction = settingsAction;
	}

}
