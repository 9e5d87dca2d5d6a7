/*
 * Exercises a race as the player meets it, through a GameDriver that starts the game, enters a
 * race and returns the player's Car. Tests steer by GLDevice tilt or gamepad keys, tap in-race
 * sprites, or reach into the game world to spawn traffic and coins next to the car. They then run
 * frames and check the car's position, speed and lives or GameManager's run data. Movement checks
 * compare a y or x read before and after a fixed run, so each threshold, such as more than 20
 * units in 500 ms, assumes the car's normal speed.
 */
package com.calvera.racing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import cn.cmgame.gamepad.api.Gamepad;
import cn.cmgame.gamepad.api.KeyState;

import com.calvera.engine.scene.SceneManager;
import com.calvera.racing.car.Car;
import com.calvera.racing.car.TrafficCar;
import com.calvera.racing.car.CarManager;
import com.calvera.racing.car.Obstacle;
import com.calvera.racing.config.GameManager;

import gldevice.GLDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The race's jobs as a player meets them: steering, pause, police light, boost, coins, the
 * first-run help and the result screen's replay, through RacingCarActivity on the GL device stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GLDevice.class)
public class RaceJobsTest {
	private final GameDriver player = new GameDriver();

	@After
	public void closeGame() {
		player.closeGame();
	}

	@Test
	public void tiltSteersTheCarSideways() {
		player.startGame();
		Car car = player.startRace();
		float x = car.getX();
		// Gravity of 9.8 on z as for a flat device. A positive x tilt must move the car more than
		// 1 unit towards smaller x within 300 ms, and a negative one the other way.
		GLDevice.tilt(3, 0, 9.8f);
		GameDriver.run(300);
		assertTrue(car.getX() < x - 1);

		x = car.getX();
		GLDevice.tilt(-3, 0, 9.8f);
		GameDriver.run(300);
		assertTrue(car.getX() > x + 1);
	}

	/** No tilt reading here: the engine hands every frame the last one, which would set the steer again. */
	@Test
	public void padLeftAndRightSteerTheCarSideways() {
		player.startGame();
		Car car = player.startRace();
		float x = car.getX();
		Gamepad.send(new KeyState(KeyEvent.KEYCODE_DPAD_LEFT, 0));
		GameDriver.run(300);
		// Sent before any further frame, so the check sees only the 300 ms between the two sends.
		Gamepad.send(new KeyState(KeyEvent.KEYCODE_DPAD_LEFT, 1));
		assertTrue(car.getX() < x - 1);
		x = car.getX();
		Gamepad.send(new KeyState(KeyEvent.KEYCODE_DPAD_RIGHT, 0));
		GameDriver.run(300);
		Gamepad.send(new KeyState(KeyEvent.KEYCODE_DPAD_RIGHT, 1));
		assertTrue(car.getX() > x + 1);
	}

	@Test
	public void backPausesTheRaceAndResumeGoesOn() {
		player.startGame();
		Car car = player.startRace();
		player.game.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		GameDriver.run(1000);
		assertTrue(SceneManager.getInstance().findLayer("pause_scene").isVisible());
		float y = car.getY();
		GameDriver.run(500);
		// Over 500 ms the paused car's y may not move more than 0.01.
		assertEquals(y, car.getY(), 0.01f);

		// The screen centre resumes the race, after which y must gain more than 20 in 500 ms.
		player.touch(240, 427);
		GameDriver.run(500);
		assertFalse(SceneManager.getInstance().findLayer("pause_scene").isVisible());
		assertTrue(car.getY() > y + 20);
	}

	@Test
	public void padModeShowsTheGamepadHelpToAReturningPlayer() {
		player.startGame();
		player.startRace();
		Gamepad.send(new KeyState(KeyEvent.KEYCODE_BUTTON_MODE, 1));
		GameDriver.run(100);
		assertNotNull(GameDriver.find("gameScene2D", "gc_gamepad_play_help"));
	}

	@Test
	public void aPadKeyDuringTheCountdownDoesNotStartItAgain() {
		player.startGame();
		player.tap("menu2d", "main_play");
		GameDriver.run(500);
		player.tap("shop2d", "p");
		GameDriver.run(500);
		Gamepad.send(new KeyState(KeyEvent.KEYCODE_BUTTON_Y, 1));
		// Waits at most 50 runs of 50 ms for the countdown to reach 2. A num3 sprite after the
		// second Y would mean the countdown went back to its start.
		for (int i = 0; i < 50 && GameDriver.find("gameScene2D", "num2") == null; i++) {
			GameDriver.run(50);
		}
		assertNotNull(GameDriver.find("gameScene2D", "num2"));
		Gamepad.send(new KeyState(KeyEvent.KEYCODE_BUTTON_Y, 1));
		GameDriver.run(100);
		assertNull(GameDriver.find("gameScene2D", "num3"));
	}

