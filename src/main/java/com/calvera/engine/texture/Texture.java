/*
 * Carries a texture through TextureManager's steps, which write its package fields directly:
 * setBitmap stores the decoded bitmap and computes the GL size, upload fills glId and drops the
 * bitmap, and TextureRegion reads the size and id whenever it builds coordinates.
 */
package com.calvera.engine.texture;

import android.graphics.Bitmap;

/**
 * One GL texture decoded from a drawable resource. Only TextureManager builds textures; each keeps
 * its resource id and options so it can be decoded again after the GL context is lost.
 */
public class Texture {

	/**
	 * When set, the GL texture doubles each side from 1 until the bitmap fits (512 by 1024 for a
	 * 480 by 854 bitmap), as GL ES 1 wants power-of-two sizes. The bitmap fills the top left
	 * corner and region coordinates divide by the padded size.
	 */
	public static boolean doublePadding = false;

	public static class TextureOptions {
		public Bitmap.Config config = Bitmap.Config.ARGB_8888;
	}

	int resId;
	TextureOptions options;
	/**
	 * Decoded and waiting for its upload on the GL thread; null once uploaded.
	 */
	Bitmap bitmap;
	/**
	 * Size of the GL texture, padded when doublePadding is set.
	 */
	int width;
	int height;
	/**
	 * 0 until uploaded, and again after the context is lost.
	 */
	int glId;

	Texture(int resId, TextureOptions options) {
		this.resId = resId;
		this.options = options;
	}

	void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		width = padded(bitmap.getWidth());
		height = padded(bitmap.getHeight());
	}

	/**
	 * Returns the size unchanged unless doublePadding is set; a size that is already a power of
	 * two stays the same, and 0 or 1 gives 1.
	 */
	private static int padded(int size) {
		if (!doublePadding) {
			return size;
		}
		int p = 1;
		while (p < size) {
			p <<= 1;
		}
		return p;
	}

	public int getGlId() {
		return glId;
	}
}
