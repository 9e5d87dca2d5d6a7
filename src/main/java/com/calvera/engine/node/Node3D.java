/*
 * Keeps a tree of 3D nodes whose position and orientation are stored in world terms, so every move
 * or turn walks the subtree and applies the same change to each child. Turns go through turn,
 * which swings a node's position about a point and premultiplies its orientation by the rotation.
 * setRotation and rotate first work out that rotation from the wanted orientation. The static
 * scratch arrays are shared by every node, so transform calls must not overlap. update,
 * onSensorEvent and render walk the children in order, and render skips hidden subtrees.
 */
package com.calvera.engine.node;

import android.hardware.SensorEvent;
import android.opengl.Matrix;

import com.calvera.engine.input.SensorListener;
import com.calvera.engine.input.Updatable;
import com.calvera.engine.list.CachedList;
import com.calvera.engine.scene.Scene3D.RenderQueue;
import com.calvera.engine.touch.PointerInput;
import com.solbelor.glengine3d.opengl.model.BoundingBox;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * Node of the 3D scene. Positions and orientations are world values: moving or turning a node
 * carries its children along, and applyTransform needs no parent. Scale is the node's own.
 */
public class Node3D {

	/** Colour the model is drawn with; a translucent one is drawn after the opaque ones. */
	public static class Material {
		public float red = 1, green = 1, blue = 1, alpha = 1;
		public boolean translucent;
	}

	protected Material material = new Material();

	private Node3D parent;
	private CachedList<Node3D> children = new CachedList<Node3D>();
	private ArrayList<Updatable> updatables = new ArrayList<Updatable>();
	private ArrayList<SensorListener> sensorListeners = new ArrayList<SensorListener>();

	private float x, y, z;
	private float scaleX = 1, scaleY = 1, scaleZ = 1;
	/**
	 * A pure rotation in column-major GL order; scale is kept apart, so the transpose of this
	 * matrix is its inverse.
	 */
	private final float[] orientation = new float[16];
	private BoundingBox boundingBox;
	private boolean visible = true;

	private static final float[] target = new float[16];
	private static final float[] turn = new float[16];
	private static final float[] product = new float[16];
	/** A vector, w 0, and its turned copy. */
	private static final float[] point = new float[8];

	public Node3D() {
		Matrix.setIdentityM(orientation, 0);
	}

	// ----------------------------------------------------------------------- tree

	public void addChild(Node3D child) {
		// Positions are world values, so attaching moves nothing; the child only follows this
		// node's later moves and turns.
		child.detach();
		child.parent = this;
		children.add(child);
	}

	public Node3D getParent() {
		return parent;
	}

	public void detach() {
		if (parent != null) {
			parent.children.remove(this);
			parent = null;
		}
	}

	// ----------------------------------------------------------------------- transform

	public void setPosition(float x, float y, float z) {
		// Example: a node at x 1 moved to 3 translates by 2, and a child at 5 ends at 7.
		translate(x - this.x, y - this.y, z - this.z);
	}

