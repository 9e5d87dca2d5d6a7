/*
 * Groups milestones, tracks which one is current, and saves their combined progress.
 * advanceCurrent moves the current index round-robin past finished milestones. save writes only
 * the sum of all stages, and only after setDirty(true).
 */
package com.calvera.racing.achievement;

import android.content.Context;

import com.fenvifen.util.preference.DefaultPreferenceUtil;

public class MilestoneSet {
	protected final Milestone[] milestones;
	protected short current;
	private boolean dirty;
	
	public MilestoneSet(Milestone[] milestones) {
		this.milestones = milestones;
		current = 0;
		dirty = false;
	}
	
	public void setDirty(boolean val) {
		dirty = val;
	}
	
	public Milestone getCurrent() {
		return milestones[current];
	}
	
	/**
	 * Finished stages over all stages. With two milestones of 3 stages at stages 3 and 2, this
	 * gives 5 * 100 / 6 = 83.
	 */
	public int getCompletionPercent() {
		int cn = 0;
		int ct = 0;
		for (int i = 0; i < milestones.length; i++) {
			ct += milestones[i].getStageCount();
			cn += milestones[i].stage;
		}
		return (int) (cn * 100F / ct);
	}
	
	protected void advanceCurrent() {
		// Without this guard the skip loop below would never end once every milestone is finished.
		if (isAllFinished())
			return;
		// Steps to the next milestone, wrapping at the end, then keeps stepping until it lands on
		// an unfinished one.
		current = (short) ((current + 1) % milestones.length);
		while (milestones[current].isFinished())
			current = (short) ((current + 1) % milestones.length);
	}
	
	public boolean isAllFinished() {
		for (int i = 0; i < milestones.length; i++) {
			if (!milestones[i].isFinished())
				return false;
		}
		return true;
	}
	
	void save(Context c, String fileName) {
		// Writes only when something changed since the last save, then clears the flag.
		if (dirty) {
			int sum = 0;
			for (int i = 0; i < milestones.length; i++) {
				sum = sum + milestones[i].stage;
			}
			DefaultPreferenceUtil.setIntEncode(c, fileName, sum);
			dirty = false;
		}
	}
}
