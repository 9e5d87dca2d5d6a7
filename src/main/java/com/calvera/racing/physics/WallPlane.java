/*
 * Static side wall standing at the given x, with its normal facing back toward x = 0.
 */
package com.calvera.racing.physics;

import com.solbelor.bullet.Bullet;
import com.solbelor.bullet.collision.collisionshapes.StaticPlaneShape;
import com.solbelor.bullet.dynamics.DynamicWorld;
import com.solbelor.bullet.dynamics.RigidBody;

public class WallPlane {

	private RigidBody body;

	public WallPlane(float x) {

		// For x = 5 this gives normal (−1,0,0) and constant −5, so the plane is x = 5 facing −x;
		// for x = −5 it gives normal (1,0,0) and plane x = −5.
		body = Bullet.createPhysicsObject(
				new StaticPlaneShape(x > 0 ? -1 : 1, 0, 0, -Math.abs(x)), 0f).body;
		body.setUserPointer(this);
		body.setFriction(2);
	}

	public void addToWorld(DynamicWorld world) {
		world.addRigidBody(body);
	}
}
