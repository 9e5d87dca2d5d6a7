/*
 * A plain mutable bag of draw settings with neutral defaults: no rotation, unit scale, opaque
 * white and a fresh blend state for each instance.
 */
package com.calvera.engine.transform;

import com.calvera.engine.blend.BlendState;
import com.calvera.engine.math.FloatRect;

/**
 * What the batch needs to draw one sprite: its world centre, rotation in degrees, scale, flips,
 * colour, blend and the uv crop (fractions of the region in left, top, right, bottom order, the
 * whole region by default). drawType 1 draws a quad into the shared batch and 2 a TexSprite.
 */
public class SpriteParams {
	public int drawType = 1;
	public FloatRect uv = new FloatRect(0, 1, 1, 0);
	public float x, y;
	public float rotation;
	public float scaleX = 1, scaleY = 1;
	public boolean flipX, flipY;
	public float red = 1, green = 1, blue = 1, alpha = 1;
	public BlendState blend = new BlendState();
}
