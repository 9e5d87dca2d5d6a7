/*
 * Holds a mutable frame position, index, and the number of frames it spans, count.
 */
package com.calvera.engine.scene.sprite.frame;

public class Cursor {

	public int index;
	public int count;
	
	public Cursor(int index, int count) {
		this.index = index;
		this.count = count;
	}
	
	/**
	 * Cursor at startIndex spanning one frame.
	 */
	public Cursor(int startIndex) {
		this(startIndex, 1);
	}
	
}
