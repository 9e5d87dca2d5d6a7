// Stands in for the Bullet wrapper's plane shape (com.solbelor.bullet...StaticPlaneShape): normal . p = constant.
package com.solbelor.bullet.collision.collisionshapes;

import javax.vecmath.Vector3f;

public class StaticPlaneShape extends com.bulletphysics.collision.shapes.StaticPlaneShape {
	public StaticPlaneShape(float nx, float ny, float nz, float constant) {
		super(new Vector3f(nx, ny, nz), constant);
	}
}
