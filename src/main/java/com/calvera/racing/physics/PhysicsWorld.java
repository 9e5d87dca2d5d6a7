/*
 * Owns the dynamics world, built with a DBVT broadphase and a gravity of 15 along −z, so z is up;
 * stepSimulation advances it by one step.
 */
package com.calvera.racing.physics;

import com.solbelor.bullet.Bullet;
import com.solbelor.bullet.dynamics.DiscreteDynamicsWorld;

import org.gs.bullet.util.Vector3;

public class PhysicsWorld {

	public final DiscreteDynamicsWorld world;

	public PhysicsWorld() {
		world = Bullet.createDefaultDbvtPhysicsWorld(new Vector3(0, 0, -15));
	}

	public void stepSimulation() {
		world.step();
	}
}
