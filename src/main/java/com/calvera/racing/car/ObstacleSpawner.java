/*
 * Recycles four obstacles in the 3D game scene ahead of the camera. update places a batch of
 * inactive obstacles whenever spawning is allowed, then hides any obstacle the camera has passed
 * and allows the next batch. The spawnReady flag keeps batches from overlapping.
 */
package com.calvera.racing.car;

import com.calvera.engine.camera.Camera;
import com.calvera.engine.util.RandomUtil;
import com.calvera.engine.scene.Scene3D;
import com.calvera.engine.scene.SceneManager;

public class ObstacleSpawner {
	private Obstacle[] obstacles;
	private boolean spawnReady;

	public ObstacleSpawner() {
		Scene3D s = (Scene3D) (SceneManager.getInstance().findLayer("gameScene3D"));
		spawnReady = true;
		// A fixed pool is created once and added to the scene; obstacles are hidden and reused,
		// never recreated.
		obstacles = new Obstacle[4];
		for (int i = 0; i < obstacles.length; i++) {
			obstacles[i] = new Obstacle();
			s.addNode(obstacles[i]);
		}
		resetAll();
	}

	public void resetAll() {
		for (int i = 0; i < obstacles.length; i++) {
			obstacles[i].hide();
		}
		spawnReady = true;
	}

	public void reset(Obstacle o) {
		o.hide();
		spawnReady = true;
	}

	public void update() {
		Camera c = ((Scene3D) (SceneManager.getInstance().findLayer("gameScene3D"))).getCamera();
		// The drawn value sets both how many obstacles this batch may place and how far ahead they
		// go.
		int distance = RandomUtil.randomInt(1, 5);

		if (spawnReady) {
			for (int i = 0; i < obstacles.length; i++) {
				if (!obstacles[i].isActive()) {
					// Each placed obstacle lowers distance, so the first lands farthest ahead.
					// With distance 3 and the camera at y, obstacles go to y + 350, y + 300 and y
					// + 250, then the loop stops.
					obstacles[i].activateAt(RandomUtil.randomInt(-20, 20),
							c.getPosition().y + 200.0f + distance * 50);
					spawnReady = false;
					distance--;
					if (distance == 0) {
						break;
					}
				}
			}
		}

		for (int i = 0; i < obstacles.length; i++) {
			if (obstacles[i].isActive()) {
				// An obstacle behind the camera is hidden, and its removal allows the next batch.
				if (obstacles[i].getPositionY() < c.getPosition().y) {
					obstacles[i].hide();
					spawnReady = true;
				}
			}
		}
	}
}
