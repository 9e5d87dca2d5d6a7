/*
 * Collects up to capacity textured, colored quads in direct buffers and draws them as indexed
 * triangles. Quads are grouped into QuadRecord runs: a new run starts when the texture id or blend
 * state changes, and each run keeps its first quad index and length. draw points GL at the three
 * vertex buffers once, then for each run binds its texture, applies its blend and scissor, draws
 * its index range and turns scissor and alpha test off again.
 */
package com.calvera.engine.render.batch.quad;

import com.calvera.engine.display.ScreenConfig;
import com.calvera.engine.list.RecyclingList;
import com.calvera.engine.render.GlState;
import com.calvera.engine.render.batch.DrawUnit;
import com.calvera.engine.blend.BlendState;
import com.calvera.engine.render.buffer.BufferFactory;
import com.calvera.engine.texture.TextureRegion;
import com.calvera.engine.transform.SpriteParams;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class QuadBatch extends DrawUnit {
	protected FloatBuffer vertexBuffer;
	protected FloatBuffer texCoordBuffer;
	protected FloatBuffer colorBuffer;
	private ShortBuffer indexBuffer;

	/**
	 * Vertex indices reach 4*capacity-1 and are stored as shorts, so that value must stay within
	 * 32767.
	 */
	private int capacity; 
	private int quadCount;

	private RecyclingList<QuadRecord> recordPool;
	private QuadRecord currentRecord;

	public QuadBatch(int capacity) {
		this.capacity = capacity;

		// Per quad: 4 vertices of x,y and of u,v (8 floats each), 4 RGBA colors (16 floats) and 6
		// indices.
		vertexBuffer = BufferFactory.allocateFloatBuffer(capacity * 4 * 2);
		texCoordBuffer = BufferFactory.allocateFloatBuffer(capacity * 4 * 2);
		indexBuffer = BufferFactory.allocateShortBuffer(capacity * 6);
		colorBuffer = BufferFactory.allocateFloatBuffer(capacity * 4 * 4);

		// Indices never change, so every slot is filled once; quad 2 gets 8, 9, 11, 11, 9, 10.
		fillIndices();

		recordPool = new RecyclingList<QuadRecord>();
		currentRecord = null;
	}

	public QuadRecord obtainRecord() {
		if(recordPool.isEmpty()){
			QuadRecord quadRecord = new QuadRecord();
			recordPool.add(quadRecord);
		}
		QuadRecord quadRecord = recordPool.acquire();
		quadRecord.reset();
		return quadRecord;
	}

	// two triangles per quad: (0,1,3) and (3,1,2)
	private void fillIndices() {
		ShortBuffer buffer = indexBuffer;
		for (int i = 0; i < buffer.capacity() / 6; i++) {
			buffer.put((short) (i * 4 + 0));
			buffer.put((short) (i * 4 + 1));
			buffer.put((short) (i * 4 + 3));
			buffer.put((short) (i * 4 + 3));
			buffer.put((short) (i * 4 + 1));
			buffer.put((short) (i * 4 + 2));
		}
	}

	/**
	 * quadCount is the next free slot, so a new record begins at the quad this call writes.
	 */
	public void addQuad(TextureRegion atlasTexture, SpriteParams p) {
		if (currentRecord == null) {
			currentRecord = obtainRecord();
			currentRecord.setup(atlasTexture.getTextureId(), p.blend, quadCount);
		} else if ( !currentRecord.getBlendState().sameAs(p.blend)||
				currentRecord.getTextureId() != atlasTexture.getTextureId()) {
			currentRecord = obtainRecord();
			currentRecord.setup(atlasTexture.getTextureId(), p.blend, quadCount);
		}
		currentRecord.addQuad(this, atlasTexture, p);
	}

	public void reset() {
		quadCount = 0;
		currentRecord = null;
		recordPool.reset();
	}

	@Override
	public void draw(GL10 gl) {
		GlState.setVertexPointer(gl, vertexBuffer);
		GlState.setTexCoordPointer(gl, texCoordBuffer);
		GlState.setColorPointer(gl, colorBuffer);
		
		ArrayList<QuadRecord> list = recordPool.getInUse();

		for (int i = 0; i < list.size(); i++) {
			QuadRecord r = list.get(i);
			gl.glPushMatrix();
			
			GlState.bindTexture(gl, r.getTextureId());
			
			applyBlend(gl, r.getBlendState());
			
			drawQuads(gl, r.getFirstQuad(), r.getQuadCount());
			
			restoreState(gl);
			gl.glPopMatrix();

		}
	}

	protected void applyBlend(GL10 gl, BlendState blend) {
		gl.glBlendFunc(blend.srcFunc, blend.dstFunc);

		// A non-empty scissor rectangle is scaled to screen pixels and becomes the scissor box.
		if (!blend.scissor.isEmpty()) {
			GlState.setScissor(gl, (int)(blend.scissor.left * ScreenConfig.scaleX), (int)(blend.scissor.bottom * ScreenConfig.scaleY),
					(int)(blend.scissor.right * ScreenConfig.scaleX), (int)(blend.scissor.top * ScreenConfig.scaleY));
		}
	}
	
	protected void drawQuads(GL10 gl, int offset, int quadCount) {
		// Offset and count are in quads: a run starting at quad 3 with 2 quads reads indices 18 to
		// 29, touching vertices 12 to 19.
		indexBuffer.position(offset * 6);
		gl.glDrawElements(GL10.GL_TRIANGLES, quadCount * 6, GL10.GL_UNSIGNED_SHORT, indexBuffer);
	}

	/**
	 * Clearing the scissor keeps the next run, if it has no scissor rect, from being clipped by
	 * this one.
	 */
	protected void restoreState(GL10 gl){
		GlState.disableScissor(gl);
		GlState.disableAlphaTest(gl);
	}
	
	/**
	 * BatchManager checks this before each add, so writes stay within the buffers.
	 */
	public boolean isFull() {
		return quadCount == capacity;
	}

	protected void writeQuad(float[] pos, float[] uv, float[] col) {
		// Slots sit at fixed strides: quad 5 writes floats 40-47 of positions and texcoords and
		// 80-95 of colors.
		vertexBuffer.position(quadCount * 8);
		vertexBuffer.put(pos);
		
		texCoordBuffer.position(quadCount * 8);
		texCoordBuffer.put(uv);

		colorBuffer.position(quadCount * 16);
		colorBuffer.put(col);
		
		++quadCount;
	}

}
