/*
 * Float helpers for 2D and 3D point transforms, rectangle coordinates and texture-coordinate
 * flips, writing results into caller-supplied arrays at an offset. transform2D chains scale2D,
 * rotate2D and translate2D, and each step reads the point the previous one wrote at out[offset].
 * Angles are given in degrees and converted to radians before FloatMath is used.
 */
package com.calvera.engine.geometry;

import android.util.FloatMath;

public class GeometryUtils {


	public static void transform2D(float[] out, int offset, float anchorX,
			float anchorY, float rotation, float scaleX, float scaleY,
			float translateX, float translateY) {
		// Each step receives out[offset] and out[offset+1] by value, so reading and writing the
		// same slots is fine; anchor (1, 0), scale 2, rotation 90 and translation (10, 5) give (2,
		// 0), then (0, 2), then (10, 7).
		scale2D(out, offset, anchorX, anchorY, scaleX, scaleY);
		rotate2D(out, offset, rotation, out[offset], out[offset + 1]);
		translate2D(out, offset, translateX, translateY, out[offset],
				out[offset + 1]);
	}

	/**
	 * Rotates the point (x, y) about the origin.
	 * 
	 * @param angle
	 *            rotation angle in degrees
	 */
	public static void rotate2D(float[] out, int offset, float angle, float x,
			float y) {
		// A zero angle skips the trigonometry and copies the point exactly.
		if (angle == 0) {
			out[offset] = x;
			out[offset + 1] = y;
		} else {
			// degrees to radians
			angle = (float) (angle * Math.PI / 180);
			float cosA = FloatMath.cos(angle);
			// With sinA = sin(-angle), the lines below compute x·cos − y·sin and x·sin + y·cos, a
			// counterclockwise turn with y pointing up; 90 degrees maps (1, 0) to about (0, 1).
			float sinA = FloatMath.sin(-angle);
			out[offset] = x * cosA + y * sinA;
			out[offset + 1] = x * -sinA + y * cosA;

		}
	}

	/**
	 * 绕轴(dx, dy, dz)旋转点(dxx, dyy, dzz)
	 * 
	 * @param angle
	 *            旋转角度（度）
	 * @param dxx
	 *            被旋转点坐标
	 */
	public static void rotate3D(float[] out, int offset, float angle, float dx,
			float dy, float dz, float dxx, float dyy, float dzz) {
		if (angle == 0) {
			out[offset] = dxx;
			out[offset + 1] = dyy;
			out[offset + 2] = dzz;
		} else {
			// 系数归一化
			float s = FloatMath.sqrt(dx * dx + dy * dy + dz * dz);
			// The axis is divided by its length, so it must be non-zero; any non-zero length gives
			// the same rotation.
			dx /= s;
			dy /= s;
			dz /= s;

			float dotProduct = dx * dxx + dy * dyy + dz * dzz;
			float cosA = FloatMath.cos((float) Math.PI * angle / 180.0f);
			float sinA = FloatMath.sin((float) Math.PI * angle / 180.0f);

			// Rodrigues' rotation formula, one line per component: axis·(axis·p)(1 − cos) + (axis
			// × p)·sin + p·cos.
			out[offset] = dx * dotProduct * (1.0f - cosA)
					+ ((dy * dzz - dz * dyy) * sinA + dxx * cosA);
			out[offset + 1] = dy * dotProduct * (1.0f - cosA)
					+ (dyy * cosA + (-dx * dzz + dz * dxx) * sinA);
			out[offset + 2] = dz * dotProduct * (1.0f - cosA)
					+ (dzz * cosA + (dx * dyy - dy * dxx) * sinA);
		}
	}

	/**
	 * Straight-line distance between two points.
	 */
	public static float distance(float x1, float y1, float x2, float y2) {
		return (float) Math.hypot(x2 - x1, y2 - y1);
	}

	public static void scale2D(float[] out, int offset, float anchorX,
			float anchorY, float scaleX, float scaleY) {

		// Only the anchor is scaled about the origin; whatever was in out before is overwritten.
		out[offset] = scaleX * anchorX;
		out[offset + 1] = scaleY * anchorY;
	}

	public static void translate2D(float[] out, int offset, float translateX,
			float translateY, float x, float y) {
		out[offset] = translateX + x;
		out[offset + 1] = translateY + y;
	}

	/**
	 * Writes two points inside the rectangle (llx, llz)-(urx, urz), placed by
	 * the fractions (tlx, tlz) and (w, h) of its size.
	 */
	public static void setRectCoords(float[] out, int offset, float llx,
			float llz, float urx, float urz, float tlx, float tlz, float w,
			float h) {
		// w and h are fractional positions, not sizes: in the rectangle (0, 0)-(200, 100),
		// fractions (0.25, 0.5) and (0.75, 1) give (50, 50) and (150, 100).
		float dimX = urx - llx;
		float dimZ = urz - llz;
		out[offset] = tlx * dimX + llx;
		out[offset + 1] = tlz * dimZ + llz;
		out[offset + 2] = w * dimX + llx;
		out[offset + 3] = h * dimZ + llz;
	}

	/**
	 * Mirrors a quad's texture coordinates by swapping its vertices.
	 */
	public static void flipTexCoords(float[] texCoords, boolean flipX,
			boolean flipY) {

		// Expects at least eight values, four (u, v) vertices; flipX alone swaps vertex 0 with 1
		// and vertex 2 with 3.
		if (flipX && !flipY) {
			float tempX = texCoords[0];
			float tempY = texCoords[1];

			texCoords[0] = texCoords[2];
			texCoords[1] = texCoords[3];
			texCoords[2] = tempX;
			texCoords[3] = tempY;

			tempX = texCoords[4];
			tempY = texCoords[5];

			texCoords[4] = texCoords[6];
			texCoords[5] = texCoords[7];
			texCoords[6] = tempX;
			texCoords[7] = tempY;

		}
		// flipY alone swaps vertex 0 with 3 and vertex 1 with 2.
		if (!flipX && flipY) {
			float tempX = texCoords[0];
			float tempY = texCoords[1];

			texCoords[0] = texCoords[6];
			texCoords[1] = texCoords[7];
			texCoords[6] = tempX;
			texCoords[7] = tempY;
			tempX = texCoords[2];
			tempY = texCoords[3];
			texCoords[2] = texCoords[4];
			texCoords[3] = texCoords[5];
			texCoords[4] = tempX;
			texCoords[5] = tempY;

		}
		// Both flags swap vertex 0 with 2 and 1 with 3; the three conditions exclude each other,
		// so at most one branch runs, and with neither flag the array is unchanged.
		if(flipX&&flipY)
		{
			float tempX = texCoords[0];
			float tempY = texCoords[1];

			texCoords[0] = texCoords[4];
			texCoords[1] = texCoords[5];
			texCoords[4] = tempX;
			texCoords[5] = tempY;
			tempX = texCoords[2];
			tempY = texCoords[3];
			texCoords[2] = texCoords[6];
			texCoords[3] = texCoords[7];
			texCoords[6] = tempX;
			texCoords[7] = tempY;

		}
	}
}
