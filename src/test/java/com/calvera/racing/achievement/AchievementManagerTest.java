/*
 * Checks AchievementManager on its own, without the game: progress keeps the highest value
 * reported, and the listener fires once when the target is reached. It also checks that save and
 * load restore progress, reached state and claim, so a loaded manager does not fire again.
 */
package com.calvera.racing.achievement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AchievementManagerTest {

	/**
	 * Each manager holds one achievement with target 1000. Its listener counts calls in
	 * reached[0]; the one-element array lets the anonymous class change the count.
	 */
	private AchievementManager manager(final int[] reached) {
		AchievementManager manager = new AchievementManager();
		manager.add("ac_drive_license", 1000, 500);
		manager.setListener(new AchievementManager.AchievementListener() {
			public void onAchievementReached(Achievement a) {
				reached[0]++;
			}
		});
		return manager;
	}

	@Test
	public void reachingTheTargetFiresOnceAndTheRewardIsClaimableOnce() {
		int[] reached = new int[1];
		AchievementManager manager = manager(reached);
		manager.reportProgress("ac_drive_license", 600);
		// 600 then 400 leaves progress at 600: the highest report is kept, not a sum, which would
		// have reached 1000.
		manager.reportProgress("ac_drive_license", 400);
		assertEquals(0, reached[0]);
		assertEquals(600, manager.get("ac_drive_license").getProgress());
		assertFalse(manager.hasUnclaimedRewards());

		manager.reportProgress("ac_drive_license", 1000);
		// 1000 reaches the target and fires; 2000 fires nothing more, so the count stays 1.
		manager.reportProgress("ac_drive_license", 2000);
		assertEquals(1, reached[0]);
		assertTrue(manager.hasUnclaimedRewards());

		manager.get("ac_drive_license").setRewardsClaimed(true);
		assertFalse(manager.hasUnclaimedRewards());
	}

	@Test
	public void savedProgressAndClaimComeBackReached() {
		Context context = RuntimeEnvironment.getApplication();
		int[] reached = new int[1];
		AchievementManager before = manager(reached);
		before.reportProgress("ac_drive_license", 1200);
		before.get("ac_drive_license").setRewardsClaimed(true);
		before.save(context);

		// Shares before's counter, which already holds 1 from the 1200 report.
		AchievementManager after = manager(reached);
		after.load(context);
		Achievement a = after.get("ac_drive_license");
		assertEquals(1200, a.getProgress());
		assertTrue(a.isReached());
		assertTrue(a.isRewardsClaimed());
		// The loaded state counts as reached, so 1500 fires nothing and the count stays 1.
		after.reportProgress("ac_drive_license", 1500);
		assertEquals(1, reached[0]);
	}
}
