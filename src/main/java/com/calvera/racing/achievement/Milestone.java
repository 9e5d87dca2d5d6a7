/*
 * A named milestone with a ladder of stages, each with its own target and reward. The stage index
 * walks the parallel targets and rewards arrays until it equals their count.
 */
package com.calvera.racing.achievement;

public class Milestone {
	private String name;
	private int[] targets;
	private int[] rewards;
	protected int stage;

	public Milestone(String name, int[] targets, int[] rewards) {
		this.name = name;
		// Copies both arrays, so later changes to the caller's arrays do not alter this milestone.
		this.targets = new int[targets.length];
		for (int i = 0; i < this.targets.length; i++) {
			this.targets[i] = targets[i];
		}
		this.rewards = new int[rewards.length];
		for (int i = 0; i < rewards.length; i++) {
			this.rewards[i] = rewards[i];
		}
		stage = 0;
	}
	
	public int getStageCount() {
		return targets.length;
	}

	/**
	 * getReward and getTarget index by the current stage, so they are only meaningful before
	 * isFinished becomes true.
	 */
	public int getReward() {
		return rewards[stage];
	}

	/**
	 * A finished milestone never reports its target as met.
	 */
	public boolean isTargetMet(int value) {
		if (isFinished())
			return false;
		return (value >= targets[stage]);
	}

	public int getTarget() {
		return targets[stage];
	}

	public String getName() {
		return name;
	}

	protected void advance() {
		++stage;
	}

	public boolean isFinished() {
		return (stage == targets.length);
	}
}
