package com.calvera.engine.effects;

import com.calvera.engine.node.Sprite;
import com.calvera.engine.timing.FrameClock;

/**
 * X/Y轴特效
 * 
 */
public class MoveEffect extends BaseEffect {

	/** 保存当前X/Y值，即初始值 */
	private float x;
	private float y;

	/** 毎次更新的X/Y步进值 */
	private float stepX;
	private float stepY;

	/**
	 * Clock-driven: each update advances by FrameClock.getFrameTime() truncated to whole frames.
	 * Example: 0 to 100 over 10 frames steps 10.
	 */
	public void startTimed(int frames, float fromX, float fromY, float toX, float toY) {
		remaining = frames;
		timed = true;
		x = fromX;
		y = fromY;
		stepX = (toX - x) / frames;
		stepY = (toY - y) / frames;
	}

	/**
	 * Advances exactly one step per update.
	 */
	public void startFrames(int frames, float fromX, float fromY, float toX, float toY) {
		timed = false;
		remaining = frames;
		x = fromX;
		y = fromY;
		stepX = (toX - x) / frames;
		stepY = (toY - y) / frames;
	}

	@Override
	protected void recycle() {
		super.recycle();
		EffectPool.getInstance().recycleMove(this);
	}

	public boolean update(Sprite sprite) {
		boolean finished = false;
		if (firstUpdate) {
			// The data are world points: ShopScene and PauseMenu slide children of moved stages.
			sprite.moveTo(x, y);
			firstUpdate = false;
		}
		if (timed) {
			int frames = (int) FrameClock.getFrameTime();
			// Clamps the last advance so the sprite lands on the target. Example: 3 remaining and
			// 5 elapsed moves 3 steps. Landing exactly on 0 only finishes on the next update, with
			// no movement.
			if (remaining - frames < 0) {
				frames = remaining;
				remaining = 0;
				finished = true;
			} else {
				remaining -= frames;
			}
			// The move is relative, so other position changes made during the effect are kept.
			sprite.moveBy(frames * stepX, frames * stepY);
		} else {
			remaining--;
			sprite.moveBy(stepX, stepY);
			if (remaining == 0) {
				finished = true;
			}
		}

		return finished;
	}

}
