/*
 * Sprite that shows one texture region, kept as a single-frame sequence, and sizes itself from
 * that region.
 */
package com.calvera.engine.scene.sprite;

import com.calvera.engine.texture.TextureRegion;
import com.calvera.engine.scene.sprite.frame.Cursor;
import com.calvera.engine.scene.sprite.frame.TextureSequence;

public class SingleTextureSprite extends BaseSprite {

	protected TextureSequence sequence;
	
	public SingleTextureSprite()
	{
		
	}
	
	public SingleTextureSprite(TextureRegion texture)
	{
		setTexture(texture);
	}
	
	@Override
	protected void onDraw() {
		if (sequence == null) return;
		drawFrame(sequence.getCurrentFrame());
	}
	
	public void setTexture(TextureRegion texture)
	{
		// The first texture builds a one-frame sequence; later calls overwrite frame zero instead
		// of building a new sequence.
		if (sequence == null) {
			TextureRegion[] regions = { texture };
			sequence = new TextureSequence(regions, new Cursor(1));
		} else {
			sequence.setFrame(0, texture);
		}
		// a rotated region is stored with width and height swapped
		if(texture.isRotated()) {
			setSize(texture.getHeight(), texture.getWidth());
		}else {
			setSize(texture.getWidth(), texture.getHeight());
		}
	}
	
	/**
	 * Fails if no texture was ever set, because the sequence is still null.
	 */
	public TextureRegion getTexture()
	{
		return sequence.getCurrentFrame();
	}
}
