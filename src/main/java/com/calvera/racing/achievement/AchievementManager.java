/*
 * Holds achievements by key, sends progress reports to them, and tells a listener when one is
 * first reached. Achievements must be added before load, because save and load only visit
 * registered keys.
 */
package com.calvera.racing.achievement;

import android.content.Context;

import java.util.HashMap;

public class AchievementManager {
	private HashMap<String, Achievement> achievements = new HashMap<String, Achievement>();
	private AchievementListener listener;

	public static abstract class AchievementListener {
		public abstract void onAchievementReached(Achievement a);
	}

	public void add(String key, int target, int rewardAmount) {
		Achievement a = new Achievement(key, target, rewardAmount);
		// A second add with the same key replaces the earlier achievement and its progress.
		achievements.put(key, a);
	}

	public Achievement get(String key) {
		return achievements.get(key);
	}

	public void setListener(AchievementListener pListener) {
		listener = pListener;
	}

	/**
	 * The listener is called only when addProgress reports a first-time reach, so repeated reports
	 * past the target fire it once.
	 */
	public void reportProgress(String key, int newProgress) {
		Achievement a = achievements.get(key);
		if (a.addProgress(newProgress)) {
			listener.onAchievementReached(a);
		}
	}

	/**
	 * True as soon as any achievement is reached but its reward is not yet claimed.
	 */
	public boolean hasUnclaimedRewards() {
		for (String key : achievements.keySet()) {
			if (achievements.get(key).isReached() && !achievements.get(key).isRewardsClaimed()) {
				return true;
			}
		}
		return false;
	}
	
	public void save(Context c) {
		for (String key : achievements.keySet()) {
			achievements.get(key).save(c);
		}
	}
	
	public void load(Context c) {
		for (String key : achievements.keySet()) {
			achievements.get(key).load(c);
		}
	}
}
