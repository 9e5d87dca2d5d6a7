/*
 * Checks the game's start and core race flow on RacingCarActivity. The splash tests build
 * FirstPage alone and advance only the main looper's clock, reading which activity it started. The
 * other tests go through a GameDriver: loading to the menu, the shop's race, a crash that costs a
 * life, and a last-life crash that must show the result and save the run's coins to preferences.
 */
package com.calvera.racing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.calvera.engine.scene.SceneManager;
import com.calvera.racing.car.Car;
import com.calvera.racing.config.GameManager;
import com.fenvifen.util.preference.DefaultPreferenceUtil;

import java.time.Duration;

import gldevice.GLDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The game as a player runs it: RacingCarActivity on the GL device stand-in, driven frame by frame.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GLDevice.class)
public class RacingCarActivityTest {
	private final GameDriver player = new GameDriver();

	@After
	public void closeGame() {
		player.closeGame();
	}

	@Test
	public void splashOpensTheGameAfterTwoSeconds() {
		ActivityController<FirstPage> splash = Robolectric.buildActivity(FirstPage.class).setup();
		// At 1900 ms of looper time nothing has started yet; the next 100 ms reach 2000 and must
		// start RacingCarActivity and finish the splash.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(RacingCarActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.get().isFinishing());
	}

	/** A dialog over the splash pauses and resumes it without a stop: the game still opens once. */
	@Test
	public void splashPausedAndResumedOpensTheGameOnce() {
		ActivityController<FirstPage> splash = Robolectric.buildActivity(FirstPage.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// A pause and resume at 1000 ms. The two reads after 3000 ms more must find exactly one
		// started activity, since each read removes the intent it returns.
		splash.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void loadingEndsOnTheMainMenuWithItsMusic() {
		player.startGame();
		// The loading layer is removed, not just hidden, by the time the menu shows.
		assertNull(SceneManager.getInstance().findLayer("loading"));
		assertNotNull(GameDriver.find("menu2d", "main_play"));
		assertTrue(GameManager.resources.menuBgMusic.isPlaying());
	}

	@Test
	public void menuPlayOpensTheShopWhosePlayStartsARaceWhereTheCarMovesForward() {
		player.startGame();
		player.tap("menu2d", "main_play");
		GameDriver.run(500);
		assertTrue(SceneManager.getInstance().findLayer("shop2d").isVisible());

		Car car = player.raceFromShop();
		float y = car.getY();
		GameDriver.run(1000);
		// More than 20 units of forward movement in one second, with the run still going.
		assertTrue(car.getY() > y + 20);
		assertFalse(GameManager.gameData.isRunOver);
		// The road piece left behind the camera went on ahead of the other two, 100 apart.
		assertTrue(GameManager.scenes.gameScene.gameWorld.roadside.scrollerFor(1).getHeadY() > 200);
	}

	@Test
	public void crashIntoTrafficCostsALife() {
		// Car 2 is unlocked and chosen before the start; it begins with 2 lives, so one crash
		// leaves 1 and the run goes on.
		DefaultPreferenceUtil.setBooleanEncode(player.context, "Racing_unlock_car2", true);
		DefaultPreferenceUtil.setIntEncode(player.context, "Racing_CarIndex", 1);
		player.startGame();
		Car car = player.startRace();
		assertEquals(2, car.remainingLives);

		player.crash(car);
		assertEquals(1, car.remainingLives);
		assertFalse(GameManager.gameData.isRunOver);
	}

	@Test
	public void lastLifeLostUnpaidShowsTheResultAndSavesTheRunsCoins() {
		player.startGame();
		Car car = player.startRace();
		long coins = GameManager.saveData.getCoins();
		// Adds 20 straight to the run's coins before the default car's single life is lost.
		GameManager.gameData.runCoinsCollect += 20;

		player.crash(car);
		GameDriver.run(1500);
		assertEquals(0, car.remainingLives);
		assertTrue(GameManager.gameData.isRunOver);
		// A parent shows the result scene is attached.
		assertNotNull(GameManager.scenes.resultScreen.scene.getParent());
		// At least 20 more than the balance before the race, since the run may have picked up
		// other coins. The preference must match the live balance exactly.
		assertTrue(GameManager.saveData.getCoins() >= coins + 20);
		assertEquals(GameManager.saveData.getCoins(), DefaultPreferenceUtil.getLongDecode(player.context, "Racing_Coins", 0L));
	}
}
