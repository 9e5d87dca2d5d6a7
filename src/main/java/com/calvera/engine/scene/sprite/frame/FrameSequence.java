/*
 * Holds the frame state shared by sequences: current index, frame count, a copied weight per
 * frame, an elapsed count and a cursor.
 */
package com.calvera.engine.scene.sprite.frame;

public abstract class FrameSequence {
	
	protected int index;
	protected int length;
	protected int weights[];
	protected int elapsed;
	protected Cursor cursor = null;
	
	protected void initWeights(int n, int[] weights) {
		this.length = n;
		this.index = 0;
		this.elapsed = 0;
		
		this.weights = new int[n];
		for (int i = 0; i < n; ++i) {
			this.weights[i] = weights[i];
		}
	}
	
	public void setCursor(Cursor cursor){
		this.cursor = cursor;
	}
	
}
