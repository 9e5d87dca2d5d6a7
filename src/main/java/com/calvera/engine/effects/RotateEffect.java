/*
 * Turns a Sprite about a pivot over a number of frames. A start method stores the pivot, the start
 * angle, the frame count and the per-frame step, and each update turns the sprite by the step
 * times the frames that passed. The first update also turns it by the start angle. Both start
 * methods set timed, so after them update always counts frames through FrameClock and returns true
 * on the call that uses up the last frame.
 */
package com.calvera.engine.effects;

import com.calvera.engine.node.Sprite;
import com.calvera.engine.timing.FrameClock;

/**
 * Rotates around a pivot. Mode 1 uses transformAt and mode 2 transformAtRelative; any other mode
 * changes nothing.
 */
public class RotateEffect extends BaseEffect {

	/** X坐标中心点 */
	private float pivotX;
	/** Y坐标中心点 */
	private float pivotY;

	/**
	 * 动画开始时的旋转角度
	 */
	private float startValue;
	/** 毎帧的步进旋转角度 */
	private float stepValue;

	/** 效果模式 */
	private int mode;

	/**
	 * 以模式1设置特效
	 * 
	 * @param frames
	 *            帧数
	 * @param rotatX
	 *            X坐标中心点
	 * @param rotatY
	 *            Y坐标中心点
	 * @param startrota
	 *            开始的旋转角度
	 * @param destrota
	 *            目标旋转角度
	 */
	public void startMode1(int frames, float rotatX, float rotatY, float startrota,
			float destrota) {
		timed = true;
		this.remaining = frames;
		this.pivotX = rotatX;
		this.pivotY = rotatY;
		this.startValue = startrota;
		// Per-frame step. Example: 1 to 2 over 4 frames gives 0.25.
		this.stepValue = (destrota - startrota) / frames;
		mode = 1;
	}

	/**
	 * 以模式2设置特效
	 * 
	 * @param frames
	 *            帧数
	 * @param rotatX
	 *            X坐标中心点
	 * @param rotatY
	 *            Y坐标中心点
	 * @param startrota
	 *            开始的旋转角度
	 * @param destrota
	 *            目标旋转角度
	 */
	public void startMode2(int frames, float rotatX, float rotatY, float startrota,
			float destrota) {
		timed = true;
		this.remaining = frames;
		this.pivotX = rotatX;
		this.pivotY = rotatY;
		this.startValue = startrota;
		this.stepValue = (destrota - startrota) / frames;
		mode = 2;

	}

	@Override
	protected void recycle() {
		super.recycle();
		// The base cleanup runs before the effect goes back to EffectPool.
		EffectPool.getInstance().recycleRotate(this);
	}

	public boolean update(Sprite sprite) {
		boolean finished = false;

		// 初始旋转角度
		if (firstUpdate) {

			switch (mode) {
			case 1:
				// Sprite's transformAt and transformAtRelative both add to the current rotation,
				// so startValue acts as a turn on top of the present angle, not as an absolute
				// angle.
				sprite.transformAt(startValue, pivotX, pivotY);
				break;
			case 2:
				sprite.transformAtRelative(startValue, pivotX, pivotY);
				break;

			default:
				break;
			}
			firstUpdate = false;
		}

		if (timed) {
			// FrameClock's frame time cut to whole frames; a value below 1 gives 0 and turns
			// nothing this call.
			int times = (int) FrameClock.getFrameTime();
			// Same clamp as MoveEffect: overshooting frames are cut to what remains.
			if (remaining - times < 0) {
				times = remaining;
				remaining = 0;
				finished = true;
			} else {
				// When times equals remaining, remaining reaches 0 here without finishing; the
				// next call clamps times to 0 and returns true.
				remaining -= times;
			}
			switch (mode) {
			case 1:
				// Passes this update's accumulated step, not the absolute angle.
				sprite.transformAt(times * stepValue, pivotX, pivotY);
				break;
			case 2:
				sprite.transformAtRelative(times * stepValue, pivotX, pivotY);
				break;

			default:
				break;
			}
		} else {

			remaining--;
			switch (mode) {
			case 1:
				sprite.transformAt(stepValue, pivotX, pivotY);
				break;
			case 2:
				sprite.transformAtRelative(stepValue, pivotX, pivotY);
				break;

			default:
				break;
			}
			if (remaining == 0) {
				finished = true;
			}
		}
		return finished;
	}

}
