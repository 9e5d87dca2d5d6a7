/*
 * Tests layer order and key dispatch in SceneManager, using layers that log to events. Each layer
 * logs "draw name" when its stage updates and "back name" when its condition is asked, so the
 * order of the entries shows which layers took part and in what order.
 */
package com.calvera.engine.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.calvera.engine.input.Updatable;
import com.calvera.engine.input.gesture.Condition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import gldevice.GLDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SceneManagerTest {
	private final List<String> events = new ArrayList<String>();
	private SceneManager layers;

	@Before
	public void build() {
		SceneManager.release();
		layers = SceneManager.getInstance();
	}

	/** A layer that logs its updates and answers Back with consumes. */
	private GameScene layer(final String name, final boolean consumes) {
		GameScene scene = layers.addOverlay(name);
		scene.stage.addUpdatable(new Updatable() {
			public void update() {
				events.add("draw " + name);
			}
		});
		scene.stage.setCondition(new Condition() {
			public boolean check() {
				events.add("back " + name);
				return consumes;
			}
		});
		return scene;
	}

	@Test
	public void layersDrawInOrderAndRaiseMovesOneOnTop() {
		layer("menu", false);
		layer("popup", false).setVisible(false);
		layer("hud", false);
		layers.drawFrame(GLDevice.gl);
		// The layer is raised as "MENU" though it was added as "menu", so names match regardless
		// of case; menu then draws after hud.
		layers.raiseLayer("MENU");
		layers.drawFrame(GLDevice.gl);
		// The hidden popup never logs: frame one draws menu then hud, and frame two draws hud then
		// menu.
		assertEquals(Arrays.asList("draw menu", "draw hud", "draw hud", "draw menu"), events);
	}

	@Test
	public void keyStopsAtTheTopmostVisibleLayerThatConsumesIt() {
		layer("menu", true);
		layer("shop", true);
		layer("hud", false);
		layer("pause", true).setVisible(false);
		assertTrue(layers.dispatchKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// Layers are asked from the top down: the hidden pause is skipped, hud returns false, and
		// shop consumes the key, so menu is never asked.
		assertEquals(Arrays.asList("back hud", "back shop"), events);

		events.clear();
		// The Menu key asks no condition and returns false.
		assertFalse(layers.dispatchKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertTrue(events.isEmpty());
	}
}
