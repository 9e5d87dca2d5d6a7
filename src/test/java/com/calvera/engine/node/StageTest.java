/*
 * Robolectric tests of how a stage inside an overlay scene handles taps, Back, move effects and
 * drawing, with GLDevice shadowing the GL surface. Each test starts from a released SceneManager,
 * a Game activity with empty callbacks, a 480x854 surface, an overlay named ui and two loaded
 * textures. Sprites made by button all sit at the screen centre, so one tap lands on every one of
 * them and the counts show which listener wins.
 */
package com.calvera.engine.node;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.calvera.engine.effects.EffectPool;
import com.calvera.engine.effects.PoolItem;
import com.calvera.engine.framework.GLGameActivity;
import com.calvera.engine.framework.GameCallback;
import com.calvera.engine.input.gesture.Condition;
import com.calvera.engine.input.gesture.PointerListener;
import com.calvera.engine.render.GlState;
import com.calvera.engine.scene.GameScene;
import com.calvera.engine.scene.SceneManager;
import com.calvera.engine.scene.sprite.SingleTextureSprite;
import com.calvera.engine.texture.Texture;
import com.calvera.engine.texture.TextureManager;
import com.calvera.engine.texture.TextureRegionCache;
import com.solbelor.racingcarcross.jd.R;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import gldevice.GLDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GLDevice.class)
public class StageTest {

	public static class Game extends GLGameActivity {
		@Override
		protected void initGame() {
			setCallback(new GameCallback() {
				public void loadAssets() {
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

	private Game game;
	private GameScene scene;
	private Texture car1, car2;

	@Before
	public void startGame() {
		SceneManager.release();
		GLDevice.install();
		game = Robolectric.buildActivity(Game.class).setup().get();
		// 480x854 puts the centre at (240, 427), the point that button and tapCentre use.
		GLDevice.newSurface(480, 854);
		scene = SceneManager.getInstance().addOverlay("ui");
		car1 = TextureManager.getInstance().loadTexture(game.getResources(), R.drawable.car_01);
		car2 = TextureManager.getInstance().loadTexture(game.getResources(), R.drawable.car_02);
		GLDevice.drawFrame();
	}

	/** A 64x64 sprite centred on the screen that counts its taps in taps[index]. */
	private SingleTextureSprite button(Texture texture, final int[] taps, final int index) {
		// The region is the texture's top-left 64x64 corner.
		SingleTextureSprite sprite = new SingleTextureSprite(TextureRegionCache.getInstance().obtain(texture, 0, 0, 64, 64));
		// Sprites are added in call order, so a later button lies above the earlier ones.
		scene.stage.addChild(sprite);
		sprite.setCenter(240, 427);
		sprite.setPointerListener(new PointerListener() {
			public void onPoint(float x, float y) {
				taps[index]++;
			}
		});
		return sprite;
	}

	private void tapCentre() {
		// A DOWN and an UP at the same point make one tap.
		GLDevice.touch(MotionEvent.ACTION_DOWN, 240, 427);
		GLDevice.touch(MotionEvent.ACTION_UP, 240, 427);
	}

	@Test
	public void tapFiresTheTopmostVisibleSpriteOnly() {
		int[] taps = new int[3];
		button(car1, taps, 0);
		button(car1, taps, 1);
		// The third button is on top but hidden, so the tap skips it and goes to the second; the
		// first, below that, gets nothing: {0, 1, 0}.
		button(car1, taps, 2).setVisible(false);
		tapCentre();
		assertArrayEquals(new int[] { 0, 1, 0 }, taps);
	}

	@Test
	public void modalSpriteKeepsTheTapFromSpritesBelow() {
		int[] taps = new int[1];
		button(car1, taps, 0);
		SingleTextureSprite panel = new SingleTextureSprite(TextureRegionCache.getInstance().obtain(car1, 0, 0, 64, 64));
		scene.stage.addChild(panel);
		panel.setCenter(240, 427);
		// The modal panel has no listener of its own, yet covering the button with it keeps the
		// button's count at 0.
		panel.setModal(true);
		tapCentre();
		assertEquals(0, taps[0]);
	}

	@Test
	public void backReachesTheStageCondition() {
		final int[] checks = new int[1];
		scene.stage.setCondition(new Condition() {
			public boolean check() {
				checks[0]++;
				return true;
			}
		});
		// Back goes to the activity rather than to the stage; it is expected to reach the stage's
		// condition exactly once and to be reported as handled.
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, checks[0]);
	}

	@Test
	public void endedEffectCallsBackOnceAndFreesTheSprite() {
		SingleTextureSprite sprite = button(car1, new int[1], 0);
		final int[] ends = new int[1];
		// The floats are start and end points as x, y pairs: the second sequence runs from (100,
		// 50) to (300, 50), which is why getX ends at 300.
		EffectPool.getInstance().moveSequence(sprite, new int[] { 100 }, new float[] { 0, 0, 100, 50 });
		sprite.setOnEnd(new PoolItem() {
			public void recycle() {
				ends[0]++;
			}
		});
		// Ten frames are expected to finish a sequence whose only step is 100.
		for (int i = 0; i < 10; i++) {
			GLDevice.drawFrame();
		}
		assertEquals(1, ends[0]);
		// A finished effect leaves no effect group on the sprite, so the second sequence starts
		// without one.
		assertNull(sprite.getEffectGroup());

		EffectPool.getInstance().moveSequence(sprite, new int[] { 100 }, new float[] { 100, 50, 300, 50 });
		for (int i = 0; i < 10; i++) {
			GLDevice.drawFrame();
		}
		assertEquals(300, sprite.getX(), 0.01f);
		// ends stays at 1, so the hook set for the first effect does not fire again when the
		// second one ends.
		assertEquals(1, ends[0]);
	}

	@Test
	public void visibleSpriteQuadReachesTheBatchWithItsTextureAndHiddenOneDoesNot() {
		button(car1, new int[1], 0);
		button(car2, new int[1], 0).setVisible(false);
		final List<String> calls = new ArrayList<String>();
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> {
					// Each call is logged as its name and first two arguments; Arrays.copyOf pads
					// shorter lists with null, so a one-argument call logs as [x, null].
					calls.add(method.getName() + Arrays.toString(args == null ? new Object[0] : Arrays.copyOf(args, 2)));
					return null;
				});
		GlState.reset(gl);
		SceneManager.getInstance().drawFrame(gl);
		assertTrue(calls.contains("glBindTexture[" + GL10.GL_TEXTURE_2D + ", " + car1.getGlId() + "]"));
		assertFalse(calls.contains("glBindTexture[" + GL10.GL_TEXTURE_2D + ", " + car2.getGlId() + "]"));
		// Six indices drawn as GL_TRIANGLES make two triangles, which is one quad.
		assertTrue(calls.contains("glDrawElements[" + GL10.GL_TRIANGLES + ", 6]"));
	}
}
