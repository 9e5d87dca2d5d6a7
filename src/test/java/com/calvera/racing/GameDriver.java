/*
 * Drives the whole game inside Robolectric for the test classes. startFirstGame installs GLDevice,
 * builds RacingCarActivity and runs frames until the menu's play button shows. After that, every
 * step is a touch followed by run, which draws frames and advances the main looper. tap locates a
 * button through the recursive find over the engine's SceneManager and turns its bounds into
 * screen pixels. The instance holds the activity controller, so closeGame must follow every test
 * that started one.
 */
package com.calvera.racing;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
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

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays RacingCarActivity as a person would, on the GL device stand-in, frame by frame: taps go to
 * the sprite that shows an atlas region, wherever the layout puts it.
 */
public class GameDriver {
	public final Context context = RuntimeEnvironment.getApplication();
	public ActivityController<RacingCarActivity> game;

	/** A returning player (no tutorial) starts the game and waits for the main menu. */
	public void startGame() {
		// Written before startFirstGame builds the activity, which is what makes this start a
		// returning player's.
		DefaultPreferenceUtil.setBooleanEncode(context, "Racing_isFirstUser", false);
		startFirstGame();
	}

	public void closeGame() {
		if (game != null) {
			game.pause().stop().destroy();
		}
	}

	/** From the main menu: the play button, then the race from the shop. */
	public Car startRace() {
		tap("menu2d", "main_play");
		run(500);
		return raceFromShop();
	}

	/** The shop's Play button, the task card, the 3-2-1 countdown. */
	public Car raceFromShop() {
		tap("shop2d", "p");
		run(500);
		// The centre of the 480 by 854 surface made in startFirstGame.
		touch(240, 427);
		run(4000);
		return GameManager.scenes.gameScene.gameWorld.getCar();
	}

	/** A traffic car spawned just ahead in the player's lane, and frames until the car is hit. */
	public void crash(Car car) {
		// Lane 2, 12 units past the car's y. The loop gives up after 30 runs of at least 100 ms
		// each and stops early once the car is destroyed; it does not fail if the car never is.
		GameManager.scenes.gameScene.gameWorld.traffic.spawnCar(2, car.getY() + 12, 0, 0);
		for (int i = 0; i < 30 && !car.isDestroyed(); i++) {
			run(100);
		}
	}

	/** Taps the visible sprite of a visible layer that shows the atlas region key. */
	public void tap(String layer, String key) {
		Sprite button = find(layer, key);
		assertNotNull(key, button);
		// Taps the centre of the sprite's bounds. The y is flipped with the surface height 854
		// because touch counts y from the top: bounds from 100 to 140 give 854 - 120 = 734.
		touch((button.getMinX() + button.getMaxX()) / 2, 854 - (button.getMinY() + button.getMaxY()) / 2);
	}

	/** A tap at screen pixels from the top left. */
	public void touch(float x, float y) {
		GLDevice.touch(MotionEvent.ACTION_DOWN, x, y);
		// A short hold, so frames run between the down and the up.
		run(50);
		GLDevice.touch(MotionEvent.ACTION_UP, x, y);
	}

	/** Draws frames and runs the main looper for ms of real time. */
	public static void run(long ms) {
		// Loops on wall-clock time, while each pass moves the looper's clock a fixed 17 ms, so
		// looper time depends on how many frames fit into ms. The do-while still draws one frame
		// when ms is 0.
		long end = System.currentTimeMillis() + ms;
		do {
			GLDevice.drawFrame();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
		} while (System.currentTimeMillis() < end);
	}

	/** The visible sprite of a visible layer that shows the atlas region key. */
	public static Sprite find(String layer, String key) {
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
		// Searches from the last child down, so of two matching siblings the later one wins.
		for (int i = sprite.getChildCount() - 1; i >= 0; i--) {
			Sprite found = find(sprite.getChild(i), key);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A new player (no saved preferences, so the first-run help is on) starts the game and waits for the main menu. */
	public void startFirstGame() {
		GLDevice.install();
		game = Robolectric.buildActivity(RacingCarActivity.class).setup();
		GLDevice.newSurface(480, 854);
		// Stops as soon as the play button is visible. It does not fail on a timeout; the first
		// tap's assertNotNull reports that instead.
		for (int i = 0; i < 200 && find("menu2d", "main_play") == null; i++) {
			run(100);
		}
	}
}
