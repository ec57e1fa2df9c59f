/*
 * One MemoryStats is built per active box by MemoryStatsLoader. The loader fills the unit-time
 * fields and connectedBox from the database, then fills the three stats collections through their
 * getters. The collections start non-null so they can be filled in place. The totals sum each
 * collection, and isConnectedBoxStats picks out the box the client is attached to.
 */
package com.welvotor.phoenix.commands.toolsMenu.memoryUsage;

import com.welvotor.phoenix.common.model.TSBox;
import com.welvotor.phoenix.model.AutoAttendantStats;
import com.welvotor.phoenix.model.CallBackStats;
import com.welvotor.phoenix.model.MusicStats;

import java.util.ArrayList;
import java.util.List;

/**
 * Usage figures for one box. The unit-time fields are in milliseconds, while greeting and music times
 * are summed as returned by their stats objects.
 */
public class MemoryStats {
	
	private TSBox box;
	
	private int unitTimeTotal;	// Milliseconds
	private int unitTimeUsed;	// Milliseconds
	/**
	 * This is the id of the connected box, read from a system-wide path. Every MemoryStats in one
	 * load holds the same value.
	 */
	private int connectedBox;
	
	
	private List<AutoAttendantStats> autoAttendantStats = new ArrayList<AutoAttendantStats>();
	private CallBackStats callBackStats = new CallBackStats();
	private List<MusicStats> musicStats = new ArrayList<MusicStats>();

	public MemoryStats(TSBox box) {
		this.box = box;
	}
	
	public int getBoxId() {
		return box.getId();
	}
	
	public int getUnitTimeTotal() {
		return unitTimeTotal;
	}
	public void setUnitTimeTotal(int unitTimeTotal) {
		this.unitTimeTotal = unitTimeTotal;
	}

	public int getUnitTimeUsed() {
		return unitTimeUsed;
	}
	public void setUnitTimeUsed(int unitTimeUsed) {
		this.unitTimeUsed = unitTimeUsed;
	}
	
	/**
	 * Not clamped, so it is negative if used exceeds total.
	 */
	public int getUnitTimeFree() {
		return unitTimeTotal - unitTimeUsed;
	}
	public List<AutoAttendantStats> getAutoAttendantStats() {
		return autoAttendantStats;
	}
	public void setAutoAttendantStats(List<AutoAttendantStats> autoAttendantStats) {
		// Replaces the list. A loader that has kept the old list reference would then fill a list
		// this object no longer holds.
		this.autoAttendantStats = autoAttendantStats;
	}
	public CallBackStats getCallBackStats() {
		return callBackStats;
	}
	public void setCallBackStats(CallBackStats callBackStats) {
		this.callBackStats = callBackStats;
	}
	public List<MusicStats> getMusicStats() {
		return musicStats;
	}
	public void setMusicStats(List<MusicStats> musicStats) {
		this.musicStats = musicStats;
	}

	public int getConnectedBox() {
		return connectedBox;
	}

	public void setConnectedBox(int connectedBox) {
		this.connectedBox = connectedBox;
	}

	public boolean isConnectedBoxStats(){
		// True for the one box whose id matches connectedBox. The loader uses this to single it
		// out.
		return connectedBox == box.getId();
	}
	public long getTotalAutoAttendantUsage() {
		// The sum is kept in a long, so many int greeting times can be added without int overflow.
		// An empty list gives 0.
		long total = 0;
		
		for (AutoAttendantStats stat : autoAttendantStats) {
			total += stat.getGreetingTime();
		}
		
		return total;
	}

	public long getTotalMusicUsage() {
		long total = 0;
		
		for (MusicStats stat : musicStats) {
			total += stat.getMusicTime();
		}
		
		return total;
	}
}
