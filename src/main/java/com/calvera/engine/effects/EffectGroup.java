/*
 * Holds a sprite's queued animation segments in four separate lists: move, scalar, four-component
 * and rotation. Each list is filled from keyframe arrays through the shared EffectPool. Each
 * update advances only the head segment of every list, so segments within one list run one after
 * another while the four lists run side by side. A head segment that reports it has finished is
 * removed and recycled, and once all lists are empty the group deactivates itself, recycles and
 * returns to the pool. Until activate is called, update does nothing and returns false.
 */
package com.calvera.engine.effects;

import com.calvera.engine.node.Sprite;

import java.util.ArrayList;

public class EffectGroup {

	/** 是否已被激活 */
	private boolean active = false;

	/** 移动特效 */
	private ArrayList<MoveEffect> moveEffects = new ArrayList<MoveEffect>();
	/** 标量特效 */
	private ArrayList<ValueEffect> valueEffects = new ArrayList<ValueEffect>();
	/** 四分量特效 */
	private ArrayList<Vector4Effect> quadEffects = new ArrayList<Vector4Effect>();
	/** 旋转特效 */
	private ArrayList<RotateEffect> rotateEffects = new ArrayList<RotateEffect>();

	protected EffectGroup() {

	}

	/**
	 * 添加移动特效数据
	 * 
	 * @param frames
	 *            移动特效数据各帧的帧数
	 * @param data
	 *            移动特效数据
	 */
	public void addMoveEffects(int[] frames, float[] data) {
		// Neighbouring segments share an endpoint, so n frame counts need n+1 x,y pairs; for
		// example frames {10,20} requires data to hold 6 floats.
		if (((frames.length + 1) * 2) != data.length) {
			throw new IllegalArgumentException();
		}
		for (int i = 0; i < frames.length; i++) {
			MoveEffect move = EffectPool.getInstance().obtainMove();
			move.startTimed(frames[i], data[i * 2], data[i * 2 + 1], data[i * 2 + 2], data[i * 2 + 3]);
			// Only the first segment snaps the sprite to its start point; later segments continue
			// from wherever the previous one left it.
			if (i == 0) {
				move.firstUpdate = true;
			}
			moveEffects.add(move);
		}
	}

	/**
	 * 添加相对移动特效数据
	 * 
	 * @param frames
	 *            移动特效数据各帧的帧数
	 * @param data
	 *            移动特效数据
	 */
	public void addMoveEffectsRelative(int[] frames, float[] data) {
		// Uses the same layout and check as addMoveEffects, but startFrames makes each segment
		// step a fixed amount per update instead of per elapsed frame time.
		if (((frames.length + 1) * 2) != data.length) {
			throw new IllegalArgumentException();
		}
		for (int i = 0; i < frames.length; i++) {
			MoveEffect move = EffectPool.getInstance().obtainMove();
			move.startFrames(frames[i], data[i * 2], data[i * 2 + 1], data[i * 2 + 2], data[i * 2 + 3]);
			if (i == 0) {
				move.firstUpdate = true;
			}
			moveEffects.add(move);
		}
	}

	/**
	 * 添加标量特效数据
	 * 
	 * @param frames
	 *            特效数据各帧的帧数
	 * @param data
	 *            特效数据
	 */
	public void addValueEffects(int[] frames, float[] data) {
		// Needs one value per keyframe: frames {5,5} needs three values, and {1,2,1} goes up to 2
		// over five frames and then back to 1.
		if ((frames.length + 1) != data.length) {
			throw new IllegalArgumentException();
		}
		for (int i = 0; i < frames.length; i++) {
			ValueEffect value = EffectPool.getInstance().obtainValue();
			value.startFirst(frames[i], data[i], data[i + 1]);
			if (i == 0) {
				value.firstUpdate = true;
			}
			valueEffects.add(value);
		}
	}

	/**
	 * 添加标量特效数据
	 * 
	 * @param frames
	 *            特效数据各帧的帧数
	 * @param data
	 *            特效数据
	 */
	public void addValueEffectsRelative(int[] frames, float[] data) {
		if ((frames.length + 1) != data.length) {
			throw new IllegalArgumentException();
		}
		for (int i = 0; i < frames.length; i++) {
			ValueEffect value = EffectPool.getInstance().obtainValue();
			// startSecond makes the effect apply its values through the sprite's relative factor
			// setter instead of the absolute one.
			value.startSecond(frames[i], data[i], data[i + 1]);
			if (i == 0) {
				value.firstUpdate = true;
			}
			valueEffects.add(value);
		}
	}

