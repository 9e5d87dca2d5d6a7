/*
 * Tracks one achievement's progress toward a fixed target and whether its reward was claimed.
 * Progress comes in through addProgress, which reports the first time the target is met. save and
 * load keep progress and the claim flag in encoded preferences; the reached flag is not stored but
 * recomputed from progress.
 */
package com.calvera.racing.achievement;

import android.content.Context;

import com.fenvifen.util.preference.DefaultPreferenceUtil;

public class Achievement {
	public final String key;
	public final int target;
	public final int rewardAmount;
	/**
	 * Highest value reported so far; addProgress never lowers it.
	 */
	private int progress;
	private boolean reached, rewardsClaimed;

	public Achievement(String pKey, int pTarget, int pRewardAmount) {
		key = pKey;
		target = pTarget;
		rewardAmount = pRewardAmount;
		progress = 0;
		reached = false;
		rewardsClaimed = false;
	}
	
	public void save(Context c) {
		DefaultPreferenceUtil.setIntEncode(c, "Racing_achievementCurrentValue_"+key, progress);
		DefaultPreferenceUtil.setBooleanEncode(c, "Racing_achievementHasGetRewards" + key, rewardsClaimed);
	}
	
	public void load(Context c) {
		// The reached flag is not saved, so it is derived again here: with target 10, a stored
		// progress of 12 marks the achievement reached.
		progress = DefaultPreferenceUtil.getIntDecode(c, "Racing_achievementCurrentValue_" + key, 0);
		if (progress >= target)
			reached = true;
		else
			reached = false;
		rewardsClaimed = DefaultPreferenceUtil.getBooleanDecode(c, "Racing_achievementHasGetRewards" + key, false);
	}

	public void setRewardsClaimed(boolean pRewardsClaimed) {
		rewardsClaimed = pRewardsClaimed;
	}

	public boolean isReached() {
		return reached;
	}

	public boolean isRewardsClaimed() {
		return rewardsClaimed;
	}
	
	public int getProgress() {
		return progress;
	}

	/**
	 * Returns true only on the call that first meets the target; once reached, later reports are
	 * ignored and return false. With target 10 and progress 4, reporting 3 keeps 4 and returns
	 * false, while reporting 11 stores 11 and returns true.
	 */
	public boolean addProgress(int newProgress) {
		if (reached)
			return false;
		if (newProgress > progress)
			progress = newProgress;
		if (newProgress >= target) {
			reached = true;
			return true;
		}
		else
			return false;
	}
}
