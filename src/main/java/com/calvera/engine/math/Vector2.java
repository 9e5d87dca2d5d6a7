/*
 * Mutable two-float vector that adds offsets in place and can be reset to, and tested against, the
 * origin.
 */
package com.calvera.engine.math;

public class Vector2 {
	
	public float x = 0.0f;
	public float y = 0.0f;
	
	public void add(float offsetX, float offsetY) {
		x += offsetX;
		y += offsetY;
	}
	
	public void addVector(Vector2 v) {
		add(v.x, v.y);
	}
	
	public void clear() {
		x = 0.0f;
		y = 0.0f;
	}
	
	public boolean isZero() {
		return (x == 0.0f && y == 0.0f);
	}

}
