/*
 * Singleton that sorts draw requests into two layer lists, packing consecutive quads into pooled
 * QuadBatch objects and single sprites into pooled TexSprite objects. A quad joins the current
 * batch only while nothing else has been appended to the same list, so list order stays draw
 * order. drawPrimary and drawSecondary draw a list and empty it, and clearAll hands sprites and
 * batches back to their pools and drops the current batch before the next frame's adds.
 */
package com.calvera.engine.render.batch;

import com.calvera.engine.list.RecyclingList;
import com.calvera.engine.log.Logger;
import com.calvera.engine.opengl.drawable.polytex.PolyTexDrawElement;
import com.calvera.engine.opengl.drawable.primitive.ShapeDrawElement;
import com.calvera.engine.render.batch.quad.QuadBatch;
import com.calvera.engine.sprite.TexSprite;
import com.calvera.engine.texture.TextureRegion;
import com.calvera.engine.transform.SpriteParams;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class BatchManager {

	public static int initialSize = 10;

	private static BatchManager instance = null;

	private QuadBatch currentQuadBatch;
	/** The list that currentQuadBatch was added to. */
	private BatchList currentList;
	private RecyclingList<TexSprite> spriteElements;
	private RecyclingList<ShapeDrawElement> shapeElements;
	private RecyclingList<PolyTexDrawElement> polyElements;
	private RecyclingList<QuadBatch> quadPool;
	private BatchList primaryList;
	private BatchList secondaryList;
	/**
	 * Set after a sprite is appended or the mode toggles, forcing the next quad into a new batch
	 * that lands after that sprite in the list.
	 */
	private boolean dirty;
	
	/**
	 * Used as the layer by the two-argument addDrawElement: 2 is the primary list, 1 the
	 * secondary.
	 */
	private int drawMode = 2;
	
	private BatchManager() {
		currentQuadBatch = null;
		primaryList = new BatchList();
		secondaryList = new BatchList();
		dirty = false;
		spriteElements = new RecyclingList<TexSprite>();
		shapeElements = new RecyclingList<ShapeDrawElement>();
		polyElements = new RecyclingList<PolyTexDrawElement>();
		quadPool = new RecyclingList<QuadBatch>();
		// Starts the pool with one 500-quad batch.
		quadPool.add(new QuadBatch(500));
	}

	public void resetDirty(){
		dirty = false;
	}
	
	public void addDrawElement(TextureRegion atlasTexture, SpriteParams p){
		addDrawElement(atlasTexture, p, this.drawMode);
	}
	
	/**
	 * When the pool reports empty, a new 500-quad batch is added first; the acquired batch is
	 * reset so it holds no quads or records from earlier use.
	 */
	public QuadBatch obtainQuadBatch(){
		if(quadPool.isEmpty()){
			QuadBatch quadBatch = new QuadBatch(500);
			quadPool.add(quadBatch);
		}
		QuadBatch quadBatch = quadPool.acquire();
		quadBatch.reset();
		return quadBatch;
	}
	
	/**
	 * Layer 1 fills the secondary list and layer 2 the primary one; any other layer throws.
	 * drawType 1 adds a quad, 2 adds a pooled TexSprite, and any other value adds nothing.
	 */
	public void addDrawElement(TextureRegion atlasTexture, SpriteParams p, int layer){

		BatchList list = null;
		if(layer == 1){
			list = secondaryList;
		}else if(layer == 2){
			list = primaryList;
		}else{
			throw new IllegalArgumentException("illegal opition");
		}
		
		switch(p.drawType){
			// quads are collected into a shared batch
			case 1:{
				// A new batch is needed after a sprite or toggle, before the first quad, once the
				// batch holds capacity quads, or when the layer changes, since the old batch sits
				// in the other list.
				if(dirty || currentQuadBatch==null || currentQuadBatch.isFull() || currentList != list){
					currentQuadBatch = obtainQuadBatch();
					currentList = list;
					if(list.elements.contains(currentQuadBatch) ){
						Logger.error("something error!!!!");
					}
					list.elements.add(currentQuadBatch);
				}
				currentQuadBatch.addQuad(atlasTexture, p);
				dirty = false;
			}
				break;
			// single sprites break the current batch
			case 2:{
				if(spriteElements.isEmpty() ){
					spriteElements.add(new TexSprite());
				}
				// Each sprite takes its own pooled TexSprite configured from this region and
				// params.
				TexSprite el = spriteElements.acquire();
				el.configure(atlasTexture, p);
				list.elements.add(el);
				dirty = true;
			}	break;
			
			default:
				break;
		}

	}

	public void toggleDrawMode(){
		if(drawMode == 1){
			drawMode = 2;
		}else if(drawMode == 2){
			drawMode = 1;
		}
		dirty = true;
	}
	
	/**
	 * Units stay checked out of their pools after drawing until clearAll runs.
	 */
	public void drawPrimary(GL10 gl) {
		BatchList list = primaryList;
		for(int i=0; i<list.elements.size(); i++){
			list.elements.get(i).draw(gl);
		}
		list.clear();
	}

	public void drawSecondary(GL10 gl) {
		BatchList list = secondaryList;
		for(int i=0; i<list.elements.size(); i++){
			list.elements.get(i).draw(gl);
		}
		list.clear();
	}


	/**
	 * Dropping currentQuadBatch makes the next quad start a fresh batch and not reuse one already
	 * drawn and removed from its list.
	 */
	public void clearAll(){
		spriteElements.reset();
		shapeElements.reset();
		polyElements.reset();
		if (currentQuadBatch != null) {
			currentQuadBatch = null;
		}
		releaseQuadBatches();
	}

	/**
	 * Resets every checked-out batch's quads and records, then resets the pool itself.
	 */
	private void releaseQuadBatches(){
		ArrayList<QuadBatch> quadBatches = quadPool.getInUse();
		for(int i=0; i<quadBatches.size(); i++){
			quadBatches.get(i).reset();
		}
		quadPool.reset();
	}

	public static void create() {
		if (instance == null) {
			instance = new BatchManager();
		}
	}

	/**
	 * Creates the instance on first use, like create; after destroy the next call builds a new one
	 * with empty lists and pools.
	 */
	public static BatchManager getInstance() {
		if (instance == null) {
			instance = new BatchManager();
		}
		return instance;
	}

	public static void destroy() {
		if (instance != null) {
			instance = null;
		}
	}
}