	/**
	 * 添加旋转特效数据
	 * 
	 * @param frames
	 *            特效数据各帧的帧数
	 * @param data
	 *            特效数据
	 */
	public void addRotateEffects(int[] frames, float pivotX, float pivotY, float[] data) {
		if ((frames.length + 1) != data.length) {
			throw new IllegalArgumentException();
		}
		for (int i = 0; i < frames.length; i++) {
			RotateEffect eff = EffectPool.getInstance().obtainRotate();
			// Mode 1 rotates through transformAt; the relative variant uses mode 2 and
			// transformAtRelative.
			eff.startMode1(frames[i], pivotX, pivotY, data[i], data[i + 1]);
			if (i == 0) {
				eff.firstUpdate = true;
			}
			rotateEffects.add(eff);
		}
	}

		/**
	 * 添加相对旋转特效数据
	 * 
	 * @param frames
	 *            特效数据各帧的帧数
	 * @param data
	 *            特效数据
	 */
	public void addRotateEffectsRelative(int[] frames, float pivotX, float pivotY, float[] data) {
		if ((frames.length + 1) != data.length) {
			throw new IllegalArgumentException();
		}
		for (int i = 0; i < frames.length; i++) {
			RotateEffect eff = EffectPool.getInstance().obtainRotate();
			eff.startMode2(frames[i], pivotX, pivotY, data[i], data[i + 1]);
			if (i == 0) {
				eff.firstUpdate = true;
			}
			rotateEffects.add(eff);
		}
	}

	/**
	 * 添加四分量特效数据
	 * 
	 * @param frames
	 *            特效数据各帧数
	 * @param data
	 *            特效数据
	 */
	public void addQuadEffects(int[] frames, float[][] data) {
		// Each keyframe is itself an array read at indices 0 to 3, and frames.length + 1 keyframes
		// are required.
		if ((frames.length + 1) != data.length) {
			throw new IllegalArgumentException();
		}
		for (int i = 0; i < frames.length; i++) {
			Vector4Effect eff = EffectPool.getInstance().obtainQuad();
			eff.configure(frames[i], data[i], data[i + 1]);
			if (i == 0) {
				eff.firstUpdate = true;
			}
			quadEffects.add(eff);
		}
	}

	/**
	 * 激活特效组，开始执行特效
	 */
	public void activate() {
		active = true;
	}

	/**
	 * 清除特效缓冲池中的特效
	 */
	private void clearEffects() {
		// Removing from the front and recycling each entry returns every unfinished segment to its
		// pool before the group itself goes back.
		while (moveEffects.size() != 0) {
			moveEffects.remove(0).recycle();
		}
		while (valueEffects.size() != 0) {
			valueEffects.remove(0).recycle();
		}
		while (rotateEffects.size() != 0) {
			rotateEffects.remove(0).recycle();
		}
		while (quadEffects.size() != 0) {
			quadEffects.remove(0).recycle();
		}
		// From here on, obtainGroup may hand this group to another caller.
		EffectPool.getInstance().recycleGroup(this);
	}

	/**
	 * 停用特效组，停止执行中的特效
	 */
	public void deactivate() {
		this.active = false;
		this.clearEffects();
	}

	/**
	 * 更新特效组
	 * 
	 * @param sprite
	 *            执行特效的精灵
	 */
	public boolean update(Sprite sprite) {
		if (!active) {
			return false;
		}
		if (moveEffects.size() != 0) {
			if (moveEffects.get(0).update(sprite)) {
				moveEffects.remove(0).recycle();
			}
		}
		if (valueEffects.size() != 0) {
			if (valueEffects.get(0).update(sprite)) {
				valueEffects.remove(0).recycle();
			}
		}
		if (rotateEffects.size() != 0) {
			if (rotateEffects.get(0).update(sprite)) {
				rotateEffects.remove(0).recycle();
			}
		}
		if (quadEffects.size() != 0) {
			if (quadEffects.get(0).update(sprite)) {
				quadEffects.remove(0).recycle();
			}
		}
		// A true result means every list ran out and the group has already been deactivated and
		// pooled.
		if (moveEffects.size() == 0 && valueEffects.size() == 0 && quadEffects.size() == 0 && rotateEffects.size() == 0) {
			deactivate();
			return true;
		} else {
			return false;
		}
	}

}
