package com.calvera.racing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;

import com.calvera.engine.node.Sprite;
import com.calvera.engine.scene.GameScene;
import com.calvera.engine.scene.SceneManager;
import com.calvera.engine.scene.sprite.SingleTextureSprite;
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
	private final Context context = RuntimeEnvironment.getApplication();
	private ActivityController<RacingCarActivity> game;

	@After
	public void closeGame() {
		if (game != null) {
			game.pause().stop().destroy();
		}
	}

	@Test
	public void splashOpensTheGameAfterTwoSeconds() {
		ActivityController<FirstPage> splash = Robolectric.buildActivity(FirstPage.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(RacingCarActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.get().isFinishing());
	}

	@Test
	public void loadingEndsOnTheMainMenuWithItsMusic() {
		startGame();
		assertNull(SceneManager.getInstance().findLayer("loading"));
		assertNotNull(find("menu2d", "main_play"));
		assertTrue(GameManager.gameView.menuBgMusic.isPlaying());
	}

	@Test
	public void menuPlayOpensTheShopWhosePlayStartsARaceWhereTheCarMovesForward() {
		startGame();
		tap("menu2d", "main_play");
		run(500);
		assertTrue(SceneManager.getInstance().findLayer("shop2d").isVisible());

		Car car = startRaceFromShop();
		float y = car.getY();
		run(1000);
		assertTrue(car.getY() > y + 20);
		assertFalse(GameManager.gameData.isRunActive);
	}

	@Test
	public void crashIntoTrafficCostsALife() {
		DefaultPreferenceUtil.setBooleanEncode(context, "Racing_unlock_car2", true);
		DefaultPreferenceUtil.setIntEncode(context, "Racing_CarIndex", 1);
		startGame();
		tap("menu2d", "main_play");
		run(500);
		Car car = startRaceFromShop();
		assertEquals(2, car.remainingLives);

		crash(car);
		assertEquals(1, car.remainingLives);
		assertFalse(GameManager.gameData.isRunActive);
	}

	@Test
	public void lastLifeLostUnpaidShowsTheResultAndSavesTheRunsCoins() {
		startGame();
		tap("menu2d", "main_play");
		run(500);
		Car car = startRaceFromShop();
		long coins = GameManager.menus.getCoins();
		GameManager.gameData.carIndex += 20;

		crash(car);
		run(1500);
		assertEquals(0, car.remainingLives);
		assertTrue(GameManager.gameData.isRunActive);
		assertNotNull(GameManager.effects.raceScene.scene.getParent());
		assertTrue(GameManager.menus.getCoins() >= coins + 20);
		assertEquals(GameManager.menus.getCoins(), DefaultPreferenceUtil.getLongDecode(context, "Racing_Coins", 0L));
	}

	/** A returning player (no tutorial) starts the game and waits for the main menu. */
	private void startGame() {
		DefaultPreferenceUtil.setBooleanEncode(context, "Racing_isFirstUser", false);
		GLDevice.install();
		game = Robolectric.buildActivity(RacingCarActivity.class).setup();
		GLDevice.newSurface(480, 854);
		for (int i = 0; i < 200 && find("menu2d", "main_play") == null; i++) {
			run(100);
		}
	}

	/** Taps the shop's Play button, closes the task intro and waits out the 3-2-1 countdown. */
	private Car startRaceFromShop() {
		tap("shop2d", "p");
		run(500);
		GLDevice.touch(MotionEvent.ACTION_DOWN, 240, 427);
		GLDevice.touch(MotionEvent.ACTION_UP, 240, 427);
		run(4000);
		return GameManager.effects.gameScene.gameWorld.getCar();
	}

	/** A traffic car spawned just ahead in the player's lane. */
	private void crash(Car car) {
		GameManager.effects.gameScene.gameWorld.roadManager.spawnCar(2, car.getY() + 12, 0, 0);
		for (int i = 0; i < 30 && !car.isDestroyed(); i++) {
			run(100);
		}
	}

	private void tap(String layer, String key) {
		Sprite button = find(layer, key);
		assertNotNull(key, button);
		float x = (button.getMinX() + button.getMaxX()) / 2, y = 854 - (button.getMinY() + button.getMaxY()) / 2;
		GLDevice.touch(MotionEvent.ACTION_DOWN, x, y);
		run(50);
		GLDevice.touch(MotionEvent.ACTION_UP, x, y);
	}

	/** Draws frames and runs the main looper for ms of real time. */
	private static void run(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			GLDevice.drawFrame();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
		} while (System.currentTimeMillis() < end);
	}

	/** The visible sprite of a visible layer that shows the atlas region key. */
	private static Sprite find(String layer, String key) {
		GameScene scene = (GameScene) SceneManager.getInstance().findLayer(layer);
		return scene == null || !scene.isVisible() ? null : find(scene.stage, key);
	}

	private static String name(SingleTextureSprite sprite) {
		try {
			return sprite.getTexture().name;
		} catch (NullPointerException noTextureYet) {
			return null;
		}
	}

	private static Sprite find(Sprite sprite, String key) {
		if (!sprite.isVisible()) {
			return null;
		}
		if (sprite instanceof SingleTextureSprite && key.equals(name((SingleTextureSprite) sprite))) {
			return sprite;
		}
		for (int i = sprite.getChildCount() - 1; i >= 0; i--) {
			Sprite found = find(sprite.getChild(i), key);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
