// Stands in for the Bullet wrapper's discrete world (com.solbelor.bullet.dynamics.DiscreteDynamicsWorld).
package com.solbelor.bullet.dynamics;

import java.util.ArrayList;

import com.bulletphysics.collision.broadphase.BroadphaseInterface;
import com.bulletphysics.collision.dispatch.CollisionConfiguration;
import com.bulletphysics.collision.dispatch.CollisionDispatcher;
import com.bulletphysics.collision.narrowphase.PersistentManifold;
import com.bulletphysics.dynamics.constraintsolver.ConstraintSolver;

public class DiscreteDynamicsWorld extends DynamicWorld {

	public DiscreteDynamicsWorld(CollisionDispatcher dispatcher, BroadphaseInterface broadphase,
			ConstraintSolver solver, CollisionConfiguration configuration) {
		super(dispatcher, broadphase, solver, configuration);
	}

	/** Advances 1/30 s, then reports every touching pair (collected first, as the callback may change the world). */
	public void step() {
		stepSimulation(1 / 30f, 10);
		if (collisionCallBack == null) {
			return;
		}
		ArrayList<PersistentManifold> touching = new ArrayList<PersistentManifold>();
		for (int i = 0; i < getDispatcher().getNumManifolds(); i++) {
			PersistentManifold manifold = getDispatcher().getManifoldByIndexInternal(i);
			if (manifold.getNumContacts() > 0) {
				touching.add(manifold);
			}
		}
		for (PersistentManifold manifold : touching) {
			collisionCallBack.collisionDetected((RigidBody) manifold.getBody0(), (RigidBody) manifold.getBody1());
		}
	}
}
