/*
 * Fills the per-quad arrays that QuadRecord passes to QuadBatch: four corner positions, matching
 * texture coordinates and per-vertex color, plus an on-screen test on the positions. Positions and
 * texture coordinates share the corner order (x0,y0), (x1,y0), (x1,y1), (x0,y1), so vertex k of
 * one pairs with vertex k of the other.
 */
package com.calvera.engine.render.batch.quad;

import com.calvera.engine.display.ScreenConfig;
import com.calvera.engine.geometry.GeometryUtils;
import com.calvera.engine.texture.TextureRegion;
import com.calvera.engine.transform.SpriteParams;

public class VertexUtil {

	/**
	 * Shared by writePositions and writeTexCoords and overwritten on each call, so these must not
	 * run concurrently.
	 */
	private static float[] scratch = new float[4]; 

	public static void writePositions(float[] target, TextureRegion atlasTexture, SpriteParams p) {
		final float w = atlasTexture.getWidth();
		final float h = atlasTexture.getHeight();

		final boolean rotatedAtlas = atlasTexture.isRotated();
		float angle = p.rotation;
		// A region stored rotated in the atlas turns a further 90 degrees, and its p.uv sub-rect
		// is passed swapped to match.
		if (rotatedAtlas) {
			angle += 90;
		}

		float scaleX = p.scaleX;
		float scaleY = p.scaleY;
		float x = p.x;
		float y = p.y;

		if (rotatedAtlas) {
			// scratch receives x0, y0, x1, y1 derived from a w by h rect centered on the origin
			// and p.uv, so rotation and scale pivot about the sprite's center.
			GeometryUtils.setRectCoords(scratch, 0, -w / 2, -h / 2, w / 2, h / 2, p.uv.bottom, 1-p.uv.right, p.uv.top, 1-p.uv.left);
		} else {
			GeometryUtils.setRectCoords(scratch, 0, -w / 2, -h / 2, w / 2, h / 2, p.uv.left, p.uv.bottom, p.uv.right, p.uv.top);
		}

		GeometryUtils.transform2D(target, 0, scratch[0], scratch[1], angle, scaleX, scaleY, x, y);
		
		GeometryUtils.transform2D(target, 2, scratch[2], scratch[1], angle, scaleX, scaleY, x, y);
		
		GeometryUtils.transform2D(target, 4, scratch[2], scratch[3], angle, scaleX, scaleY, x, y);

		GeometryUtils.transform2D(target, 6, scratch[0], scratch[3], angle, scaleX, scaleY, x, y);

		GeometryUtils.flipTexCoords(target, p.flipX, p.flipY);
	}

	public static void writeTexCoords(float[] target, TextureRegion atlasTexture, SpriteParams p) {
		final float u1 = atlasTexture.getU1();
		final float v1 = atlasTexture.getV1();
		// getU2 and getV2 are added as extents: u1 0.25 with getU2 0.5 gives u2 0.75.
		final float u2 = u1 + atlasTexture.getU2();
		final float v2 = v1 + atlasTexture.getV2();
		final boolean rotatedAtlas = atlasTexture.isRotated();

		if (rotatedAtlas) {
			// v2 goes in the y0 slot and v1 in the y1 slot, reversing v relative to positions.
			GeometryUtils.setRectCoords(scratch, 0, u1, v2, u2, v1, p.uv.bottom, 1-p.uv.right, p.uv.top, 1-p.uv.left);
		} else {
			GeometryUtils.setRectCoords(scratch, 0, u1, v2, u2, v1, p.uv.left, p.uv.bottom, p.uv.right, p.uv.top);
		}

		target[0] = scratch[0];
		target[1] = scratch[1];

		target[2] = scratch[2];
		target[3] = scratch[1];

		target[4] = scratch[2];
		target[5] = scratch[3];

		target[6] = scratch[0];
		target[7] = scratch[3];
	}

	public static void fillColor(float[] target, float red, float green, float blue, float alpha) {
		for (int i = 0; i < 4; ++i) {
			target[i * 4 + 0] = red;
			target[i * 4 + 1] = green;
			target[i * 4 + 2] = blue;
			target[i * 4 + 3] = alpha;
		}
	}

	/**
	 * Compares the bounding box with the area 0..designWidth by 0..designHeight, edges counting as
	 * on screen: x values -50, -10, -10, -50 give max_x -10, so false. Arrays not of length 8
	 * return false.
	 */
	public static boolean isOnScreen(float[] polyPoints) {
		if (polyPoints.length == 8) {
			float min_x = polyPoints[0];
			float max_x = polyPoints[0];
			float min_y = polyPoints[1];
			float max_y = polyPoints[1];

			for (int i = 1; i < 4; i++) {
				if (polyPoints[i * 2] < min_x) {
					min_x = polyPoints[i * 2];
				} else if (polyPoints[i * 2] > max_x) {
					max_x = polyPoints[i * 2];
				}

				if (polyPoints[i * 2 + 1] < min_y) {
					min_y = polyPoints[i * 2 + 1];
				} else if (polyPoints[i * 2 + 1] > max_y) {
					max_y = polyPoints[i * 2 + 1];
				}
			}

			if (max_x < 0) {
				return false;
			} else if (min_x > ScreenConfig.designWidth) {
				return false;
			} else if (max_y < 0) {
				return false;
			} else if (min_y > ScreenConfig.designHeight) {
				return false;
			}

			return true;
		}
		return false;
	}

}
