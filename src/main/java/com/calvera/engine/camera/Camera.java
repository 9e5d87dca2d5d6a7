package com.calvera.engine.camera;

import android.opengl.GLU;

import com.calvera.engine.node.Node3D;
import com.calvera.engine.geometry.GeometryUtils;
import com.calvera.engine.math.Vector3;

import javax.microedition.khronos.opengles.GL10;

/**
 * <p>
 * 3D <code>Camera</code>
 */
public class Camera {

	// ///////////////////////////////////////////////////////////////////////////
	// / data member
	// ///////////////////////////////////////////////////////////////////////////
	/** parameter passed to gluLookAt */
	private Vector3 position;

	/** Vector from position to focal point. */
	private Vector3 lookOffset;

	/** "Up" vector */
	private Vector3 upVector;

	/** Heading, in rads. */
	private float yaw;

	/** Pitch, in rads. */
	private float pitch;

	/** Temporary vector */
	private float tmpVector[] = new float[3];

	// ///////////////////////////////////////////////////////////////////////////
	// / construction
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * Constructor which initializes the camera properly
	 */
	public Camera() {
		position = new Vector3();
		lookOffset = new Vector3();
		upVector = new Vector3();
		yaw = 0.0f;
		pitch = 0.0f;
		setPosition(0, 0, 0);
		// Default view looks along +y with z up.
		setLookOffset(0, 1, 0);
		setUpVector(0, 0, 1);
	}

	// ///////////////////////////////////////////////////////////////////////////
	// / getter & setter
	// ///////////////////////////////////////////////////////////////////////////
	/**
	 * Set the position of this camera.
	 */
	public void setPosition(float x, float y, float z) {
		// While following, this re-runs follow, so the new position becomes the new offset. That
		// also resets all three follow axes.
		position.x = x;
		position.y = y;
		position.z = z;
		if (target != null) {
			follow(target);
		}
	}

	/**
	 * Set the lookOffset of this camera.
	 */
	public void setLookOffset(float x, float y, float z) {

		lookOffset.x = x;
		lookOffset.y = y;
		lookOffset.z = z;

	}

	/**
	 * Set the upVector of this camera.
	 */
	public void setUpVector(float x, float y, float z) {

		upVector.x = x;
		upVector.y = y;
		upVector.z = z;

	}

	/**
	 * Sets the camera's pitch <br>
	 * Modifies the camera's pitch angle without rotating the camera's position
	 * data.
	 * 
	 * @param pitchDegrees
	 *            (degrees) from horizontal.
	 */
	public void setPitch(float pitchDegrees) {

		// The look offset stays a unit vector. Example: pitch -45 with yaw 0 gives (0, 0.707,
		// -0.707).
		pitch = (float) (pitchDegrees * Math.PI / 180.0);

		setLookOffset((float) (Math.cos(pitch) * Math.sin(yaw)),
				(float) (Math.cos(pitch) * Math.cos(yaw)),
				(float) (Math.sin(pitch)));

		setUpVector(
				(float) (Math.cos(pitch + Math.PI / 2) * Math.sin(yaw)),
				(float) (Math.cos(pitch + Math.PI / 2) * Math
						.cos(yaw)),
				(float) (Math.sin(pitch + Math.PI / 2)));

	}

	/**
	 * Sets the camera's yaw, without rotating its position
	 * 
	 * @param degrees
	 *            degree.
	 */
	public void setYaw(float degrees) {
		yaw = (float) (degrees * Math.PI / 180.0);
		setLookOffset((float) (Math.cos(pitch) * Math.sin(yaw)),
				(float) (Math.cos(pitch) * Math.cos(yaw)),
				(float) (Math.sin(pitch)));
		setUpVector(
				(float) (Math.cos(pitch + Math.PI / 2) * Math.sin(yaw)),
				(float) (Math.cos(pitch + Math.PI / 2) * Math
						.cos(yaw)),
				(float) (Math.sin(pitch + Math.PI / 2)));
	}

