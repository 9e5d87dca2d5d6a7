/*
 * Drives the score submission dialog and the HighScore list against a ScoreServer run on port 8080
 * around each test. The submitting device is chosen by writing ANDROID_ID into Settings.Secure
 * before a submit. Results are read from toasts and from list rows rendered through the adapter;
 * waitFor idles the main looper in a loop until background work has posted its outcome.
 */
package com.calvera.highscore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.calvera.racing.RacingCarActivity;
import com.calvera.racing.config.GameManager;
import com.solbelor.api.score.ScoreClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import gldevice.GLDevice;
import scoreserver.ScoreServer;

/**
 * The score submission dialog (as the result screen opens it) and the HighScore screen (as the main
 * menu opens it), against the stand-in score server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GLDevice.class)
public class HighScoreTest {
	private final ScoreServer server = new ScoreServer();
	private ActivityController<RacingCarActivity> controller;
	private RacingCarActivity game;

	@Before
	public void setUp() throws Exception {
		// networkFailureReportsAndRetryLoads stops and restarts the server on this same port.
		server.start(8080);
		controller = Robolectric.buildActivity(RacingCarActivity.class).setup();
		game = controller.get();
	}

	@After
	public void tearDown() {
		server.stop();
		controller.pause().stop().destroy();
	}

	@Test
	public void emptyNameIsRefusedAndNothingSent() {
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "device-a");
		enterName("", 500);

		assertEquals(game.getString(Res.StringIds.NAME_REQUIRED), ShadowToast.getTextOfLatestToast());
		// server.calls stays empty, so the empty name is refused before any request goes out.
		assertTrue(server.calls.isEmpty());
	}

	@Test
	public void submittedScoresAreRankedAndListedInOrder() throws Exception {
		assertEquals(1, submit("device-b", "Bob", 500));
		// Clearing preferences before Alice's 300 makes her a second player, so she ranks 2 behind
		// Bob's 500.
		newDevice();
		assertEquals(2, submit("device-a", "Alice", 300));

		HighScore screen = openHighScore();
		assertEquals(Arrays.asList("排名：1 Bob 得分：500", "排名：2 Alice 得分：300"), rows(screen));
		// The best value reads 2, matching the rank Alice's submit reported on this device.
		assertEquals("2", text(screen.findViewById(android.R.id.content), Res.ViewIds.BEST_VALUE));
	}

	@Test
	public void pagesByEightAndBackCloses() throws Exception {
		// Scores from 100 to 1000 give two pages: eight rows, then ranks 9 and 10 holding P2 and
		// P1.
		for (int i = 1; i <= 10; i++) {
			// Sent straight through ScoreClient, skipping the dialog, each from its own device id.
			ScoreClient.INSTANCE.submitScore("P" + i, game.getPackageName(), i * 100, "CN", "device-" + i);
		}
		HighScore screen = openHighScore();
		assertEquals(8, rows(screen).size());
		assertEquals("排名：1 P10 得分：1000", rows(screen).get(0));
		// PREV starts disabled on the first page, and NEXT becomes disabled on the last.
		assertFalse(screen.findViewById(Res.ViewIds.PREV).isEnabled());

		screen.findViewById(Res.ViewIds.NEXT).performClick();
		waitForPage(screen);
		assertEquals(Arrays.asList("排名：9 P2 得分：200", "排名：10 P1 得分：100"), rows(screen));
		assertFalse(screen.findViewById(Res.ViewIds.NEXT).isEnabled());

		screen.findViewById(Res.ViewIds.PREV).performClick();
		waitForPage(screen);
		assertEquals("排名：1 P10 得分：1000", rows(screen).get(0));

		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void networkFailureReportsAndRetryLoads() throws Exception {
		assertEquals(1, submit("device-b", "Bob", 500));
		// With the server down, Alice's submit must fail and report this in a toast.
		server.stop();

		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "device-a");
		enterName("Alice", 300);
		waitFor(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));

		HighScore screen = openHighScore();
		View footer = footer(screen);
		// The list header then offers a retry; clicking it after the restart loads only Bob's row.
		assertEquals(View.VISIBLE, footer.findViewById(Res.ViewIds.RETRY).getVisibility());
		assertEquals(game.getString(Res.StringIds.RETRY_PROMPT), text(footer, Res.ViewIds.FOOTER_TEXT));

		server.start(8080);
		footer.findViewById(Res.ViewIds.RETRY).performClick();
		waitForPage(screen);
		assertEquals(Arrays.asList("排名：1 Bob 得分：500"), rows(screen));
	}

	/** Opens the dialog as the result screen's submit does for a run of score and saves the name. */
	private void enterName(String name, int score) {
		// runDistance is what the dialog submits as the score, for example 500 for Bob's row.
		GameManager.gameData.runDistance = score;
		game.showSubmitDialog();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(Res.ViewIds.NAME_INPUT)).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the work the click posted; a network reply may still come later, so callers
		// wait with waitFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Submits from the given device and returns the world rank the game's toast shows. */
	private int submit(String deviceId, String name, int score) throws Exception {
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
		// Counting toasts first spots the new one even if an earlier toast had the same text.
		int toasts = ShadowToast.shownToastCount();
		enterName(name, score);
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		String rank = ShadowToast.getTextOfLatestToast();
		assertTrue(rank, rank.startsWith("你的全球排名: "));
		// For example "你的全球排名: 2" parses to 2.
		return Integer.parseInt(rank.substring("你的全球排名: ".length()));
	}

	/** A second player's device: no stored name or best score. */
	private void newDevice() {
		// With the stored name and best score gone, the next submit acts like a second player's.
		PreferenceManager.getDefaultSharedPreferences(game).edit().clear().commit();
	}

	/** Opens the screen as GameManager.openHighScore does and waits for the first page. */
	private HighScore openHighScore() throws Exception {
		Intent in = new Intent(game, HighScore.class);
		in.putExtra("package_name", game.getPackageName());
		HighScore screen = Robolectric.buildActivity(HighScore.class, in).setup().get();
		waitForPage(screen);
		return screen;
	}

	/** The loading/retry strip, added to the list as its header. */
	private static View footer(HighScore screen) {
		// getListView().getAdapter() includes the header at position 0, while rows() uses
		// getListAdapter(), which holds only score rows.
		return screen.getListView().getAdapter().getView(0, null, screen.getListView());
	}

	private static void waitForPage(HighScore screen) throws Exception {
		View progress = footer(screen).findViewById(Res.ViewIds.FOOTER_PROGRESS);
		// A page counts as loaded once the header's progress view is GONE.
		waitFor(() -> progress.getVisibility() == View.GONE);
	}

	private static List<String> rows(HighScore screen) {
		ListAdapter adapter = screen.getListAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, screen.getListView());
			// Each row flattens to rank, name and score joined by spaces, as in "排名：1 Bob 得分：500".
			rows.add(text(row, Res.ViewIds.RANK) + " " + text(row, Res.ViewIds.NAME) + " " + text(row, Res.ViewIds.SCORE));
		}
		return rows;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static void waitFor(BooleanSupplier done) throws Exception {
		// Gives up after 10 seconds; every 10 ms round idles the main looper so posted results get
		// delivered.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
