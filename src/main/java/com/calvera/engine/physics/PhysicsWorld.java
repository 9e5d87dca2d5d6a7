/*
 * Advances a shared static Box2D World by a fixed 1/30 second on each step call, and does nothing
 * while world is null.
 */
package com.calvera.engine.physics;

import com.badlogic.gdx.physics.box2d.World;

public class PhysicsWorld {

	public static World world;

	/**
	 * 推进物理世界一步并清除作用力。
	 */
	public static void step() {
		if (world != null) {
			// 模拟的步骤
			float delta = 1 / 30f;
			int velocityIterations = 10;
			int positionIterations = 10;

			world.step(delta, velocityIterations, positionIterations);
			world.clearForces();
		}
	}
}
