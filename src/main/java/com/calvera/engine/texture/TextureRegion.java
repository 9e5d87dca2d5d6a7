/*
 * Stores a region's pixel rectangle and turns it into texture coordinates on demand by dividing by
 * its texture's GL size. Because that size is read from the texture on every call, a padded size
 * set by setBitmap is used without rebuilding the region.
 */
package com.calvera.engine.texture;

/**
 * A pixel rectangle of a texture, as an atlas frame gives it. The texture id is read at call
 * time, so a region stays valid across the upload and a reload after a surface loss.
 */
public class TextureRegion {
	private Texture texture;
	private float srcX;
	private float srcY;
	private float width;
	private float height;
	private boolean rotated;
	/** The atlas frame name it was cut as, or null. */
	public String name;

	TextureRegion(Texture texture, int x, int y, int width, int height, boolean rotated) {
		this.texture = texture;
		this.srcX = x;
		this.srcY = y;
		this.width = width;
		this.height = height;
		this.rotated = rotated;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public float getSrcX() {
		return srcX;
	}

	public float getSrcY() {
		return srcY;
	}

	public float getU1() {
		// The left edge as a fraction: x 64 in a texture 256 wide gives 0.25, and with padding the
		// padded width is the divisor.
		return srcX / texture.width;
	}

	public float getV1() {
		return srcY / texture.height;
	}

	/**
	 * An extent, not an end: the region's width over the texture width.
	 */
	public float getU2() {
		return width / texture.width;
	}

	public float getV2() {
		return height / texture.height;
	}

	public boolean isRotated() {
		return rotated;
	}

	public int getTextureId() {
		return texture.getGlId();
	}
}
