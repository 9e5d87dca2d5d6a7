/*
 * Spinning coin-model pickup whose physics body joins the world once, at construction, and is then
 * switched in and out of simulation rather than removed. The body's user pointer is this object.
 * activateAt shows the object and places it, hide makes it invisible and takes the body out of
 * simulation, and placeAt keeps the sprite and the body at the same pose.
 */
package com.calvera.racing.car;

import com.solbelor.bullet.PhyscisObject;
import com.solbelor.bullet.utils.MotionState;
import com.solbelor.bullet.utils.Transform;
import com.calvera.engine.input.Updatable;
import com.calvera.engine.scene.sprite.ModelSprite;
import com.calvera.racing.config.GameManager;

public class Obstacle extends ModelSprite
{
	public Obstacle()
	{
		super(GameManager.resources.coin);
		setScale(0.8F);
		// Turns 5 degrees per update about z, so spin speed follows frame rate.
		addUpdatable(new Updatable() {
			@Override
			public void update() {
				rotate(5.0F, 0.0F, 0.0F, 1.0F);
			}
		});
		physicsObject = GameManager.resources.acquirePhysics(GameManager.resources.coin);
		// Flag 4: the body reports contacts but does not push other bodies
		physicsObject.body.setCollisionFlags(physicsObject.body.getCollisionFlags() | 0x4);
		physicsObject.body.setUserPointer(this);
		MotionState motionState = new MotionState();
		physicsObject.body.setMotionState(motionState);
		GameManager.physicsWorld.world.addRigidBody(physicsObject.body);
		hide();
	}

	public void activateAt(float x, float y)
	{
		setVisible(true);
		// 4: keep simulating, 5: take out of the simulation
		physicsObject.body.setActivationState(4);
		placeAt(x, y, 0.0F);
	}

	public void hide()
	{
		setVisible(false);
		physicsObject.body.setActivationState(5);
	}

	/**
	 * Resets rotation and copies the world position into the reused transform, so the body matches
	 * the sprite.
	 */
	public void placeAt(float x, float y, float z) {
		setPosition(x, y, z);
		setRotation(0.0F, 0.0F, 0.0F, 1.0F);
		this.transform.originPoint.set(getWorldX(), getWorldY(), getWorldZ());
		this.transform.setRotation(0.0F, 0.0F, 0.0F, 1.0F);
		this.physicsObject.body.setWorldTransform(this.transform);
	}

	private PhyscisObject physicsObject;

	private Transform transform = new Transform();
}
