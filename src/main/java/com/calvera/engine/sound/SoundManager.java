/*
 * Process-wide sound hub created by create(), fetched by getInstance() and torn down by destroy().
 * It owns a SoundPool for short effects and a list of every MusicPlayer it loaded, so all tracks
 * can be paused, resumed, muted and unmuted together. pauseAll remembers the tracks it paused so
 * resumeAll restarts only those. SoundEffect.play reads soundEnabled to skip playback.
 */
package com.calvera.engine.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.ArrayList;

public class SoundManager {

	private static SoundManager instance;

	/**
	 * sound
	 */
	protected SoundPool soundPool;

	private ArrayList<MusicPlayer> pausedTracks = new ArrayList<MusicPlayer>();

	/**
	 * Tracks already paused or stopped are not recorded, so resumeAll leaves them as they were.
	 */
	public void pauseAll() {
		for (int i = 0; i < musicTracks.size(); i++) {
			MusicPlayer mp = musicTracks.get(i);
			if (mp.getState() == MusicPlayer.PLAYING) {
				mp.pause();
				pausedTracks.add(mp);
			}
		}
	}

	public void resumeAll() {
		for (int i = 0; i < pausedTracks.size(); i++) {
			pausedTracks.get(i).resume();
		}
		pausedTracks.clear();
	}

	protected boolean muted = false;

	public boolean isMuted() {
		return muted;
	}

	/**
	 * Sets the muted flag, which pauseAll leaves alone.
	 */
	public void muteAll() {
		for (int i = 0; i < musicTracks.size(); i++) {
			MusicPlayer mp = musicTracks.get(i);
			mp.mute();
		}
		muted = true;
	}

	public void unmuteAll() {
		for (int i = 0; i < musicTracks.size(); i++) {
			MusicPlayer mp = musicTracks.get(i);
			mp.unmute();
		}
		muted = false;
	}

	protected boolean soundEnabled = true;

	/**
	 * sound
	 */
	public void disableSound() {
		this.soundEnabled = false;
	}

	public void enableSound() {
		this.soundEnabled = true;
	}

	public boolean isSoundEnabled() {
		return this.soundEnabled;
	}

	/**
	 * loadEffect
	 * 
	 * @param context
	 * @param resourceId
	 * @return the loaded effect, or null if loading failed
	 */
	public SoundEffect loadEffect(Context context, int resourceId) {

		// SoundPool.load returns an id right away and decodes in the background, so a new effect
		// may not be ready to play yet.
		int soundId = 0;
		try {
			soundId = soundPool.load(context, resourceId, -1);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		return new SoundEffect(soundId);
	}

	private ArrayList<MusicPlayer> musicTracks = new ArrayList<MusicPlayer>();

	public MusicPlayer loadMusic(Context context, int resourceId) {
		MusicPlayer mp = new MusicPlayer(context, resourceId);

		musicTracks.add(mp);
		return mp;
	}

	/**
	 * release
	 */
	protected void releaseAll() {
		// Releases the pool and every registered track, then nulls both references; the instance
		// is unusable afterwards, which is why destroy also drops it.
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
		if (musicTracks != null) {
			while (musicTracks.size() > 0) {
				musicTracks.remove(0).release();
			}
			musicTracks = null;
		}
	}

	public static void destroy() {
		if (instance != null) {
			instance.releaseAll();
			instance = null;
		}
	}

	/**
	 * A second call keeps the existing instance; getInstance returns null before create and after
	 * destroy.
	 */
	public static void create() {
		if (instance == null) {
			instance = new SoundManager();
		}
	}

	public static SoundManager getInstance() {
		return instance;
	}

	/**
	 * The pool plays at most 10 streams at once, on the music stream.
	 */
	public SoundManager() {
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
	}

}
