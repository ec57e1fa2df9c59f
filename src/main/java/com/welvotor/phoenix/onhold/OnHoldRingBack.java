/*
 * Holds the on-hold playback settings: volume, play selection, the transfer flag, and the music
 * file date and length. The three boolean play properties are views over the single playSelection
 * value, so changing the selection fires change events for all three. ringBackOnTransfer is the
 * inverse of musicOnTransfer. musicFileTimeSeconds is display text derived from musicFileTime, and
 * onMusicFileChanged moves the selection to the file when a music time is present and back to the
 * double beep when it is not.
 */
package com.welvotor.phoenix.onhold;

import com.welvotor.phoenix.model.ChangeSupportModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class OnHoldRingBack extends ChangeSupportModel {

	/**
	 * Static instance shared by every model; its time zone is set to UTC on each call of
	 * getMusicFileTimeSeconds before formatting.
	 */
	private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat( "mm:ss 'min'" );
	
	private PlayVolume playBackVolume;
	private PlaySelection playSelection;
	private boolean musicOnTransfer;
	private Date musicFileDate;
	private int musicFileTime;
	
	public PlayVolume getPlayBackVolume() {
		return playBackVolume;
	}

	public void setPlayBackVolume(PlayVolume playBackVolume) {
		this.playBackVolume = playBackVolume;
	}

	/**
	 * Stores the negation, so ring-back and music on transfer are always opposite states of one
	 * field.
	 */
	public void setRingBackOnTransfer( boolean ovh ) {
		musicOnTransfer = !ovh;
	}
	
	public void setPlaySelection( PlaySelection selection ) {
		// The derived values are read before the assignment so that each event carries its true
		// before and after pair, for example false to true for playFile when switching from
		// ONHOLD_BEEP to ONHOLD_FILE.
		boolean oldDB = isPlayDoubleBeep();
		boolean oldFile = isPlayFile();
		boolean oldMusic = isPlayMusic();
		
		this.playSelection = selection;
		
		firePropertyChange( "playDoubleBeep", oldDB, isPlayDoubleBeep() );
		firePropertyChange( "playFile", oldFile, isPlayFile() );
		firePropertyChange( "playMusic", oldMusic, isPlayMusic() );
	}
	
	public PlaySelection getPlaySelection() {
		return playSelection;
	}

	public boolean isRingBackOnTransfer() {
		return !musicOnTransfer;
	}

	public boolean isMusicOnTransfer() {
		return musicOnTransfer;
	}

	public void setMusicOnTransfer(boolean musicOnTransfer) {
		this.musicOnTransfer = musicOnTransfer;
	}

	public boolean isPlayDoubleBeep() {
		return getPlaySelection() == PlaySelection.ONHOLD_BEEP;
	}

	/**
	 * false clears the selection only when the double beep is the current choice. Example: with
	 * ONHOLD_FILE selected, setPlayDoubleBeep(false) leaves the selection unchanged.
	 */
	public void setPlayDoubleBeep(boolean playDoubleBeep) {
		if( playDoubleBeep ) {
			setPlaySelection( PlaySelection.ONHOLD_BEEP );
		} else if( isPlayDoubleBeep() ) {
			setPlaySelection( null );
		}
	}

	public boolean isPlayFile() {
		return getPlaySelection() == PlaySelection.ONHOLD_FILE;
	}

	/**
	 * Same rule as setPlayDoubleBeep: false clears the selection only if ONHOLD_FILE is current.
	 */
	public void setPlayFile(boolean playFile) {
		if( playFile ) {
			setPlaySelection( PlaySelection.ONHOLD_FILE );
		} else if( isPlayFile() ) {
			setPlaySelection( null );
		}
	}

	public boolean isPlayMusic() {
		return getPlaySelection() == PlaySelection.ONHOLD_SRC;
	}

	/**
	 * Same rule again, for ONHOLD_SRC.
	 */
	public void setPlayMusic(boolean playMusic) {
		if( playMusic ) {
			setPlaySelection( PlaySelection.ONHOLD_SRC );
		} else if( isPlayMusic() ) {
			setPlaySelection( null );
		}
	}
	
	public Date getMusicFileDate() {
		return musicFileDate;
	}
	
	public void setMusicFileDate(Date musicFileDate) {
		Date oldValue = this.musicFileDate;
		this.musicFileDate = musicFileDate;
		firePropertyChange( "musicFileDate", oldValue, musicFileDate );
	}

	public final int getMusicFileTime() {
		return musicFileTime;
	}

	public final void setMusicFileTime(int musicFileTime) {
		// Both old values are captured before the field changes, so the derived text event fires
		// alongside the raw value event.
		int oldTime = getMusicFileTime();
		String oldTimeSec = getMusicFileTimeSeconds();
		this.musicFileTime = musicFileTime;
		firePropertyChange( "musicFileTime", oldTime, musicFileTime );
		firePropertyChange( "musicFileTimeSeconds", oldTimeSec, getMusicFileTimeSeconds() );
	}
	
	public final String getMusicFileTimeSeconds() {
		// Treats musicFileTime as milliseconds; 90000 formats as "01:30 min". Minutes wrap at 60,
		// so one hour shows as "00:00 min".
		// Formatting goes through Date in UTC, so no time zone offset shifts the minutes.
		Date date = new Date( musicFileTime );
		TIME_FORMAT.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
		return TIME_FORMAT.format( date );
	}
	
	public final void setMusicFileTimeSeconds( String ignored ) {
		// No op, the value is derived from musicFileTime
	}

	/**
	 * A music time of 0 counts as no file. Example: time 0 with ONHOLD_FILE selected switches to
	 * ONHOLD_BEEP. A nonzero time with ONHOLD_SRC or ONHOLD_BEEP selected switches to ONHOLD_FILE.
	 */
	public void onMusicFileChanged() {
		boolean filePresent = ( musicFileTime != 0 );
		if( filePresent && !isPlayFile() ) {
			setPlayFile( true );
		} else if( !filePresent && isPlayFile() ) {
			setPlayDoubleBeep( true );
		}
	}

}
