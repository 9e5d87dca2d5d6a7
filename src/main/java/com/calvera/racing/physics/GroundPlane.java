/*
 * Static ground plane at z = 0 with a +z normal, facing against PhysicsWorld's −z gravity; a mass
 * of 0 keeps the body static.
 */
package com.calvera.racing.physics;

import com.solbelor.bullet.Bullet;
import com.solbelor.bullet.collision.collisionshapes.StaticPlaneShape;
import com.solbelor.bullet.dynamics.DynamicWorld;
import com.solbelor.bullet.dynamics.RigidBody;

public class GroundPlane {

	private RigidBody body;

	public GroundPlane() {

		body = Bullet.createPhysicsObject(new StaticPlaneShape(0, 0, 1, 0), 0).body;

		body.setFriction(4);
		body.setUserPointer(this);
	}

	public void addToWorld(DynamicWorld world) {
		world.addRigidBody(body);
	}
}