	public void translate(float dx, float dy, float dz) {
		x += dx;
		y += dy;
		z += dz;
		for (int i = 0; i < children.size(); i++) {
			children.get(i).translate(dx, dy, dz);
		}
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getZ() {
		return z;
	}

	/** Turns the node to an orientation of degrees about the axis. */
	public void setRotation(float degrees, float ax, float ay, float az) {
		Matrix.setRotateM(target, 0, degrees, ax, ay, az);
		turnTo(target);
	}

	/** Turns the node in place about an axis of its own. */
	public void rotate(float degrees, float ax, float ay, float az) {
		// rotateM multiplies orientation by the axis rotation on the right, so the axis is taken
		// in the node's own frame.
		Matrix.rotateM(target, 0, orientation, 0, degrees, ax, ay, az);
		turnTo(target);
	}

	/**
	 * Turns the node about a world axis through the point (px, py, pz).
	 */
	public void rotateAbout(float degrees, float px, float py, float pz, float ax, float ay,
			float az) {
		Matrix.setRotateM(turn, 0, degrees, ax, ay, az);
		turn(turn, px, py, pz);
	}

	/** Turns the node to the orientation about its own position. */
	private void turnTo(float[] orientationTo) {
		// The transpose of the current orientation is its inverse, so the wanted orientation times
		// it is the turn from the current orientation to the wanted one. Example: at 90 degrees
		// about z, setRotation(90, 0, 0, 1) gives the identity, and nothing moves.
		Matrix.transposeM(product, 0, orientation, 0);
		Matrix.multiplyMM(turn, 0, orientationTo, 0, product, 0);
		// Turning about the node's own position leaves it in place but swings the children around
		// it.
		turn(turn, x, y, z);
		// Takes the wanted orientation as it is, so rounding in the turn cannot build up.
		System.arraycopy(orientationTo, 0, orientation, 0, 16);
	}

	/** Applies the rotation matrix to the node and its children about the point. */
	private void turn(float[] rotation, float px, float py, float pz) {
		point[0] = x - px;
		point[1] = y - py;
		point[2] = z - pz;
		// The result goes to point[4..7], apart from the input at point[0..3], so the input is not
		// overwritten while it is read.
		Matrix.multiplyMV(point, 4, rotation, 0, point, 0);
		x = point[4] + px;
		y = point[5] + py;
		z = point[6] + pz;
		// The result goes to product because orientation is one of the inputs and must not receive
		// the result directly.
		Matrix.multiplyMM(product, 0, rotation, 0, orientation, 0);
		System.arraycopy(product, 0, orientation, 0, 16);
		for (int i = 0; i < children.size(); i++) {
			// turn never writes rotation, so every child gets the same one, and point is free
			// again once x, y and z are set.
			children.get(i).turn(rotation, px, py, pz);
		}
	}

	public void setScale(float scale) {
		setSize(scale, scale, scale);
	}

	/** Scales the node's own model along each axis. */
	public void setSize(float sx, float sy, float sz) {
		// Only this node's model is scaled; children and the turn math never see it.
		scaleX = sx;
		scaleY = sy;
		scaleZ = sz;
	}

	/**
	 * Multiplies the current matrix by the node's world transform.
	 */
	public void applyTransform(GL10 gl) {
		// Scale applies to the model first, then the orientation, then the world position; the
		// caller's matrix should not hold the parent's transform, because that is already in x, y
		// and z.
		gl.glTranslatef(x, y, z);
		gl.glMultMatrixf(orientation, 0);
		gl.glScalef(scaleX, scaleY, scaleZ);
	}

	// ----------------------------------------------------------------------- bounds

	public void setBoundingBox(BoundingBox box) {
		boundingBox = box;
	}

	/** Scaled extent along x; 0 without a bounding box. */
	public float getWidth() {
		return boundingBox == null ? 0 : boundingBox.getSizeX() * scaleX;
	}

	/** Scaled extent along y; 0 without a bounding box. */
	public float getHeight() {
		return boundingBox == null ? 0 : boundingBox.getSizeY() * scaleY;
	}

	public float getTopY() {
		// Ignores orientation. Example: y 2, maxY 0.5 and scaleY 2 give 3.
		return boundingBox == null ? y : y + boundingBox.maxY * scaleY;
	}

	public float getBottomY() {
		return boundingBox == null ? y : y + boundingBox.minY * scaleY;
	}

	// ----------------------------------------------------------------------- state

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setTransparent(boolean translucent) {
		material.translucent = translucent;
	}

	public void addUpdatable(Updatable updatable) {
		updatables.add(updatable);
	}

	public void addSensorListener(SensorListener listener) {
		sensorListeners.add(listener);
	}

	/**
	 * Runs the updatables, then the children's, hidden ones included.
	 */
	public void update() {
		for (int i = 0; i < updatables.size(); i++) {
			updatables.get(i).update();
		}
		ArrayList<Node3D> list = children.getSnapshot();
		for (int i = 0; i < list.size(); i++) {
			list.get(i).update();
		}
	}

	public void onSensorEvent(SensorEvent event) {
		for (int i = 0; i < sensorListeners.size(); i++) {
			sensorListeners.get(i).onSensorEvent(event);
		}
		ArrayList<Node3D> list = children.getSnapshot();
		for (int i = 0; i < list.size(); i++) {
			list.get(i).onSensorEvent(event);
		}
	}

	/** 3D nodes take no touches. */
	public void dispatchTouch(PointerInput touch) {
	}

	// ----------------------------------------------------------------------- other names

	public void setOffset(float x, float y, float z) {
		setPosition(x, y, z);
	}

	public void moveBy(float dx, float dy, float dz) {
		translate(dx, dy, dz);
	}

	public void rotate(float degrees, float px, float py, float pz, float ax, float ay, float az) {
		rotateAbout(degrees, px, py, pz, ax, ay, az);
	}

	public float getWorldX() {
		return x;
	}

	public float getWorldY() {
		return y;
	}

	public float getWorldZ() {
		return z;
	}

	public float getOriginX() {
		return x;
	}

	public float getOriginY() {
		return y;
	}

	public float getOriginZ() {
		return z;
	}

	public float getYPos() {
		return y;
	}

	public float getPositionY() {
		return y;
	}

	public float getLength() {
		return getHeight();
	}

	public boolean isActive() {
		return visible;
	}

	public void setBlending(boolean translucent) {
		setTransparent(translucent);
	}

	/**
	 * Renders the visible children; a model draws itself after them.
	 */
	public void render(RenderQueue queue) {
		ArrayList<Node3D> list = children.getSnapshot();
		for (int i = 0; i < list.size(); i++) {
			// A hidden node's whole subtree is skipped here, though update still reaches it.
			if (list.get(i).visible) {
				list.get(i).render(queue);
			}
		}
	}
}
