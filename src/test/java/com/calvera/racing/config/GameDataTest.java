/*
 * Checks GameData's preference round trip: the defaults a fresh install loads, and the values a
 * save writes and a new instance reads back. SoundManager is created around the save and load
 * because the saved data includes whether sound is on.
 */
package com.calvera.racing.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calvera.engine.sound.SoundManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameDataTest {

	@Test
	public void freshPreferencesGiveFirstRunDefaults() {
		GameData data = new GameData();
		data.loadPreferences(RuntimeEnvironment.getApplication());
		assertTrue(data.isFirstUser);
		assertTrue(data.isRightHand);
		assertEquals(2, data.freeCount);
		// Of the eight cars, only the first is unlocked by default.
		assertArrayEquals(new boolean[] { true, false, false, false, false, false, false, false }, data.carUnlocked);
	}

	@Test
	public void savedPreferencesReadBack() {
		Context context = RuntimeEnvironment.getApplication();
		GameData saved = new GameData();
		saved.isFirstUser = false;
		saved.isRightHand = false;
		saved.wholeDistance = 1234.9f;
		saved.wholePassCarCount = 42;
		saved.wholeCoinsCollect = 160;
		saved.carUnlocked[3] = true;
		saved.recorder = 5000;
		SoundManager.create();
		// Sound is switched off before the save, so the save records it as off.
		SoundManager.getInstance().disableSound();
		saved.savePreferences(context);

		SoundManager.destroy();
		// Destroyed and recreated before the load, so the false checked at the end comes from the
		// preferences, not the old instance.
		SoundManager.create();
		GameData loaded = new GameData();
		loaded.loadPreferences(context);
		assertFalse(loaded.isFirstUser);
		assertFalse(loaded.isRightHand);
		// 1234.9 comes back as exactly 1234: the fraction is not kept.
		assertEquals(1234f, loaded.wholeDistance, 0f);
		assertEquals(42, loaded.wholePassCarCount);
		assertEquals(160, loaded.wholeCoinsCollect);
		assertTrue(loaded.carUnlocked[3]);
		assertFalse(loaded.carUnlocked[4]);
		assertEquals(5000f, loaded.recorder, 0f);
		assertFalse(SoundManager.getInstance().isSoundEnabled());
		SoundManager.destroy();
	}
}
