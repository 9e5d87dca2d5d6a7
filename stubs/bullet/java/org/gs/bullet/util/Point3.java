// Stands in for the Bullet wrapper's point (org.gs.bullet.util.Point3): public x, y, z and set(x, y, z).
package org.gs.bullet.util;

import javax.vecmath.Vector3f;

public class Point3 extends Vector3f {
}
