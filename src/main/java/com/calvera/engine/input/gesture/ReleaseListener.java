package com.calvera.engine.input.gesture;

import com.calvera.engine.touch.PointerInput;

/**
 * 释放指针后的监听器
 * 
 * 释放后扩散，进行位置对齐等操作。 常用于一般的点中判定。
 * 
 */
public abstract class ReleaseListener {

	/**
	 * 分发信号
	 * 
	 * @param touch
	 */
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
