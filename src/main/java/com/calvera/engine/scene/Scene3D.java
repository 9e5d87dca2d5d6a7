/*
 * 3D scene that draws a NodeGroup tree through a per-frame RenderQueue, seen from a Camera, with
 * optional fog. onDraw sets fog state, pushes the matrix and applies the camera's gluLookAt. It
 * then lets the root add sprites to the queue, flushes the queue and pops. Updates, touches and
 * sensor events go straight to the root, and touches are wrapped in one reused single-touch input.
 * onDrawEnd sets depth-tested GL state, then a perspective projection built from fovy, the near
 * and far planes and the screen aspect ratio.
 */
package com.calvera.engine.scene;

import android.hardware.SensorEvent;
import android.opengl.GLU;
import android.view.MotionEvent;

import com.calvera.engine.camera.Camera;
import com.calvera.engine.node.Node3D;
import com.calvera.engine.node.NodeGroup;
import com.calvera.engine.input.Updatable;
import com.calvera.engine.display.ScreenConfig;
import com.calvera.engine.scene.sprite.ModelSprite;
import com.calvera.engine.touch.PointerInput;
import com.calvera.engine.touch.SingleTouchInput;

import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

/**
 * <p>
 * 3D 场景
 */
public class Scene3D extends Scene {

	private int fogMode;

	private float[] fogColor = new float[4];

	private float fogDensity;

	private int fogHint;

	private float fogStart;

	private float fogEnd;

	private boolean fogEnabled;

	/**
	 * 摄像机
	 */
	private Camera camera;

	/**
	 * 当前处理{@link PointerInput}对象
	 */
	private PointerInput input;

	private NodeGroup root;

	private float fovy;
	private float nearPlane;
	private float farPlane;

	private RenderQueue renderQueue;

	/**
	 * The camera sits 100 units up z with pitch turned to -45 degrees. With yaw 0, its look offset
	 * becomes (0, 0.707, -0.707): along +y and down toward z = 0. The perspective is 45 degrees
	 * with near 10 and far 1000, and fog starts off.
	 */
	public Scene3D() {
		this.camera = new Camera();
		this.camera.setPosition(0, 0, 100);
		this.camera.turn(-45);
		this.input = new SingleTouchInput();
		this.root = new NodeGroup();

		this.renderQueue = new RenderQueue(camera);

		this.setPerspective(45, 10, 1000);

		disableFog();
	}

	@Override
	public void onDraw(GL10 gl) {
		// Fog parameters are re-sent every frame from the values stored by setFog. When fog is
		// disabled only GL_FOG is turned off; the other fog values stay in GL state.
		if (this.fogEnabled) {
			gl.glEnable(GL10.GL_FOG);
			gl.glFogx(GL10.GL_FOG_MODE, this.fogMode);
			gl.glFogfv(GL10.GL_FOG_COLOR, this.fogColor, 0);
			gl.glFogf(GL10.GL_FOG_DENSITY, this.fogDensity);
			gl.glHint(GL10.GL_FOG_HINT, this.fogHint);
			gl.glFogf(GL10.GL_FOG_START, this.fogStart);
			gl.glFogf(GL10.GL_FOG_END, this.fogEnd);
		} else {
			gl.glDisable(GL10.GL_FOG);
		}

		// The push/pop pair keeps the camera's modelview change from reaching anything drawn after
		// this scene.
		gl.glPushMatrix();

		this.camera.apply(gl);

		this.renderQueue.begin(gl);
		root.render(this.renderQueue);
		this.renderQueue.flush();

		gl.glPopMatrix();

		// Reset every frame after the queue has been flushed.
		ModelSprite.drawCount = 0;

	}

	/**
	 * Turns fog on and copies the first four entries of color into the scene's own array, so color
	 * needs at least four elements and later edits to it have no effect. mode and hint go to
	 * glFogx and glHint as GL enum values.
	 */
	public void setFog(int mode, float density, int hint, float start,
			float end, float[] color) {
		this.fogEnabled = true;
		this.fogMode = mode;
		this.fogDensity = density;
		this.fogHint = hint;
		this.fogStart = start;
		this.fogEnd = end;
		for (int i = 0; i < 4; ++i) {
			this.fogColor[i] = color[i];
		}
	}

	public void disableFog() {
		this.fogEnabled = false;
	}

	@Override
	public void onUpdate() {
		this.root.update();
	}

