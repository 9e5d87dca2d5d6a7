/*
 * Shows the current task card for a chosen set of milestones and records task completions. Each
 * key maps to a MilestoneSet; select caches that set's current milestone, and completeCurrent
 * advances it and marks the set for saving. load rebuilds stages from the single saved sum per
 * key. show draws the card with target and reward numbers and closes it on a tap or a gamepad key,
 * running the caller's callback.
 */
package com.calvera.racing.achievement;

import android.content.Context;

import cn.cmgame.gamepad.api.Gamepad;
import cn.cmgame.gamepad.api.KeyState;

import com.fenvifen.util.preference.DefaultPreferenceUtil;
import com.calvera.engine.effects.EffectPool;
import com.calvera.engine.input.gesture.Condition;
import com.calvera.engine.input.gesture.PointerListener;
import com.calvera.engine.node.Sprite;
import com.calvera.engine.scene.sprite.SingleTextureSprite;
import com.calvera.engine.scene.text.TextLabel;
import com.calvera.racing.config.GameManager;

import java.util.HashMap;

public class TaskScene {
	public HashMap<String, MilestoneSet> sets = new HashMap<String, MilestoneSet>();
	private Milestone current;
	private String currentKey;
	private SingleTextureSprite background, backButton;
	private TextLabel progressLabel, countLabel;

	/**
	 * keys and sets pair by index. gameData.carNames[0] must be one of the keys.
	 */
	public TaskScene(String[] keys, MilestoneSet[] sets) {
		// keys[i] is paired with sets[i].
		for (int i = 0; i < keys.length; i++)
			this.sets.put(keys[i], sets[i]);
		initWidgets();
		// The cached milestone must be set before show or getCurrent are used.
		select(GameManager.gameData.carNames[0]);
	}

	public void save(Context c) {
		for (String key : sets.keySet()) {
			// Each set is saved under its own key, which load reads back.
			sets.get(key).save(c, key);
		}
	}
	public void load(Context c) {
		for (String key : sets.keySet()) {
			int sum = DefaultPreferenceUtil.getIntDecode(c, key, 0);
			MilestoneSet set = sets.get(key);
			int i = 0;
			// Spread the saved stage count over the milestones in turn
			while (sum > 0) {
				if (!set.milestones[i].isFinished()) {
					set.milestones[i].stage++;
					sum--;
				}
				i++;
				i %= set.milestones.length;
			}
			// Moves i to the first unfinished milestone from where the spreading stopped; in the
			// example, milestone 1, so it becomes current.
			while (!set.isAllFinished() && set.milestones[i].isFinished()) {
				i++;
				i %= set.milestones.length;
			}
			set.current = (short) i;
		}
		// Takes up the loaded milestone of the set chosen before.
		select(currentKey);
	}
	
	public void select(String key) {
		// Caches the set's current milestone; it must be called again after the set advances, or
		// current goes stale.
		current = sets.get(key).getCurrent();
		currentKey = key;
	}
	
	public Milestone getCurrent() {
		return current;
	}
	
	public MilestoneSet getSet(String key) {
		return sets.get(key);
	}

	private void initWidgets() {
		backButton = new SingleTextureSprite(GameManager.resources.getLayout("taskback"));
		background = new SingleTextureSprite();
		countLabel = new TextLabel(GameManager.resources.getLayouts(
				"num0", "num1", "num2", "num3", "num4", 
				"num5", "num6", "num7", "num8", "num9"), "0123456789");
		progressLabel = new TextLabel(GameManager.resources.getLayouts(
				"num0", "num1", "num2", "num3", "num4", 
				"num5", "num6", "num7", "num8", "num9"), "0123456789");

		// Accepts every touch, so the full-screen back button closes the card from anywhere.
		backButton.setTouchCondition(new Condition() {
			@Override
			public boolean check() {
				return true;
			}
		});
		// 480x854 centred at (240, 427) covers the whole screen.
		backButton.setSize(480F, 854F);
	}
	
