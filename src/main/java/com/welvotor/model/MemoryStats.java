/*
 * Holds one box's memory statistics, binding every member to a /db/memoryStats/box path through
 * the single context passed to the constructor. The message totals and the unit-time counters live
 * in ValueHolder objects, so each getter and setter delegates to that holder's getValue or
 * setValue rather than to a plain field. The per-feature statistics are lists built by
 * ModelHelper.createList, and their getters return those same list instances.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableInteger;
import com.welvotor.model.type.LoadableLong;
import com.welvotor.model.type.ValueHolder;
import com.welvotor.model.util.ModelHelper;

import java.util.List;

public class MemoryStats {
	private final List<AutoAttendantStats> autoAttendantStats;
	private final List<CallBackStats> callBackStats;
	private final List<MusicStats> musicStats;
	private final ValueHolder<Integer> totalAllMessages;
	private final ValueHolder<Integer> totalNewMessages;
	private final ValueHolder<Integer> totalSavedMessages;
	private final List<UnallocatedStats> unallocatedStats;
	private final ValueHolder<Long> unitTimeTotal;
	private final ValueHolder<Long> unitTimeUsed;
	private final List<VoicemailStats> voicemailStats;

	/**
	 * All ten members are created here from the same context, and there is no constructor without
	 * one, so every holder resolves its path against that context.
	 */
	public MemoryStats(final Context context) {
		this.autoAttendantStats = ModelHelper.createList(context, "/db/memoryStats/box/autoAttendantStats", AutoAttendantStats.class);
		this.callBackStats = ModelHelper.createList(context, "/db/memoryStats/box/callBackStats", CallBackStats.class);
		this.musicStats = ModelHelper.createList(context, "/db/memoryStats/box/musicStats", MusicStats.class);
		// The three message totals are Integer holders, while the two unit-time counters below use
		// LoadableLong and hold Long values.
		this.totalAllMessages = new LoadableInteger(context, "/db/memoryStats/box/totalAllMessages");
		this.totalNewMessages = new LoadableInteger(context, "/db/memoryStats/box/totalNewMessages");
		this.totalSavedMessages = new LoadableInteger(context, "/db/memoryStats/box/totalSavedMessages");
		this.unallocatedStats = ModelHelper.createList(context, "/db/memoryStats/box/unallocatedStats", UnallocatedStats.class);
		this.unitTimeTotal = new LoadableLong(context, "/db/memoryStats/box/unitTimeTotal");
		this.unitTimeUsed = new LoadableLong(context, "/db/memoryStats/box/unitTimeUsed");
		this.voicemailStats = ModelHelper.createList(context, "/db/memoryStats/box/voicemailStats", VoicemailStats.class);
	}
	
	/**
	 * Returns the list built in the constructor rather than a copy, so changes a caller makes to
	 * it are changes to this object's list.
	 */
	public List<AutoAttendantStats> getAutoAttendantStats() {
		return autoAttendantStats;
	}

	public List<CallBackStats> getCallBackStats() {
		return callBackStats;
	}

	public List<MusicStats> getMusicStats() {
		return musicStats;
	}

	public Integer getTotalAllMessages() {
		return totalAllMessages.getValue();
	}

	public void setTotalAllMessages(Integer totalAllMessages) {
		this.totalAllMessages.setValue(totalAllMessages);
	}

	public Integer getTotalNewMessages() {
		return totalNewMessages.getValue();
	}

	public void setTotalNewMessages(Integer totalNewMessages) {
		this.totalNewMessages.setValue(totalNewMessages);
	}

	public Integer getTotalSavedMessages() {
		return totalSavedMessages.getValue();
	}

	public void setTotalSavedMessages(Integer totalSavedMessages) {
		this.totalSavedMessages.setValue(totalSavedMessages);
	}

	public List<UnallocatedStats> getUnallocatedStats() {
		return unallocatedStats;
	}

	/**
	 * Returns whatever the unitTimeTotal holder's getValue yields, with no check against
	 * unitTimeUsed.
	 */
	public Long getUnitTimeTotal() {
		return unitTimeTotal.getValue();
	}

	public void setUnitTimeTotal(Long unitTimeTotal) {
		this.unitTimeTotal.setValue(unitTimeTotal);
	}

	public Long getUnitTimeUsed() {
		return unitTimeUsed.getValue();
	}

	public void setUnitTimeUsed(Long unitTimeUsed) {
		this.unitTimeUsed.setValue(unitTimeUsed);
	}

	public List<VoicemailStats> getVoicemailStats() {
		return voicemailStats;
	}
}
