/*
 * Checks the main menu's jobs end to end through a GameDriver. Each test writes the saved state it
 * needs (coins, unlocked or chosen car) into preferences before starting the activity. It then
 * taps atlas sprites or sends gamepad keys, with frames run between the steps. Results come from
 * GameManager's live data, from the preferences the game wrote back, or from what Robolectric
 * recorded, such as the latest alert dialog and the next started activity.
 */
package com.calvera.racing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import cn.cmgame.gamepad.api.Gamepad;
import cn.cmgame.gamepad.api.KeyState;

import com.calvera.engine.node.Sprite;
import com.calvera.racing.config.GameManager;
import com.calvera.highscore.HighScore;
import com.fenvifen.util.preference.DefaultPreferenceUtil;

import gldevice.GLDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The main menu's jobs as a player reaches them: exit, the ring's screens, and the shop's purchases.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GLDevice.class)
public class MenuJobsTest {
	/**
	 * JUnit makes a new test instance for each test, so every test gets its own driver and
	 * activity.
	 */
	private final GameDriver player = new GameDriver();

	@After
	public void closeGame() {
		player.closeGame();
	}

	/** A returning player with this many coins starts the game. */
	private void startWith(long coins) {
		// Saved before startGame, so the game starts with this balance:
		// confirmedExitSavesAndFinishes starts from 100 and expects 123 after adding 23.
		DefaultPreferenceUtil.setLongEncode(player.context, "Racing_Coins", coins);
		player.startGame();
	}

	/** Taps an outer ring button and waits until it has turned into place and opened its screen. */
	private void ring(String key) {
		player.tap("menu2d", key);
		// Gives the ring a full second to turn before the test looks for the opened screen.
		GameDriver.run(1000);
	}

	private void openShop() {
		player.tap("menu2d", "main_play");
		GameDriver.run(500);
	}

	private AlertDialog pressBackForExitDialog() {
		// Calls the activity's onKeyDown directly rather than dispatching a key event. The 200 ms
		// of frames then let the dialog show before it is fetched.
		player.game.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		GameDriver.run(200);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		return dialog;
	}

	@Test
	public void backOnTheMenuAsksAndCancelKeepsTheGameRunning() {
		player.startGame();
		pressBackForExitDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		GameDriver.run(200);
		assertFalse(player.game.get().isFinishing());
		assertNotNull(GameDriver.find("menu2d", "main_play"));
	}

	@Test
	public void confirmedExitSavesAndFinishes() {
		startWith(100);
		GameManager.saveData.addCoins(23);
		pressBackForExitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// idle runs the queued main-looper tasks without drawing frames, so the finish and the
		// save that follow the click are done before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(player.game.get().isFinishing());
		// 100 saved plus 23 added gives 123 read back from the preference, which shows the exit
		// wrote the live balance.
		assertEquals(123L, DefaultPreferenceUtil.getLongDecode(player.context, "Racing_Coins", 0L));
	}

	@Test
	public void buyUnlocksTheSecondCarForItsPrice() {
		buySecondCarWith(50000);
		assertTrue(GameManager.gameData.carUnlocked[1]);
		// 50000 - 10000 makes the second car's price 40000, which is why 39999 in the next test is
		// one coin short.
		assertEquals(10000L, GameManager.saveData.getCoins());
		assertNull(GameDriver.find("shop2d", "poor"));
	}

	@Test
	public void buyWithTooFewCoinsShowsThePoorPopup() {
		buySecondCarWith(39999);
		assertFalse(GameManager.gameData.carUnlocked[1]);
		// A failed purchase leaves the balance untouched.
		assertEquals(39999L, GameManager.saveData.getCoins());
		assertNotNull(GameDriver.find("shop2d", "poor"));
	}

	/** With the coins saved, the shop's right arrow to car 2 and its Buy button. */
	private void buySecondCarWith(long coins) {
		startWith(coins);
		openShop();
		player.tap("shop2d", "selectright");
		GameDriver.run(500);
		player.tap("shop2d", "shopbuy");
		GameDriver.run(500);
	}