	public Camera getCamera() {
		return this.camera;
	}

	/**
	 * Returns root.getNodes(), whereas getRoot returns the group itself.
	 */
	public NodeGroup getLayers() {
		return this.root.getNodes();
	}

	public NodeGroup getRoot() {
		return this.root;
	}

	public void addUpdatable(Updatable updatable) {
		this.root.add(updatable);
	}

	public void addNode(Node3D node) {
		this.root.add(node);
	}

	/**
	 * One SingleTouchInput is reused: each MotionEvent updates it before the root receives it.
	 */
	private void dispatchTouch(MotionEvent touch) {

		input.update(touch);

		this.root.dispatchTouch(input);
	}

	@Override
	public void onTouch(MotionEvent event) {
		this.dispatchTouch(event);
	}

	@Override
	public void onSensorEvent(SensorEvent event) {
		this.root.onSensorEvent(event);
	}

	/**
	 * GL state is set before the projection, and applyProjection leaves identity loaded in the
	 * modelview matrix.
	 */
	@Override
	public void onDrawEnd(GL10 gl) {

		this.setupGlState(gl);
		this.applyProjection(gl);
	}

	public void setPerspective(float fovy, float nearPlane, float farPlane) {
		this.fovy = fovy;
		this.nearPlane = nearPlane;
		this.farPlane = farPlane;
	}

	/**
	 * Aspect ratio is width over height, with a height of 0 replaced by 1 to avoid dividing by
	 * zero. For example, 800 by 480 gives about 1.67.
	 */
	private void applyProjection(GL10 gl) {

		float screenWidth = ScreenConfig.screenWidth;
		float screenHeight = ScreenConfig.screenHeight;

		if (screenHeight == 0.0) {
			screenHeight = 1.0F;
		}

		gl.glViewport(0, 0, (int) screenWidth, (int) screenHeight);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();

		GLU.gluPerspective(gl, fovy, screenWidth / screenHeight, nearPlane,
				farPlane);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	/**
	 * Depth test on with LEQUAL, so equal-depth fragments still pass; smooth shading; blending,
	 * lighting and culling off. Front face and cull face are configured but only matter if culling
	 * is enabled later.
	 */
	private void setupGlState(GL10 gl) {

		// / 关闭不透明度等混合
		gl.glClearDepthf(1.0f);
		gl.glDisable(GL10.GL_BLEND);

		gl.glDisable(GL10.GL_LIGHTING);
		gl.glDisable(GL10.GL_LIGHT0);
		gl.glDisable(GL10.GL_DITHER);
		gl.glShadeModel(GL10.GL_SMOOTH);

		gl.glClearDepthf(1.0f);
		gl.glEnable(GL10.GL_DEPTH_TEST);

		gl.glDepthFunc(GL10.GL_LEQUAL);
		gl.glDisable(GL10.GL_NORMALIZE);

		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);

		gl.glDisable(GL10.GL_CULL_FACE);
		gl.glFrontFace(GL10.GL_CCW);
		gl.glCullFace(GL10.GL_BACK);

	}

	/**
	 * Collects the sprites added during root.render and draws them in insertion order on flush.
	 * begin must run first each frame, because it stores the GL handle that flush uses and empties
	 * the list.
	 */
	public static class RenderQueue {

		private ArrayList<ModelSprite> items = new ArrayList<ModelSprite>();
		private HashMap<ModelSprite, Float> depths = new HashMap<ModelSprite, Float>();

		public GL10 gl;

		private Camera camera;

		public RenderQueue(Camera camera) {
			this.camera = camera;
		}

		public void begin(GL10 gl) {
			this.gl = gl;
			this.items.clear();
			this.depths.clear();
		}

		public void add(ModelSprite sprite) {
			this.items.add(sprite);
		}

		/**
		 * Draws every queued sprite with depth writes off and blending set to ONE,
		 * ONE_MINUS_SRC_ALPHA, so sprites still depth-test against the buffer but don't occlude
		 * each other by depth. Afterwards blending is turned off and depth writes back on.
		 */
		public void flush() {

			gl.glEnable(GL10.GL_BLEND);
			gl.glDepthMask(false);
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

			for (int i = 0; i < items.size(); ++i) {
				ModelSprite sprite = items.get(i);

				sprite.renderModel(gl);

			}
			gl.glDisable(GL10.GL_BLEND);
			gl.glDepthMask(true);
		}
	}

}
