/*
 * Base for move handlers: dispatch pulls touch x and y from the pointer and hands them to onPoint.
 */
package com.calvera.engine.input.gesture;

import com.calvera.engine.touch.PointerInput;

/**
 * 移动监听器
 */
public abstract class MoveListener {

	public void dispatch(PointerInput touch) {
		this.onPoint(touch.getTouchX(), touch.getTouchY());
	}

	/**
	 * @param x
	 * @param y
	 */
	public abstract void onPoint(float x, float y);

}
