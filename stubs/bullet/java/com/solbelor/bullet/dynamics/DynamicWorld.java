// Stands in for the Bullet wrapper's world (com.solbelor.bullet.dynamics.DynamicWorld) on jbullet's.
package com.solbelor.bullet.dynamics;

import com.bulletphysics.collision.broadphase.BroadphaseInterface;
import com.bulletphysics.collision.dispatch.CollisionConfiguration;
import com.bulletphysics.collision.dispatch.CollisionDispatcher;
import com.bulletphysics.dynamics.constraintsolver.ConstraintSolver;

public abstract class DynamicWorld extends com.bulletphysics.dynamics.DiscreteDynamicsWorld {

	/** Called after each step with every pair of bodies in contact. */
	public interface CollisionCallBack {
		void collisionDetected(RigidBody a, RigidBody b);
	}

	protected CollisionCallBack collisionCallBack;

	public DynamicWorld(CollisionDispatcher dispatcher, BroadphaseInterface broadphase, ConstraintSolver solver,
			CollisionConfiguration configuration) {
		super(dispatcher, broadphase, solver, configuration);
	}

	public void setCollisionCallBack(CollisionCallBack callBack) {
		collisionCallBack = callBack;
	}
}
