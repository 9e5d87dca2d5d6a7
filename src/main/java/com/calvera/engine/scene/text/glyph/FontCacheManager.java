/*
 * Lazily created singleton holding a list of glyph caches; flush uploads the pending glyphs of
 * each cache, and queueAll marks every glyph of every cache for upload again.
 */
package com.calvera.engine.scene.text.glyph;

import java.util.LinkedList;

import javax.microedition.khronos.opengles.GL10;

public class FontCacheManager {

	private static FontCacheManager instance;

	private LinkedList<FontGlyphCache> glyphCaches;

	protected FontCacheManager() {
		glyphCaches = new LinkedList<FontGlyphCache>();
	}

	public void flush(GL10 gl) {
		for (int i = 0; i < glyphCaches.size(); i++) {
			glyphCaches.get(i).flush(gl);
		}
	}

	public void queueAll() {
		for (int i = 0; i < glyphCaches.size(); i++) {
			glyphCaches.get(i).queueAll();
		}
	}

	public static void init() {
		if (instance == null) {
			instance = new FontCacheManager();
		}
	}

	public static FontCacheManager getInstance() {
		if (instance == null) {
			instance = new FontCacheManager();
		}
		return instance;
	}

	/**
	 * After destroy, getInstance builds a new manager with an empty list.
	 */
	public static void destroy() {
		instance = null;
	}
}