	/** As the shop's buttons do: X buys only a locked car, START races only an unlocked one. */
	@Test
	public void padBuysOnlyALockedCarAndRacesOnlyAnUnlockedOne() {
		// Car 2 is unlocked and selected before the start, so the shop opens on an owned car and X
		// must leave the 50000 coins alone.
		DefaultPreferenceUtil.setBooleanEncode(player.context, "Racing_unlock_car2", true);
		DefaultPreferenceUtil.setIntEncode(player.context, "Racing_CarIndex", 1);
		startWith(50000);
		openShop();
		Gamepad.send(new KeyState(KeyEvent.KEYCODE_BUTTON_X, 1));
		GameDriver.run(300);
		assertEquals(50000L, GameManager.saveData.getCoins());

		// The arrow moves on to the third car, which the fresh defaults leave locked, so START
		// must keep the shop open.
		player.tap("shop2d", "selectright");
		GameDriver.run(500);
		Gamepad.send(new KeyState(KeyEvent.KEYCODE_BUTTON_START, 1));
		GameDriver.run(500);
		assertTrue(com.calvera.engine.scene.SceneManager.getInstance().findLayer("shop2d").isVisible());
	}

	@Test
	public void toolPlusBuysOnePoliceToolFor4000Coins() {
		startWith(5000);
		openShop();
		// Read first, because the starting count comes from whatever saved state the game loaded.
		int tools = GameManager.saveData.getPoliceTools();
		player.tap("shop2d", "tool_add");
		GameDriver.run(300);
		assertEquals(tools + 1, GameManager.saveData.getPoliceTools());
		// 5000 - 4000 leaves 1000.
		assertEquals(1000L, GameManager.saveData.getCoins());
	}

	@Test
	public void settingsToggleTheHandAndCloseOnATapOutside() {
		player.startGame();
		ring("main_buttonsetting_bule");
		// Finds whichever hand sprite the current setting shows. A touch 5 px in from its left
		// edge must pick the left hand, and a touch 5 px in from its right edge the right hand.
		Sprite hand = GameDriver.find("menu2d", GameManager.gameData.isRightHand ? "righthand" : "lefthand");
		assertNotNull(hand);
		float y = 854 - (hand.getMinY() + hand.getMaxY()) / 2;
		player.touch(hand.getMinX() + 5, y);
		GameDriver.run(100);
		assertFalse(GameManager.gameData.isRightHand);
		player.touch(hand.getMaxX() - 5, y);
		GameDriver.run(100);
		assertTrue(GameManager.gameData.isRightHand);

		// A point near the lower left, used as the tap outside; the settings panel's sprite being
		// gone shows it closed.
		player.touch(20, 700);
		GameDriver.run(500);
		assertNull(GameDriver.find("menu2d", "settingblank"));
	}

	@Test
	public void achievementRewardIsClaimedOnce() {
		startWith(100);
		// Fed straight into the game's manager before the ring opens the achievement screen.
		GameManager.achievements.reportProgress("ac_drive_license", 50000);
		ring("main_buttonachiv_blue");
		assertTrue(com.calvera.engine.scene.SceneManager.getInstance().findLayer("achievement_scene").isVisible());
		Sprite reward = GameDriver.find("achievement_scene", "achiv_rewards_light");
		assertNotNull(reward);
		// Two taps on the reward. Coins rising by rewardAmount once, not twice, proves the second
		// tap claimed nothing.
		for (int i = 0; i < 2; i++) {
			player.touch((reward.getMinX() + reward.getMaxX()) / 2, 854 - (reward.getMinY() + reward.getMaxY()) / 2);
			GameDriver.run(300);
		}
		assertEquals(100L + GameManager.achievements.get("ac_drive_license").rewardAmount, GameManager.saveData.getCoins());
	}

	@Test
	public void gameboxOpensTheWorldRanks() {
		player.startGame();
		ring("main_buttongamebox_blue");
		// getNextStartedActivity hands back the intent and removes it from Robolectric's record.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(HighScore.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void padTurnsTheRingAndSelectOpensTheChosenScreen() {
		player.startGame();
		Gamepad.send(new KeyState(KeyEvent.KEYCODE_DPAD_DOWN, 1));
		GameDriver.run(500);
		assertNotNull(GameDriver.find("menu2d", "main_subtitle_gamebox"));
		// Turning the ring only selects; no activity may start until SELECT.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		Gamepad.send(new KeyState(KeyEvent.KEYCODE_BUTTON_SELECT, 1));
		GameDriver.run(1000);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(HighScore.class.getName(), next.getComponent().getClassName());
	}
}
