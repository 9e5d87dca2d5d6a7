/*
 * Contract for objects advanced by a single no-argument update call.
 */
package com.calvera.engine.input;

/**
 *  
 * Updatable为所有可上传屏幕的实体的接口
 */
public interface Updatable 
{
	void update();
}
