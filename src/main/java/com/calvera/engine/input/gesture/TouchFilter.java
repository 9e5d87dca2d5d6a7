package com.calvera.engine.input.gesture;

import com.calvera.engine.touch.PointerInput;

/**
 * 修饰监听器的过滤器基类。
 */
public abstract class TouchFilter {

	/**
	 * 返回值为true时才接受信号。
	 */
	public abstract boolean accept(PointerInput touch);
}
