// Stands in for the Bullet wrapper's transform (com.solbelor.bullet.utils.Transform): origin and rotation.
package com.solbelor.bullet.utils;

import javax.vecmath.AxisAngle4f;
import javax.vecmath.Matrix4f;

import org.gs.bullet.util.Point3;
import org.gs.bullet.util.Quaternion;

public class Transform {
	public Point3 originPoint = new Point3();
	public Quaternion rotation = new Quaternion();

	public Transform() {
		rotation.w = 1;
	}

	/** Rotation of angle radians about the axis (x, y, z). */
	public void setRotation(float angle, float x, float y, float z) {
		rotation.set(new AxisAngle4f(x, y, z, angle));
	}

	/** The same transform in jbullet's form. */
	public com.bulletphysics.linearmath.Transform toBullet() {
		return new com.bulletphysics.linearmath.Transform(new Matrix4f(rotation, originPoint, 1f));
	}
}
