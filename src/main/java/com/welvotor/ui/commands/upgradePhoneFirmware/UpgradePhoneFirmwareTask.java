/*
 * Tracks the firmware upgrade of one extension from asynchronous sequence events. Each event is
 * XML holding status/extKey and status/event. When the key matches this extension's target key,
 * the event name becomes lastEvent, and getStatus maps that name to a task status. process does no
 * work of its own and only returns the current status, and a failure of this task is not fatal.
 */
package com.welvotor.ui.commands.upgradePhoneFirmware;

import com.welvotor.data.impl.AsyncCommandEntry;
import com.welvotor.data.impl.AsyncSequenceObserver;
import com.welvotor.model.LocalExt;
import com.welvotor.phoenix.common.Task;

import java.io.StringReader;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;

public class UpgradePhoneFirmwareTask extends Task implements AsyncSequenceObserver {

	private static final String REBOOT_STARTED = "REBOOT_STARTED";
	private static final String DOWNLOAD_STARTED = "DOWNLOAD_STARTED";
	private static final String DOWNLOAD_FINISHED = "DOWNLOAD_FINISHED";
	private static final String UPDATE_COMPLETE = "UPDATE_COMPLETE";
	private static final String UPDATE_FAILED = "UPDATE_FAILED";
	private static final String ERROR_OCCURRED = "ERROR_OCCURRED";

	private final LocalExt ext;
	private String lastEvent = null;

	public UpgradePhoneFirmwareTask(LocalExt ext) {
		super(true);
		this.ext = ext;
	}
	
	public LocalExt getExt() {
		return ext;
	}

	public String getName() {
		return getMessage("UpgradePhoneFirmwareTask.label", ext);
	}
	
	
	 public boolean isFatalOnFailure() {
		return false;
	 }
	 
	 
	

	public synchronized TaskStatus process() {
		return getStatus();
	}

	/**
	 * Reboot and download events mean RUNNING, UPDATE_COMPLETE means DONE, UPDATE_FAILED or
	 * ERROR_OCCURRED mean FAILED, no event yet means INITIAL, and any other event name gives WARN.
	 */
	public TaskStatus getStatus() {
		if (REBOOT_STARTED.equals(lastEvent)) {
			return TaskStatus.RUNNING;
		}
		if (DOWNLOAD_STARTED.equals(lastEvent)) {
			return TaskStatus.RUNNING;
		}
		if (DOWNLOAD_FINISHED.equals(lastEvent)) {
			return TaskStatus.RUNNING;
		}
		if (UPDATE_COMPLETE.equals(lastEvent)) {
			return TaskStatus.DONE;
		}
		if (UPDATE_FAILED.equals(lastEvent)) {
			return TaskStatus.FAILED;
		}
		if (ERROR_OCCURRED.equals(lastEvent)) {
			return TaskStatus.FAILED;
		}
		if (lastEvent == null) {
			return TaskStatus.INITIAL;
		}
		return TaskStatus.WARN;
	}

	public void sequenceEvent(AsyncCommandEntry entry, String seqID,
			String seqEventData) {
		try {
			// event data comes from the system, so external entities are not resolved
			SAXReader reader = new SAXReader();
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document document = reader.read(new StringReader(seqEventData));
			String key = document.selectSingleNode("status/extKey").getText();
			String event = document.selectSingleNode("status/event").getText();
			// Events for other extensions are ignored, so this task reacts only to its own
			// extension.
			if (ext.getTargetKey().equals(key)) {
				lastEvent = event;
				updateProgressLabel();

				if (UPDATE_FAILED.equals(lastEvent)) {
					appendError("UpgradePhoneFirmwareTask.event.error", ext, event);
				} 
				else if (ERROR_OCCURRED.equals(lastEvent)) {
					appendError("UpgradePhoneFirmwareTask.event.error", ext, event);
				} 
				else {
					appendInfo("UpgradePhoneFirmwareTask.event", ext, event);
				}
			}
		} catch (Exception e) {
			// Unparsable data or a missing status node lands here and is reported with the raw
			// event data, leaving lastEvent unchanged.
			appendError("UpgradePhoneFirmwareTask.unknownError", seqEventData);
		}
	}
	
	
}