	// ///////////////////////////////////////////////////////////////////////////
	// / logic
	// ///////////////////////////////////////////////////////////////////////////
	/**
	 * Roll up
	 * 
	 * @param degrees
	 *            roll angle (degrees)
	 */
	public void rollUp(float degrees) {

		// tmpVector is reused to avoid allocating on every call. Only the up vector changes, so
		// the view direction stays put.
		GeometryUtils.rotate3D(tmpVector, 0, degrees, lookOffset.x,
				lookOffset.y, lookOffset.z, upVector.x, upVector.y, upVector.z);

		// / update upVector
		upVector.x = tmpVector[0];
		upVector.y = tmpVector[1];
		upVector.z = tmpVector[2];

	}

	/**
	 * Turn this {@link Camera}.
	 * 
	 * @param degrees
	 *            pitch change (degrees).
	 */
	public void turn(float degrees) {

		// Adds to the pitch rather than setting it.
		pitch += (float) (degrees * Math.PI / 180.0);

		// / update lookOffset
		setLookOffset((float) (Math.cos(pitch) * Math.sin(yaw)),
				(float) (Math.cos(pitch) * Math.cos(yaw)),
				(float) (Math.sin(pitch)));

		// / update upVector
		setUpVector(
				(float) (Math.cos(pitch + Math.PI / 2) * Math.sin(yaw)),
				(float) (Math.cos(pitch + Math.PI / 2) * Math
						.cos(yaw)),
				(float) (Math.sin(pitch + Math.PI / 2)));
	}

	/**
	 * Move this {@link Camera}.
	 * 
	 * @param l
	 *            move along x.
	 * @param f
	 *            move along y.
	 * @param u
	 *            move along z.
	 */
	public void moveBy(float l, float f, float u) {

		position.add(l, f, u);

		// Shifts the follow offset as well, or apply would snap the camera back to the target.
		if (target != null) {
			followOffset.add(l, f, u);
		}
	}

	private Vector3 followOffset = new Vector3();
	private Node3D target;

	/**
	 * The offset is captured now, so the target keeps its current distance from the camera. All
	 * three axes track.
	 */
	public void follow(Node3D target) {

		this.target = target;

		followOffset.x = this.position.x - target.getX();
		followOffset.y = this.position.y - target.getY();
		followOffset.z = this.position.z - target.getZ();

		followX = true;
		followY = true;
		followZ = true;

	}

	/**
	 * Only y tracks the target. x and z keep whatever position they had.
	 */
	public void followSmooth(Node3D target) {

		this.target = target;

		followOffset.x = this.position.x - target.getX();
		followOffset.y = this.position.y - target.getY();
		followOffset.z = this.position.z - target.getZ();

		followX = false;
		followY = true;
		followZ = false;

	}

	private boolean followX;
	private boolean followY;
	private boolean followZ;

	public void stopFollow() {
		target = null;
	}

	public boolean isFollowing() {
		return target != null;
	}

	public Vector3 getPosition() {
		return position;
	}

	/**
	 * Apply this {@link Camera} to the modelview matrix.
	 */
	public void apply(GL10 gl) {

		// Axes whose follow flag is off keep their last position.
		if (target != null) {
			if (followX) {
				position.x = target.getX() + followOffset.x;
			}
			if (followY) {
				position.y = target.getY() + followOffset.y;
			}
			if (followZ) {
				position.z = target.getZ() + followOffset.z;
			}

		}

		float eye_x = position.x;
		float eye_y = position.y;
		float eye_z = position.z;

		float center_x = eye_x + lookOffset.x;
		float center_y = eye_y + lookOffset.y;
		float center_z = eye_z + lookOffset.z;

		float up_x = upVector.x;
		float up_y = upVector.y;
		float up_z = upVector.z;

		gl.glMatrixMode(GL10.GL_MODELVIEW);

		GLU.gluLookAt(gl, eye_x, eye_y, eye_z, center_x, center_y, center_z,
				up_x, up_y, up_z);

	}

}
