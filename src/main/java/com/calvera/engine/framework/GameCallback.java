package com.calvera.engine.framework;

import javax.microedition.khronos.opengles.GL10;

/**
 * Callbacks through which the engine drives the game.
 */
public interface GameCallback {
	/**
	 * loadAssets runs off the GL thread; onStart runs once on it.
	 */
	void loadAssets();
	void onSurfaceReady(GL10 gl);
	void onStart();
	void onLayoutReady();
	void dispose();
}
