// Stands in for the Bullet wrapper's factory (com.solbelor.bullet.Bullet), backed by jbullet.
package com.solbelor.bullet;

import javax.vecmath.Vector3f;

import com.bulletphysics.collision.broadphase.DbvtBroadphase;
import com.bulletphysics.collision.dispatch.CollisionDispatcher;
import com.bulletphysics.collision.dispatch.DefaultCollisionConfiguration;
import com.bulletphysics.collision.shapes.CollisionShape;
import com.bulletphysics.dynamics.constraintsolver.SequentialImpulseConstraintSolver;
import com.solbelor.bullet.dynamics.DiscreteDynamicsWorld;
import com.solbelor.bullet.dynamics.RigidBody;
import com.solbelor.bullet.utils.MotionState;

import org.gs.bullet.util.Vector3;

public class Bullet {

	public static DiscreteDynamicsWorld createDefaultDbvtPhysicsWorld(Vector3 gravity) {
		DefaultCollisionConfiguration configuration = new DefaultCollisionConfiguration();
		DiscreteDynamicsWorld world = new DiscreteDynamicsWorld(new CollisionDispatcher(configuration),
				new DbvtBroadphase(), new SequentialImpulseConstraintSolver(), configuration);
		world.setGravity(gravity);
		return world;
	}

	/** Mass 0 makes a static body. */
	public static PhyscisObject createPhysicsObject(CollisionShape shape, float mass) {
		return createPhysicsObject(shape, mass, null);
	}

	public static PhyscisObject createPhysicsObject(CollisionShape shape, float mass, MotionState motionState) {
		Vector3f inertia = new Vector3f();
		shape.calculateLocalInertia(mass, inertia);
		PhyscisObject object = new PhyscisObject();
		object.body = new RigidBody(mass, motionState, shape, inertia);
		return object;
	}
}
