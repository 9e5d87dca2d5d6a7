/*
 * Wraps one MediaPlayer created from a raw resource, set to loop in the constructor and in play,
 * and tracks a PLAYING, PAUSED or STOPPED state beside it. play acts only when not already
 * playing, resume only after pause, and stop pauses and rewinds. Volume is remembered so unmute
 * can restore it after mute.
 */
package com.calvera.engine.sound;

import android.content.Context;
import android.media.MediaPlayer;

public class MusicPlayer {
	/** state values */
	static final int PLAYING = 1;
	static final int PAUSED = 2;
	static final int STOPPED = 3;

	/**
	 * {@link MediaPlayer}
	 */
	private MediaPlayer player;
	protected int state;
	private float leftVolume;
	private float rightVolume;

	/**
	 * Starts STOPPED at full volume on both channels; SoundManager.loadMusic creates instances and
	 * registers each one.
	 */
	protected MusicPlayer(Context context, int resourceId) {
		player = MediaPlayer.create(context, resourceId);
		player.setLooping(true);
		setVolume(1, 1);
		state = STOPPED;
	}

	/**
	 * state
	 * 
	 * @return
	 */
	public int getState() {
		return state;
	}



	/**
	 * Silences the player only; the stored volumes stay, so unmute restores them.
	 */
	public void mute() {
		player.setVolume(0, 0);
	}

	public void unmute() {
		player.setVolume(leftVolume, rightVolume);
	}

	/**
	 * start
	 */
	public void play() {
		if (!player.isPlaying()) {
			player.setLooping(true);
			player.start();
			state = PLAYING;
		}
	}

	public boolean isPlaying() {
		return player.isPlaying();
	}

	/**
	 * resume
	 */
	public void resume() {
		// Does nothing unless the state is PAUSED, so resume never restarts a stopped track.
		if (state == PAUSED) {
			player.start();
			state = PLAYING;
		}
	}

	/**
	 * pause
	 */
	public void pause() {
		if (player.isPlaying()) {
			player.pause();
			state = PAUSED;
		}
	}

	/**
	 * stop: rewinds the track, so the next play starts it from the beginning
	 */
	public void stop() {
		if (player.isPlaying()) {
			player.pause();
		}
		player.seekTo(0);
		state = STOPPED;
	}

	/**
	 * Volume
	 * 
	 * @param leftVolume
	 *            leftVolume
	 * @param rightVolume
	 *            rightVolume
	 */
	public void setVolume(float leftVolume, float rightVolume) {
		player.setVolume(leftVolume, rightVolume);
		this.leftVolume = leftVolume;
		this.rightVolume = rightVolume;
	}

	/**
	 * Must be the last call: afterwards player is null, and the other methods apart from getState
	 * use it without a check.
	 */
	public void release() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

}
