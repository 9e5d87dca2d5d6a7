/*
 * Base for drag handlers: dispatch reads the pointer's touch coordinates and forwards them to
 * onPoint.
 */
package com.calvera.engine.input.gesture;

import com.calvera.engine.touch.PointerInput;

/**
 * 拖动监听器
 * 
 */
public abstract class DragListener {

	public void dispatch(PointerInput pointer) {
		this.onPoint(pointer.getTouchX(), pointer.getTouchY());
	}

	/**
	 * 操作点位置。
	 * 
	 * @param x
	 * @param y
	 */
	public abstract void onPoint(float x, float y);
}
