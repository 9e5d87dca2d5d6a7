/*
 * Looks up or builds a region from a list key of texture, rectangle and rotation flag. Lists
 * compare element by element, and Texture defines no equals, so textures match by identity.
 */
package com.calvera.engine.texture;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Hands out one region per texture and rectangle, so asking twice gives the same instance.
 */
public class TextureRegionCache {

	private static TextureRegionCache instance;

	private HashMap<List<Object>, TextureRegion> regions = new HashMap<List<Object>, TextureRegion>();

	public static TextureRegionCache getInstance() {
		if (instance == null) {
			instance = new TextureRegionCache();
		}
		return instance;
	}

	/**
	 * Regions already handed out stay usable; only later calls build fresh ones.
	 */
	public static void destroy() {
		instance = null;
	}

	public TextureRegion obtain(Texture texture, int x, int y, int width, int height) {
		return obtain(texture, x, y, width, height, false);
	}

	TextureRegion obtain(Texture texture, int x, int y, int width, int height, boolean rotated) {
		// The ints and the flag are boxed and compared by value; rotated is part of the key, so
		// the same rectangle rotated and unrotated gives two regions.
		List<Object> key = Arrays.<Object>asList(texture, x, y, width, height, rotated);
		TextureRegion region = regions.get(key);
		if (region == null) {
			region = new TextureRegion(texture, x, y, width, height, rotated);
			regions.put(key, region);
		}
		return region;
	}
}
