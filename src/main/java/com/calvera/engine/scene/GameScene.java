/*
 * 2D scene that each frame updates a Stage, the view transform's own stage and the physics world,
 * then draws batched sprites with the view transform applied to the primary batch. Touch events
 * are fed into one reused PointerInput, chosen as multi- or single-touch from screen support. Each
 * event is offered first to the view transform's stage; only if that stage did not claim it is it
 * mapped through the transform and routed to the main stage. onDrawEnd resets the viewport, sets
 * an orthographic projection in design units, and sets blending state.
 */
package com.calvera.engine.scene;

import android.hardware.SensorEvent;
import android.opengl.GLU;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.calvera.engine.camera.ViewTransform;
import com.calvera.engine.node.Sprite;
import com.calvera.engine.node.Stage;
import com.calvera.engine.display.ScreenConfig;
import com.calvera.engine.physics.PhysicsWorld;
import com.calvera.engine.render.batch.BatchManager;
import com.calvera.engine.touch.MultiTouchInput;
import com.calvera.engine.touch.PointerInput;
import com.calvera.engine.touch.SingleTouchInput;

import javax.microedition.khronos.opengles.GL10;

public class GameScene extends Scene {

	public final Stage stage = new Stage();

	public Stage getStage() {
		// Returns the live stage, the same object as the public field.
		return stage.snapshot();
	}

	public void addListener(Sprite listener) {
		this.stage.add(listener);
	}

	private PointerInput input;

	/**
	 * 开启多点触控
	 */
	public static boolean multiTouch = true;
	/**
	 * 摄像机
	 * 
	 * 用于屏摇和缩放等操作。
	 */
	private ViewTransform camera;

	public GameScene() {

		// Chosen once per scene; every later touch event updates this same object.
		this.input = ScreenConfig.multiTouchSupported ? new MultiTouchInput() : new SingleTouchInput();
		camera = new ViewTransform();
	}

	@Override
	public void onUpdate() {
		// Order: the main stage updates first, the view transform's stage updates between the two
		// toggleDrawMode calls, and physics steps last, once per frame.
		this.stage.update();

		BatchManager.getInstance().toggleDrawMode();

		this.camera.update();

		BatchManager.getInstance().toggleDrawMode();

		PhysicsWorld.step();
	}

	@Override
	public void onDraw(GL10 gl) {
		// Only the primary batch is drawn under the view transform. The secondary batch is drawn
		// untransformed, and both are cleared each frame.
		this.camera.beginTransform(gl);
		BatchManager.getInstance().drawPrimary(gl);
		this.camera.endTransform(gl);
		BatchManager.getInstance().drawSecondary(gl);
		BatchManager.getInstance().clearAll();
	}

	@Override
	public void onSensorEvent(SensorEvent event) {
	}

	/**
	 * The view transform's stage sees the untransformed pointer first; if it claimed the last
	 * press, the main stage gets nothing. Otherwise the pointer is mapped through the view
	 * transform before the main stage's press, move or release.
	 */
	@Override
	public void onTouch(MotionEvent event) {

		PointerInput touch = this.input;
		touch.update(event);

		if (dispatchTouch(touch))
			return;

		touch.applyTransform(this.camera);

		switch (touch.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			// pressed records whether the main stage claimed the latest down event, and keeps that
			// value through the following moves and releases.
			if (this.stage.press(touch)) {
				this.pressed = true;
			} else {
				this.pressed = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			this.stage.move(touch);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			this.stage.release(touch);
			break;
		}

		// With multiTouch off, Stage.dispatch runs for every event; otherwise it runs only when
		// the last down was not claimed by the main stage.
		if (!pressed || !multiTouch) {
			dispatchStage(touch);
		}
	}

	private boolean handled;

	/**
	 * handled is a field set only on down events, so moves and ups reuse the answer from the last
	 * press. While it is false, the view transform's stage also gets a general dispatch.
	 */
	public boolean dispatchTouch(PointerInput touch) {
		switch (touch.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			handled = this.camera.getNode().press(touch);

			break;
		case MotionEvent.ACTION_MOVE:
			this.camera.getNode().move(touch);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			this.camera.getNode().release(touch);
			break;
		}
		if (!handled) {
			this.camera.getNode().dispatch(touch);
		}
		return handled;
	}

	/**
	 * 用于控制按下的状态
	 */
	private boolean pressed = false;

	/**
	 * Consumes the event only for the Back key when stage.handleBack returns true;
	 * short-circuiting means handleBack is never called for other keys.
	 */
	@Override
	public boolean onKey(KeyEvent event) {
		return (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& this.stage.handleBack();
	}

	private void dispatchStage(PointerInput touch) {
		this.stage.dispatch(touch);
	}

	@Override
	public void onDrawEnd(GL10 gl) {
		this.setupViewport(gl);
		this.setupGlState(gl);
	}

	/**
	 * Viewport is in screen pixels, and the projection spans the design resolution with the origin
	 * at bottom-left and y upward. A screen height of 0 becomes 1 for the viewport.
	 */
	private void setupViewport(GL10 gl) {

		float screenWidth = ScreenConfig.screenWidth;
		float screenHeight = ScreenConfig.screenHeight;

		gl.glViewport(0, 0, (int) screenWidth,
				(int) (screenHeight == 0.0F ? 1.0F : screenHeight));
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();

		GLU.gluOrtho2D(gl, 0, ScreenConfig.designWidth, 0,
				ScreenConfig.designHeight);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	/**
	 * Depth testing, lighting, fog and culling off; blending on with standard source-alpha,
	 * one-minus-source-alpha blending.
	 */
	private void setupGlState(GL10 gl) {
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);

		gl.glShadeModel(GL10.GL_FLAT);

		gl.glDisable(GL10.GL_LIGHTING);

		gl.glDisable(GL10.GL_DITHER);

		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glDisable(GL10.GL_MULTISAMPLE);
		gl.glEnable(GL10.GL_BLEND);

		gl.glDisable(GL10.GL_FOG);
		gl.glDisable(GL10.GL_CULL_FACE);

		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}

}
