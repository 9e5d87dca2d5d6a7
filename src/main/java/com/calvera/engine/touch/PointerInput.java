/*
 * Defines the pointer contract: update reads a MotionEvent, applyTransform maps stored points into
 * view space, and the getters return positions, action and pointer count.
 */
package com.calvera.engine.touch;

import android.view.MotionEvent;

import com.calvera.engine.camera.ViewTransform;

public abstract class PointerInput {

	public abstract void update(MotionEvent event);
	
	public abstract void applyTransform(ViewTransform transform);
	
	public abstract float getX();
	public abstract float getY();
	
	public abstract float getTouchX();
	public abstract float getTouchY();
	
	public abstract int getAction();
	
	public abstract float getXAt(int pos);
	public abstract float getYAt(int pos);
	
	public abstract int getPointerCount();
}
