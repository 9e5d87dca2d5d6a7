/*
 * Three public floats start at the origin, and callers read or write them directly.
 */
package com.calvera.engine.math;

/**
 * Mutable three-component vector; add shifts all components in place.
 */
public class Vector3 {
	public float x = 0.0f;
	public float y = 0.0f;
	public float z = 0.0f;
	
	public void add(float offsetX, float offsetY, float offsetZ) {
		x += offsetX;
		y += offsetY;
		z += offsetZ;
	}
}
