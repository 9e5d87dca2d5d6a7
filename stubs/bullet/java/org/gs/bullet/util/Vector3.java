// Stands in for the Bullet wrapper's vector (org.gs.bullet.util.Vector3), on jbullet's vecmath.
package org.gs.bullet.util;

import javax.vecmath.Vector3f;

public class Vector3 extends Vector3f {
	public Vector3(float x, float y, float z) {
		super(x, y, z);
	}
}
