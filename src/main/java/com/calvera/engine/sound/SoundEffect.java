package com.calvera.engine.sound;

/**
 * Handle to one sample in the shared sound pool.
 */
public class SoundEffect {
	/**
	 * soundId
	 */
	private int soundId;

	public float leftVolume;

	public float rightVolume;

	public float rate;

	/**
	 * {@link SoundEffect} ID
	 * 
	 * @param soundId
	 */
	protected SoundEffect(int soundId) {
		this.soundId = soundId;
		this.leftVolume = 1;
		this.rightVolume = 1;
		this.rate = 1;
	}

	/**
	 * Volume
	 * 
	 * @param volume
	 */
	public void setVolume(float volume) {
		this.leftVolume = volume;
		this.rightVolume = volume;
	}

	/**
	 * 
	 * @param times
	 *            loop count passed to the sound pool
	 */
	public void play(int times) {
		SoundManager manager = SoundManager.getInstance();
		if (manager.soundEnabled) {
			manager.soundPool.play(soundId, leftVolume, rightVolume, -1, times,
					rate);
		}
	}

	public void play() {
		play(0);
	}

}
