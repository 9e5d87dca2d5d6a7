/*
 * Holds the state that every pooled effect shares; recycle clears the first-update flag and the
 * remaining frame count before the effect is reused.
 */
package com.calvera.engine.effects;

public abstract class BaseEffect {

	/** 是否按时钟推进 */
	protected boolean timed = false;
	/** 剩余多少帧 */
	protected int remaining = 0;
	/** 是否需要先设置初始值 */
	protected boolean firstUpdate = false;

	protected BaseEffect() {
	}

	protected void recycle() {
		firstUpdate = false;
		remaining = 0;
	}

}
