/*
 * Moves four values linearly over a fixed number of updates and pushes each new set to the sprite.
 * Unlike the move and scalar effects, it takes exactly one step per update whatever time has
 * elapsed.
 */
package com.calvera.engine.effects;

import com.calvera.engine.node.Sprite;

public class Vector4Effect extends BaseEffect {

	/** 保存当前值 */
	private float valueX;
	private float valueY;
	private float valueZ;
	private float valueW;

	/** 保存差值 */
	private float deltaX;
	private float deltaY;
	private float deltaZ;
	private float deltaW;

	public void configure(int frames, float[] first, float second[]) {
		remaining = frames;
		valueX = first[0];
		valueY = first[1];
		valueZ = first[2];
		valueW = first[3];
		// Each delta is the step taken per update; for example 0 to 1 over 4 frames steps 0.25.
		deltaX = (second[0] - valueX) / frames;
		deltaY = (second[1] - valueY) / frames;
		deltaZ = (second[2] - valueZ) / frames;
		deltaW = (second[3] - valueW) / frames;
	}

	@Override
	protected void recycle() {
		super.recycle();
		EffectPool.getInstance().recycleQuad(this);
	}

	public boolean update(Sprite sprite) {
		boolean finished = false;
		if (firstUpdate) {
			sprite.setVector4(valueX, valueY, valueZ, valueW);
			firstUpdate = false;
		}
		remaining--;
		valueX += deltaX;
		valueY += deltaY;
		valueZ += deltaZ;
		valueW += deltaW;
		sprite.setVector4(valueX, valueY, valueZ, valueW);
		if (remaining == 0) {
			finished = true;
		}
		return finished;
	}

}
