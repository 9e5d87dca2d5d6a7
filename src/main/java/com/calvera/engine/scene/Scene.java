/*
 * Base scene with empty draw, update, sensor, touch and end-of-draw callbacks, a name and a
 * visibility flag. onKey returns false, reporting the key as not consumed.
 */
package com.calvera.engine.scene;

import android.hardware.SensorEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

public class Scene {

	private String name;

	public Scene() {

	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void onDraw(GL10 gl) {

	}

	public void onUpdate() {

	}

	public void onSensorEvent(SensorEvent event) {

	}

	public void onTouch(MotionEvent event) {

	}

	/**
	 * 按键事件回调
	 * 
	 * @param event
	 * @return flag 是否消耗了，true不进入默认响应
	 */
	public boolean onKey(KeyEvent event) {
		return false;
	}

	public void onDrawEnd(GL10 gl) {

	}

	/**
	 * Defaults to true; it is protected, so subclasses can read it directly.
	 */
	protected boolean visible = true;

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}

}
