package com.calvera.engine.input.gesture;

/**
 * 修饰监听器的过滤器基类。
 */
public abstract class Condition {

	/**
	 * 当此返回为true时才接受信号
	 * 
	 * @return - true 当此状态生效时
	 */
	public abstract boolean check();

}
