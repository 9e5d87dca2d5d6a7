/*
 * Animates one scalar factor on a sprite. On each update it applies the reciprocal of the previous
 * value and then the new one, through the absolute or the relative setter chosen at start.
 */
package com.calvera.engine.effects;

import com.calvera.engine.node.Sprite;
import com.calvera.engine.timing.FrameClock;

/**
 * 标量特效
 * 
 */
public class ValueEffect extends BaseEffect {

	/** 是否使用第一个设置方法 */
	private boolean useFirstSetter;

	/** 当前值 */
	private float value;

	/** 毎次更新的步进值 */
	private float step;

	public void startFirst(int frames, float firstParam, float secondParam) {
		remaining = frames;
		useFirstSetter = true;
		timed = true;

		value = firstParam;
		// The per-frame step: going from 1 to 2 over 4 frames gives 0.25.
		step = (secondParam - firstParam) / frames;
	}

	public void startSecond(int frames, float firstParam, float secondParam) {
		remaining = frames;
		useFirstSetter = false;
		timed = true;

		value = firstParam;
		step = (secondParam - firstParam) / frames;
	}

	@Override
	protected void recycle() {
		super.recycle();
		EffectPool.getInstance().recycleValue(this);
	}

	public boolean update(Sprite sprite) {
		boolean finished = false;
		if (firstUpdate) {
			if (useFirstSetter) {
				sprite.applyFactor(value);
			} else {
				sprite.applyFactorRelative(value);
			}
			firstUpdate = false;
		}
		if (timed) {
			// Elapsed time is cut to whole frames, so a frame time below 1 advances the value by
			// nothing this update.
			int frames = (int) FrameClock.getFrameTime();
			// When more frames have elapsed than remain, only the remaining frames are applied, so
			// the value lands on its end point and the effect finishes.
			if (remaining - frames < 0) {
				frames = remaining;
				remaining = 0;
				finished = true;
			} else {
				remaining -= frames;
			}
			// 先用倒数抵消上一次的值，再应用新值
			if (useFirstSetter) {
				sprite.applyFactor(1/value);
				value += frames * step;
				sprite.applyFactor(value);
			} else {
				sprite.applyFactorRelative(1/value);
				value += frames * step;
				sprite.applyFactorRelative(value);
			}
		} else {
			if (useFirstSetter) {
				sprite.applyFactor(1/value);
				value += step;
				remaining--;
				sprite.applyFactor(value);
			} else {
				sprite.applyFactorRelative(1/value);
				value += step;
				remaining--;
				sprite.applyFactorRelative(value);
			}
			if (remaining == 0) {
				finished = true;
			}
		}
		return finished;
	}

}
