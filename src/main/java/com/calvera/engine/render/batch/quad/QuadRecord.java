package com.calvera.engine.render.batch.quad;

import com.calvera.engine.GameSettings;
import com.calvera.engine.blend.BlendState;
import com.calvera.engine.texture.TextureRegion;
import com.calvera.engine.transform.SpriteParams;

/**
 * One run of consecutive quads in a QuadBatch. firstQuad is the batch quad index where the run
 * starts, and quadCount is the run length.
 */
public class QuadRecord {
	private int textureId;
	private int firstQuad;
	
	private BlendState blendState;
	private int quadCount;
	private float[] positions;
	private float[] texCoords;
	private float[] colors;

	public QuadRecord(){
		blendState = new BlendState();
		positions = new float[8];
		texCoords = new float[8];
		colors = new float[16];
		
		reset();
	}
	
	public void reset() {
		firstQuad = -1;
		quadCount = 0;
		textureId = -1;
	}

	public void setup(int textureId, BlendState blend, int quadCount) {
		this.textureId = textureId;
		// The blend is copied so later changes to the caller's object leave this run unchanged.
		this.blendState.copyFrom(blend);
		this.firstQuad = quadCount;
	}

	public int getFirstQuad(){
		return this.firstQuad;
	}
	
	public int getQuadCount(){
		return this.quadCount;
	}
	
	public BlendState getBlendState(){
		return this.blendState;
	}
	
	public int getTextureId(){
		return this.textureId;
	}
	
	public void addQuad(QuadBatch batch, TextureRegion atlasTexture,
			SpriteParams p) {
		if (batch == null) {
			return;
		}

		VertexUtil.writePositions(positions, atlasTexture, p);
		// While cullOffscreen is set, quads wholly outside the design area are dropped and not
		// counted.
		if (GameSettings.cullOffscreen && !VertexUtil.isOnScreen(positions)) {
			return;
		}

		VertexUtil.writeTexCoords(texCoords, atlasTexture, p);

		// A texture mismatch throws before anything is written to the batch.
		if (atlasTexture.getTextureId() != textureId) {
			throw new IllegalArgumentException("atlasTexture insert failed!");
		}

		VertexUtil.fillColor(colors, p.red, p.green, p.blue, p.alpha);
		batch.writeQuad(positions, texCoords, colors);

		// Counts only written quads, which drawQuads uses as the run length.
		++quadCount;
	}

}
