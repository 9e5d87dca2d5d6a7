package com.calvera.engine.input.gesture;

import com.calvera.engine.touch.PointerInput;

/**
 * 指针监听器
 * 
 * 常用于按下等判定。可能需要对齐手指位置也可以重写{@link #onPoint(float, float)}方法。
 * 
 */
public abstract class PointerListener {

	public void dispatch(PointerInput touch) {
		this.onPoint(touch.getTouchX(), touch.getTouchY());
	}

	/**
	 * 响应点位置
	 * 
	 * @param x
	 * @param y
	 */
	public abstract void onPoint(float x, float y);

}
