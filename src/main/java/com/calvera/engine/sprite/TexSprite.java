/*
 * A quad batch sized for one quad; each configure call clears it and adds a single quad, so the
 * new sprite replaces the previous one.
 */
package com.calvera.engine.sprite;

import com.calvera.engine.render.batch.quad.QuadBatch;
import com.calvera.engine.texture.TextureRegion;
import com.calvera.engine.transform.SpriteParams;

/**
 * A single sprite drawn on its own, between the shared quad batches.
 */
public class TexSprite extends QuadBatch {

	public TexSprite() {
		super(1);
	}

	public void configure(TextureRegion region, SpriteParams p) {
		reset();
		addQuad(region, p);
	}
}
