/*
 * Frame sequence over texture regions; the constructor gives each frame weight one, and setFrames
 * copies both the regions and the weights and resets the index to zero.
 */
package com.calvera.engine.scene.sprite.frame;

import com.calvera.engine.texture.TextureRegion;

public class TextureSequence extends FrameSequence {
	private TextureRegion[] textures;

	public TextureSequence(TextureRegion[] regions, Cursor cursor) {
		initEqualWeights(regions, cursor);
	}
	
	private void initEqualWeights(TextureRegion[] regions, Cursor cursor) {
		int[] weights = new int[regions.length];
		for (int i = 0; i < weights.length; ++i) {
			weights[i] = 1;
		}
		setFrames(regions, cursor, weights);
	}

	public void setFrames(TextureRegion[] regions, Cursor cursor, int[] weights) {
		super.initWeights(regions.length, weights);
		
		textures = new TextureRegion[length];
		for (int i = 0; i < length; i++) {
			textures[i] = regions[i];
		}

		setCursor(cursor);
	}
	
	public void setFrame(int index, TextureRegion frame) {
		textures[index] = frame;
	}

	/**
	 * Returns the frame at the current index; an empty region array leaves no frame to read.
	 */
	public TextureRegion getCurrentFrame() {
		return textures[index];
	}
}
