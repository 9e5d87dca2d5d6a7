/*
 * One named region of the atlas image: its position, its size and a rotated flag.
 */
package com.calvera.engine.atlas;

public class AtlasFrame {
	public String name;
	public int x;
	public int y;
	public int width;
	public int height;
	public boolean rotated;
}
