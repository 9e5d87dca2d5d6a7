/*
 * Checks that a texture requested with loadTextureNow during asset loading waits in a queue until
 * the next drawn frame uploads it. Loading stays unfinished while no frame is drawn; after
 * drawFrame it completes, the queue empties and the texture has a GL id.
 */
package com.calvera.engine.texture;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.calvera.engine.framework.GLGameActivity;
import com.calvera.engine.framework.GameCallback;
import com.solbelor.racingcarcross.jd.R;

import javax.microedition.khronos.opengles.GL10;

import gldevice.GLDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GLDevice.class)
public class TextureManagerTest {

	/**
	 * A game whose loading needs one texture before it can go on.
	 */
	public static class LoadingGame extends GLGameActivity {
		/**
		 * volatile because loadAssets writes it off the test thread and the test thread reads it.
		 */
		volatile Texture texture;

		@Override
		protected void initGame() {
			setCallback(new GameCallback() {
				public void loadAssets() {
					texture = TextureManager.getInstance().loadTextureNow(getResources(), R.drawable.car_01);
				}

				public void onSurfaceReady(GL10 gl) {
				}

				public void onStart() {
				}

				public void onLayoutReady() {
				}

				public void dispose() {
				}
			});
		}
	}

	@Test
	public void textureQueuedByLoaderIsUploadedByNextFrameAndReleasesIt() throws InterruptedException {
		GLDevice.install();
		LoadingGame game = Robolectric.buildActivity(LoadingGame.class).setup().get();
		GLDevice.newSurface(480, 854);
		TextureManager textures = TextureManager.getInstance();
		// Polls up to 1000 times at 5 ms, about 5 seconds, for the request to reach the queue.
		for (int i = 0; i < 1000 && !textures.hasQueued(); i++) {
			Thread.sleep(5);
		}
		assertTrue(textures.hasQueued());
		// The extra 100 ms checks that loading stays blocked while no frame is drawn.
		Thread.sleep(100);
		assertFalse(game.loaded);

		GLDevice.drawFrame();
		for (int i = 0; i < 1000 && !game.loaded; i++) {
			Thread.sleep(5);
		}
		assertTrue(game.loaded);
		assertFalse(textures.hasQueued());
		// A GL id of 0 would mean no texture name was created.
		assertNotEquals(0, game.texture.getGlId());
	}
}