	/** Lane changes 1 to 2, 2 to 3, 3 to 2 and 2 to 1 each end on the new lane's centre line. */
	@Test
	public void trafficChangingLanesEndsOnTheLaneCentre() {
		player.startGame();
		Car car = player.startRace();
		CarManager traffic = GameManager.scenes.gameScene.gameWorld.traffic;
		// Lanes 1, 2, 3 and 2, spaced 30 apart from 60 ahead of the player so that none of them
		// reaches the car during the 4 s.
		TrafficCar[] cars = { traffic.spawnCar(1, car.getY() + 60, 0, 0), traffic.spawnCar(2, car.getY() + 90, 0, 0),
				traffic.spawnCar(3, car.getY() + 120, 0, 0), traffic.spawnCar(2, car.getY() + 150, 0, 0) };
		cars[0].changeLaneLeft();
		cars[1].changeLaneLeft();
		cars[2].changeLaneRight();
		cars[3].changeLaneRight();
		GameDriver.run(4000);
		// Expected x for each car's new lane. Lane n centres at 10 * (n - 2), so lane 1 ends at
		// -10, lane 2 at 0 and lane 3 at 10. The 1e-4 tolerance requires the change to end on the
		// centre, not merely near it.
		float[] lanes = { 0, 10, 0, -10 };
		for (int i = 0; i < cars.length; i++) {
			assertEquals(lanes[i], cars[i].getX(), 1e-4f);
		}
	}

	@Test
	public void policeLightSpendsAToolForCrashMode() {
		player.startGame();
		Car car = player.startRace();
		// Adding the negative of the count brings the tools to zero, whatever the saved state
		// held.
		GameManager.saveData.addPoliceTools(-GameManager.saveData.getPoliceTools());
		player.tap("gameScene2D", "police_light");
		GameDriver.run(100);
		assertFalse(car.isPoliceMode());

		GameManager.saveData.addPoliceTools(1);
		player.tap("gameScene2D", "police_light");
		GameDriver.run(100);
		assertTrue(car.isPoliceMode());
		assertEquals(0, GameManager.saveData.getPoliceTools());
	}

	@Test
	public void holdingATouchBoostsAboveCruisingSpeed() {
		player.startGame();
		Car car = player.startRace();
		assertEquals(90, car.getSpeed(), 0.5f);
		// Held with GLDevice.touch rather than touch, so the finger stays down for the whole
		// second. A cruising speed of 90 must climb above 93.
		GLDevice.touch(MotionEvent.ACTION_DOWN, 240, 600);
		GameDriver.run(1000);
		assertTrue(car.getSpeed() > 93);
		GLDevice.touch(MotionEvent.ACTION_UP, 240, 600);
	}

	@Test
	public void aCoinInThePathAddsTwentyToTheRunsCoins() {
		player.startGame();
		Car car = player.startRace();
		int coins = GameManager.gameData.runCoinsCollect;
		Obstacle coin = new Obstacle();
		GameManager.scenes.gameScene.gameWorld.scene.addNode(coin);
		// Placed on the car's x, 15 units ahead. The loop stops as soon as the coin is hidden,
		// which is how pickup shows, or after 15 runs.
		coin.activateAt(car.getX(), car.getY() + 15);
		for (int i = 0; i < 15 && coin.isVisible(); i++) {
			GameDriver.run(100);
		}
		assertFalse(coin.isVisible());
		assertEquals(coins + 20, GameManager.gameData.runCoinsCollect);
	}

	@Test
	public void firstRaceOfANewPlayerStartsWithTheHelpPanels() {
		// No preference is set here, so the game sees a new player. raceFromShop isn't used
		// because its centre tap would dismiss the help.
		player.startFirstGame();
		player.tap("menu2d", "main_play");
		GameDriver.run(500);
		player.tap("shop2d", "p");
		GameDriver.run(500);
		assertNotNull(GameDriver.find("gameScene2D", "help1"));

		// At most three taps at the centre, ending early once the game has cleared isFirstUser.
		for (int i = 0; i < 3 && GameManager.gameData.isFirstUser; i++) {
			player.touch(240, 427);
			GameDriver.run(300);
		}
		assertNull(GameDriver.find("gameScene2D", "help1"));
		assertFalse(GameManager.gameData.isFirstUser);
	}

	@Test
	public void replayOnTheResultScreenStartsANewRace() {
		player.startGame();
		Car car = player.startRace();
		player.crash(car);
		GameDriver.run(2500);
		// The default car has a single life, so one crash ends the run within the 2500 ms.
		assertTrue(GameManager.gameData.isRunOver);

		player.tap("gameScene2D", "over_replay");
		GameDriver.run(500);
		// Read from the world again after the replay, so the checks below follow the car the new
		// race uses.
		car = GameManager.scenes.gameScene.gameWorld.getCar();
		float y = car.getY();
		GameDriver.run(500);
		// Before the centre tap the new race holds still: y moves no more than 0.01 in 500 ms.
		assertEquals(y, car.getY(), 0.01f);
		player.touch(240, 427);
		GameDriver.run(4000);
		assertFalse(GameManager.gameData.isRunOver);
		// The replay restores the car's configured lives.
		assertEquals(car.config.lives, car.getLives());
		y = car.getY();
		GameDriver.run(500);
		assertTrue(car.getY() > y + 20);
	}
}
