// Stands in for the Bullet wrapper's motion state (com.solbelor.bullet.utils.MotionState): after each
// step jbullet hands it the body's transform, which goes on to the graphics handler.
package com.solbelor.bullet.utils;

public class MotionState extends com.bulletphysics.linearmath.MotionState {

	public interface SyncGraphicsHandler {
		void syncGraphics(Transform transform);
	}

	public Transform worldTransform = new Transform();
	private SyncGraphicsHandler handler;

	public void setSyncGraphicsHandler(SyncGraphicsHandler handler) {
		this.handler = handler;
	}

	@Override
	public com.bulletphysics.linearmath.Transform getWorldTransform(com.bulletphysics.linearmath.Transform out) {
		out.set(worldTransform.toBullet());
		return out;
	}

	@Override
	public void setWorldTransform(com.bulletphysics.linearmath.Transform transform) {
		worldTransform.originPoint.set(transform.origin);
		transform.getRotation(worldTransform.rotation);
		if (handler != null) {
			handler.syncGraphics(worldTransform);
		}
	}
}
