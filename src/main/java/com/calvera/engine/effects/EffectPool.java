/*
 * Keeps free lists of effect groups and of each effect kind, so animations reuse objects instead
 * of allocating new ones. The obtain methods take the first pooled object, or create one when the
 * list is empty. The recycle methods append to a list and are called from the effects' own
 * recycle. Each public sequence method finds or obtains the sprite's group, appends segments built
 * from keyframe arrays, stores the group on the sprite and activates it. getInstance creates one
 * shared instance lazily.
 */
package com.calvera.engine.effects;

import com.calvera.engine.node.Sprite;

import java.util.ArrayList;

/**
 * 特效池，负责各种效果的重用、生成、创建和回收
 * 
 */
public class EffectPool {

	/**
	 * Created by the first getInstance call and reused by every later caller.
	 */
	private static EffectPool instance;

	/** 特效组重用池 */
	private ArrayList<EffectGroup> groups = new ArrayList<EffectGroup>();

	/** 移动特效重用池 */
	private ArrayList<MoveEffect> moveEffects = new ArrayList<MoveEffect>();
	/** 标量特效重用池 */
	private ArrayList<ValueEffect> valueEffects = new ArrayList<ValueEffect>();

	/** 旋转特效重用池 */
	private ArrayList<RotateEffect> rotateEffects = new ArrayList<RotateEffect>();

	/** 四分量特效重用池 */
	private ArrayList<Vector4Effect> quadEffects = new ArrayList<Vector4Effect>();

	protected EffectPool() {
	}

	/** 回收移动效果 */
	protected void recycleMove(MoveEffect target) {
		// Entries are not checked for duplicates, so each effect must be recycled exactly once or
		// it could be handed out twice.
		moveEffects.add(target);
	}
	/** 回收标量效果 */
	protected void recycleValue(ValueEffect target) {
		valueEffects.add(target);
	}
	/** 回收旋转效果 */
	protected void recycleRotate(RotateEffect target) {
		rotateEffects.add(target);
	}
	/** 回收四分量效果 */
	protected void recycleQuad(Vector4Effect target) {
		quadEffects.add(target);
	}
	/** 回收特效组 */
	protected void recycleGroup(EffectGroup target) {
		groups.add(target);
	}

	/** 获得一个可用的移动特效 */
	protected MoveEffect obtainMove() {
		if (moveEffects.size() == 0) {
			return new MoveEffect();
		} else {
			// Takes the entry from the front of the list. Fields that recycle did not reset, such
			// as the timed flag and the steps, keep their old values, so the caller must restart
			// the effect with a start or configure call.
			return moveEffects.remove(0);
		}
	}

	/** 获得一个可用的标量特效 */
	protected ValueEffect obtainValue() {
		if (valueEffects.size() == 0) {
			return new ValueEffect();
		} else {
			return valueEffects.remove(0);
		}
	}

	/** 获得一个可用的旋转特效 */
	protected RotateEffect obtainRotate() {
		if (rotateEffects.size() == 0) {
			return new RotateEffect();
		} else {
			return rotateEffects.remove(0);
		}
	}

	/** 获得一个可用的四分量特效 */
	protected Vector4Effect obtainQuad() {
		if (quadEffects.size() == 0) {
			return new Vector4Effect();
		} else {
			return quadEffects.remove(0);
		}
	}

	/** 获得一个可用的特效组 */
	protected EffectGroup obtainGroup() {
		if (groups.size() == 0) {
			return new EffectGroup();
		} else {
			return groups.remove(0);
		}
	}

	/**
	 * 设置精灵特效数据
	 * 
	 * @param sprite
	 *            目标精灵
	 * @param frames
	 *            移动数据帧
	 * @param data
	 *            数据帧数组，第一个数据即是数据帧的第一个数据
	 */
	public void moveSequence(Sprite sprite, int[] frames, float[] data) {

		EffectGroup group;
		// When the sprite already has a group, the new segments are appended after any still
		// queued, so they start only once earlier segments of the same kind finish.
		if (sprite.getEffectGroup() == null) {
			group = obtainGroup();
		} else {
			group = sprite.getEffectGroup();
		}
		group.addMoveEffects(frames, data);
		// Links a newly obtained group to the sprite; when the group was already the sprite's own,
		// this stores the same reference again.
		sprite.setEffectGroup(group);
		// Activation comes last, so the group starts updating only after its segments are in
		// place.
		group.activate();
	}

