/*
 * Holds a 2D pan, rotation and scale that are applied to the modelview matrix between
 * beginTransform and endTransform, plus its own Stage, which update() advances. computeOffset
 * derives a translation from the design-screen centre, and only the constructor calls it. With the
 * starting values (pan 0, scale 1, rotation 0), both offsets come out as 0. Each beginTransform
 * must be followed by endTransform, because the pair pushes and pops the matrix.
 */
package com.calvera.engine.camera;

import android.util.FloatMath;

import com.calvera.engine.node.Stage;
import com.calvera.engine.display.ScreenConfig;

import javax.microedition.khronos.opengles.GL10;

public class ViewTransform {

	private Stage node = new Stage();

	private float panX = 0;

	private float panY = 0;

	public float getPanX() {
		return panX;
	}

	public float getPanY() {
		return panY;
	}

	public float getRotation() {
		return rotation;
	}

	public float getScale() {
		return scale;
	}

	private float scale = 1;

	private float rotation = 0;

	private float offsetX;

	private float offsetY;

	public Stage getNode() {
		return node;
	}

	public ViewTransform() {
		computeOffset();
	}

	/**
	 * Rotates the centre point (design centre plus pan) about the origin by rotation degrees, then
	 * pushes it out by the scale factor along the same angle; each offset is the difference from
	 * the unrotated point. With rotation 0 and scale 1, x1 equals x and y1 equals y, so both
	 * offsets are 0.
	 */
	private void computeOffset() {
		float x = ScreenConfig.designWidth / 2 + panX;
		float y = ScreenConfig.designHeight / 2 + panY;
		float r = (float) Math.hypot(x, y);
		float angle0 = (float) Math.atan2(y, x);
		float angle1 = (float) (angle0 + rotation * Math.PI / 180);
		float x1 = FloatMath.cos(angle1) * r;
		float y1 = FloatMath.sin(angle1) * r;

		offsetX = x1 - x + (scale * r - r) * FloatMath.cos(angle1);
		offsetY = y1 - y + (scale * r - r) * FloatMath.sin(angle1);
	}

	/**
	 * Because translate is issued first, vertices are scaled, then rotated about z, then
	 * translated.
	 */
	public void beginTransform(GL10 gl) {
		gl.glPushMatrix();
		gl.glTranslatef(-panX - offsetX, -panY - offsetY, 0);
		gl.glRotatef(rotation, 0, 0, 1);
		gl.glScalef(scale, scale, 1);
	}

	public void endTransform(GL10 gl) {
		gl.glPopMatrix();
	}

	public void update() {
		node.update();

	}

}