	public boolean isCurrentFinished() {
		return sets.get(currentKey).isAllFinished();
	}

	private static float iconOffsets[] = {-112, 0, 35, 25, 9, 25, -15, 25, -150, 0, 15, 0};
	/**
	 * x,y pairs, one pair per entry of taskNames.
	 */
	private static float valueOffsets[] = {60, 0, 56, 0, 50, 0, 110, 0, 50, 0, -17, 0};
	/**
	 * Builds the card for the cached milestone and chooses the count label position by matching
	 * the milestone name against taskNames.
	 */
	public void show(final Sprite parent, final Runnable run) {
		float[] off;

		parent.addChild(backButton);
		String s = current.getName();
		background.setTexture(GameManager.resources.getLayout(s));
		backButton.addChild(background);
		background.addChild(countLabel);
		background.addChild(progressLabel);
		
		int count = current.getTarget();
		
		String[] names = GameManager.gameData.taskNames;
		// Entry k of taskNames uses valueOffsets[2k] and [2k + 1].
		off = valueOffsets;
		if (s.equalsIgnoreCase(names[0])) {
			countLabel.setPosition(off[0], off[1]);
		}
		else if (s.equalsIgnoreCase(names[1])) {
			countLabel.setPosition(off[2], off[3]);
		}
		else if (s.equalsIgnoreCase(names[2])) {
			countLabel.setPosition(off[4], off[5]);
		}
		else if (s.equalsIgnoreCase(names[3])) {
			// This task's target is shown in thousands; a target of 5000 shows as 5.
			count /= 1000;
			countLabel.setPosition(off[6], off[7]);
		}
		else if (s.equalsIgnoreCase(names[4])) {
			countLabel.setPosition(off[8], off[9]);
		}
		else if (s.equalsIgnoreCase(names[5])) {
			countLabel.setPosition(off[10], off[11]);
		}
		
		progressLabel.setColor(1f, 228 / 255F, 0, 1f);
		// The reward of the current stage, drawn right-aligned in yellow.
		progressLabel.setText(current.getReward() + "");
		progressLabel.setPosition(65f, -87f);
		progressLabel.setAlignment(3);
		
		countLabel.setColor(3 / 255F, 211 / 255F, 1f, 1f);
		countLabel.setText(count + "");
		
		
		backButton.setCenter(240f, 427f);
		backButton.setOnClickListener(new PointerListener() {
			@Override
			public void onPoint(float x, float y) {
				// Taps are ignored while an effect runs on the button, so the card cannot close
				// during its opening animation.
				if (backButton.getRunningEffect() == null) {
					run.run();
					hide();
				}
			}
		});
		
		// Starts the opening animation only if none is running, so repeated calls do not stack
		// effects.
		if (backButton.getRunningEffect() == null) {
			EffectPool.getInstance().valueSequenceRelative(backButton, new int[] {320},
				new float[] {0.1f, 1.0f});
		}
		
		Gamepad.setGamepadCallback(new Gamepad.GamepadCallback() {
			@Override
			public void onReceiveData(KeyState[] keyStates) {
				for (KeyState ks : keyStates) {
					// The first key with state 1 closes the card, and the loop stops there so one
					// batch cannot close it twice.
					if (ks.getKeyState() == 1) {
						if (backButton.getRunningEffect() == null) {
							run.run();
							hide();
						}
						break;
					}
				}
			}
		});
	}

	public void hide() {
		backButton.removeFromParent();
		// Clears the gamepad callback so key presses no longer trigger the closed card.
		Gamepad.setGamepadCallback(null);
	}
	
	public void completeCurrent() {
		String key = currentKey;
		MilestoneSet set = sets.get(key);
		// Order matters: the current milestone is advanced before the set moves on, so a finished
		// milestone is skipped by advanceCurrent.
		set.getCurrent().advance();
		set.advanceCurrent();
		
		// Refreshes the cached milestone, which now points at the set's new current one.
		select(currentKey);
		// Marks the set so the next save writes the new stage sum.
		set.setDirty(true);
	}
}