	/**
	 * 设置精灵特效数据
	 * 
	 * @param sprite
	 *            目标精灵
	 * @param frames
	 *            移动数据帧
	 * @param data
	 *            数据帧数组，第一个数据即是数据帧的第一个数据
	 */
	public void moveSequenceRelative(Sprite sprite, int[] frames, float[] data) {

		EffectGroup group;
		if (sprite.getEffectGroup() == null) {
			group = obtainGroup();
		} else {
			group = sprite.getEffectGroup();
		}
		group.addMoveEffectsRelative(frames, data);
		sprite.setEffectGroup(group);
		group.activate();

	}

	/**
	 * 设置精灵特效数据
	 * 
	 * @param sprite
	 *            目标精灵
	 * @param frames
	 *            移动数据帧
	 * @param data
	 *            数据帧数组，第一个数据即是数据帧的第一个数据
	 */
	public void valueSequenceRelative(Sprite sprite, int[] frames, float[] data) {

		EffectGroup group;
		if (sprite.getEffectGroup() == null) {
			group = obtainGroup();
		} else {
			group = sprite.getEffectGroup();
		}
		group.addValueEffectsRelative(frames, data);
		sprite.setEffectGroup(group);
		group.activate();

	}

	/**
	 * 设置精灵特效数据
	 * 
	 * @param sprite
	 *            目标精灵
	 * @param frames
	 *            移动数据帧
	 * @param data
	 *            数据帧数组，第一个数据即是数据帧的第一个数据
	 */
	public void valueSequence(Sprite sprite, int[] frames, float[] data) {

		EffectGroup group;
		if (sprite.getEffectGroup() == null) {
			group = obtainGroup();
		} else {
			group = sprite.getEffectGroup();
		}
		group.addValueEffects(frames, data);
		sprite.setEffectGroup(group);
		group.activate();

	}

	/**
	 * 设置旋转效果数据
	 */
	public void rotateSequence(Sprite sprite, int[] frames, float pivotX, float pivotY,
			float[] data) {

		EffectGroup group;
		if (sprite.getEffectGroup() == null) {
			group = obtainGroup();
		} else {
			group = sprite.getEffectGroup();
		}
		// data holds frames.length + 1 angles; every segment shares the same pivot.
		group.addRotateEffects(frames, pivotX, pivotY, data);
		sprite.setEffectGroup(group);
		group.activate();
	}

	/**
	 * 设置相对旋转效果数据
	 */
	public void rotateSequenceRelative(Sprite sprite, int[] frames, float pivotX, float pivotY,
			float[] data) {

		EffectGroup group;
		if (sprite.getEffectGroup() == null) {
			group = obtainGroup();
		} else {
			group = sprite.getEffectGroup();
		}
		group.addRotateEffectsRelative(frames, pivotX, pivotY, data);
		sprite.setEffectGroup(group);
		group.activate();
	}

	/**
	 * 设置动画效果数据
	 */
	public void quadSequence(Sprite sprite, int[] frames, float[][] values) {

		// 如果当前精灵之前没有设置过特效组，
		// 则获得一个可用的特效组，并将其激活
		EffectGroup group;
		if (sprite.getEffectGroup() == null) {
			group = obtainGroup();
		} else {
			group = sprite.getEffectGroup();
		}
		group.addQuadEffects(frames, values);
		sprite.setEffectGroup(group);
		group.activate();
	}

	/** Scales the sprite through the values, as valueSequenceRelative. */
	public void scale(Sprite sprite, int[] frames, float[] data) {
		valueSequenceRelative(sprite, frames, data);
	}

	/** Turns the sprite about a world point through the angles, as rotateSequence. */
	public void rotate(Sprite sprite, int[] frames, float pivotX, float pivotY, float[] data) {
		rotateSequence(sprite, frames, pivotX, pivotY, data);
	}

	/** Fades the sprite through the alpha values, as valueSequence. */
	public void fade(Sprite sprite, int[] frames, float[] data) {
		valueSequence(sprite, frames, data);
	}

	public static EffectPool getInstance() {
		// On the first call this builds the pool; every later call returns that same object.
		if (instance == null) {
			instance = new EffectPool();
		}
		return instance;
	}
}
