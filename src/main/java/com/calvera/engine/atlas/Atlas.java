/*
 * Holds the frames read from an atlas description and the path of the image they refer to.
 */
package com.calvera.engine.atlas;

import java.util.ArrayList;

public class Atlas {
	public ArrayList<AtlasFrame> frames;
	public String imagePath;

	public Atlas() {
		frames = new ArrayList<AtlasFrame>();
	}
}
