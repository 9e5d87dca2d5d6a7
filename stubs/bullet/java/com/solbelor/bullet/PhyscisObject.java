// Stands in for the Bullet wrapper's body holder (com.solbelor.bullet.PhyscisObject).
package com.solbelor.bullet;

import com.solbelor.bullet.dynamics.RigidBody;

public class PhyscisObject {
	public RigidBody body;
}
