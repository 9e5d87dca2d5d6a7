// Stands in for the Bullet wrapper's rigid body (com.solbelor.bullet.dynamics.RigidBody) on jbullet's.
package com.solbelor.bullet.dynamics;

import javax.vecmath.Vector3f;

import com.bulletphysics.collision.shapes.CollisionShape;
import com.bulletphysics.linearmath.MotionState;
import com.solbelor.bullet.utils.Transform;

public class RigidBody extends com.bulletphysics.dynamics.RigidBody {

	public RigidBody(float mass, MotionState motionState, CollisionShape shape, Vector3f localInertia) {
		super(mass, motionState, shape, localInertia);
	}

	/** States 4 (no deactivation) and 5 (no simulation) always take, so a body can switch between them. */
	@Override
	public void setActivationState(int state) {
		if (state == DISABLE_DEACTIVATION || state == DISABLE_SIMULATION) {
			forceActivationState(state);
		} else {
			super.setActivationState(state);
		}
	}

	/** Teleports the body. */
	public void setWorldTransform(Transform transform) {
		setCenterOfMassTransform(transform.toBullet());
	}
}
