/*
 * Wraps the game's listener in a renderer that forwards the three GL callbacks and counts surface
 * creations. Once setRenderer has run, touches go to that listener; before that, the view's
 * default touch handling applies.
 */
package com.calvera.engine.framework.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's GL view. Touches go to the listener, and a surface created after the first one
 * tells the listener that the old GL context, with its textures, is lost.
 */
public class ReplicaView extends GLSurfaceView {

	public interface GLViewListener extends GLSurfaceView.Renderer {
		boolean onTouchEvent(MotionEvent event);

		void onSurfaceLost();
	}

	private GLViewListener listener;

	public ReplicaView(Context context) {
		super(context);
	}

	public ReplicaView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRenderer(final GLViewListener listener) {
		// Kept only for onTouchEvent; the renderer uses the parameter instead.
		this.listener = listener;
		super.setRenderer(new Renderer() {
			// Per wrapper, and false only before the first onSurfaceCreated.
			private boolean created = false;

			@Override
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
				if (created) {
					// Runs before the listener's onSurfaceCreated, so the listener can drop its
					// old GL handles before new ones are made.
					listener.onSurfaceLost();
				}
				created = true;
				listener.onSurfaceCreated(gl, config);
			}

			@Override
			public void onSurfaceChanged(GL10 gl, int width, int height) {
				listener.onSurfaceChanged(gl, width, height);
			}

			@Override
			public void onDrawFrame(GL10 gl) {
				listener.onDrawFrame(gl);
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return listener != null ? listener.onTouchEvent(event) : super.onTouchEvent(event);
	}
}
