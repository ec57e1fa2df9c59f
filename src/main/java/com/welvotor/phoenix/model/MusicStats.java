package com.welvotor.phoenix.model;

/**
 * Memory figures of one music-on-hold slot on one box, filled by MusicStatsLoader; the time is in seconds.
 */
public class MusicStats {

	/**
	 * All four fields are boxed and stay null until MusicStatsLoader sets them, so callers must
	 * allow for a missing figure rather than zero.
	 */
	private String musicType;
	private Integer musicNum;
	private Integer musicTime;
	private Integer musicSize;

	public String getMusicType() {
		return musicType;
	}

	public void setMusicType(String musicType) {
		this.musicType = musicType;
	}

	public Integer getMusicNum() {
		return musicNum;
	}

	public void setMusicNum(Integer musicNum) {
		this.musicNum = musicNum;
	}

	public Integer getMusicTime() {
		return musicTime;
	}

	public void setMusicTime(Integer musicTime) {
		this.musicTime = musicTime;
	}

	public Integer getMusicSize() {
		return musicSize;
	}

	public void setMusicSize(Integer musicSize) {
		this.musicSize = musicSize;
	}

}
