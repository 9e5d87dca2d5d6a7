package com.calvera.engine.scene.sprite.frame;

public class Cursor2 {

	public int index;
	public int count;
	
	public Cursor2(int index, int count) {
		this.index = index;
		this.count = count;
	}
	
	/**
	 * Cursor at startIndex spanning one frame.
	 */
	public Cursor2(int startIndex) {
		this(startIndex, 1);
	}
	
}
