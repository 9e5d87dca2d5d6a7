/*
 * Abstract base that requires a public recycle method for returning an object to reuse.
 */
package com.calvera.engine.effects;

public abstract class PoolItem {
	
	/** 回收特效 */
	public abstract void recycle();

}
