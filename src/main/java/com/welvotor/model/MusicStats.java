/*
 * Holds the music statistics of one memory-stats entry: count, size, time and type, each bound
 * under "/db/memoryStats/box/musicStats". The constructor gives the music-on-hold file entry the
 * same index as this stats entry. It then listens on that entry's file and delete-command paths
 * and reloads all four values when either changes. The getters turn any load failure into 0 or an
 * empty string.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableInteger;
import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.ValueHolder;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class MusicStats extends WeakChangeSupport implements PropertyChangeListener {
	
	private final ValueHolder<Integer> musicNum;
	private final ValueHolder<Integer> musicSize;
	private final ValueHolder<Integer> musicTime;
	private final ValueHolder<String> musicType;
	
	public MusicStats(Context context) {
		musicNum = new LoadableInteger(context,
				"/db/memoryStats/box/musicStats/musicNum", this, "musicNum");
		musicSize = new LoadableInteger(context,
				"/db/memoryStats/box/musicStats/musicSize", this, "musicSize");
		musicTime = new LoadableInteger(context,
				"/db/memoryStats/box/musicStats/musicTime", this, "musicTime");
		musicType = new LoadableString(context,
				"/db/memoryStats/box/musicStats/musicType", this, "musicType");
		// Map the music-on-hold file entry to this stats entry's index
		context.addContext("/db/musicOnHold/files/entry", context.getContext("/db/memoryStats/box/musicStats"));

		String loadPath = context
				.applyContext("/db/musicOnHold/files/entry/musicOnHoldFile");
		context.getDataManager().addPropertyChangeListener(loadPath, this);
		String deletePath = context
				.applyContext("/db/musicOnHold/files/entry/deleteMOHFileCommand");
		context.getDataManager().addPropertyChangeListener(deletePath, this);
	}
	
	public Integer getMusicNum() {
		// Any exception while loading gives 0, so a count that cannot be read looks the same as an
		// empty store.
		try {
			return musicNum.getValue();
		} catch (Exception ex) {
			return 0;
		}
	}

	public void setMusicNum(Integer musicNum) {
		this.musicNum.setValue(musicNum);
	}
	
	public Integer getMusicSize() {
		try {
			return musicSize.getValue();
		} catch (Exception ex) {
			return 0;
		}	
	}
	
	public void setMusicSize(Integer musicSize) {
		this.musicSize.setValue(musicSize);
	}
	
	public Integer getMusicTime() {
		try {
			return musicTime.getValue();
		} catch (Exception ex) {
			return 0;
		}	
	}
	
	public void setMusicTime(Integer musicTime) {
		this.musicTime.setValue(musicTime);
	}
	
	public String getMusicType() {
		try {
			return musicType.getValue();
		} catch (Exception ex) {
			return "";
		}	
	}
	
	public void setMusicType(String musicType){
		this.musicType.setValue(musicType);
	}
	
	/**
	 * The event contents are ignored; every notification re-reads all four holders.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		this.musicNum.reloadValue();
		this.musicSize.reloadValue();
		this.musicTime.reloadValue();
		this.musicType.reloadValue();
	}

}
