package com.welvotor.phoenix.commands.optionsMenu.callReminders;

/**
 * Holds the three reminder timer choices; each stays null until loaded or defaulted.
 */
public class ReminderOptionHolder {
	
	HoldRBTimerOption holdRBOption;
	ParkRBTimerOption parkRBOption;
	QueueRemTimerOption queueRemOption;
	
	/**
	 * @return the holdRBOption
	 */
	public HoldRBTimerOption getHoldRBOption() {
		return holdRBOption;
	}
	
	/**
	 * @param holdRBOption the holdRBOption to set
	 */
	public void setHoldRBOption(HoldRBTimerOption holdRBOption) {
		this.holdRBOption = holdRBOption;
	}
	
	/**
	 * @return the parkRBOption
	 */
	public ParkRBTimerOption getParkRBOption() {
		return parkRBOption;
	}
	
	/**
	 * @param parkRBOption the parkRBOption to set
	 */
	public void setParkRBOption(ParkRBTimerOption parkRBOption) {
		this.parkRBOption = parkRBOption;
	}
	
	/**
	 * @return the queueRemOption
	 */
	public QueueRemTimerOption getQueueRemOption() {
		return queueRemOption;
	}
	
	/**
	 * @param queueRemOption the queueRemOption to set
	 */
	public void setQueueRemOption(QueueRemTimerOption queueRemOption) {
		this.queueRemOption = queueRemOption;
	}
}
