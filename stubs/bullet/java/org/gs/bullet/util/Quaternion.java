// Stands in for the Bullet wrapper's quaternion (org.gs.bullet.util.Quaternion): public x, y, z, w.
package org.gs.bullet.util;

import javax.vecmath.Quat4f;

public class Quaternion extends Quat4f {
}
