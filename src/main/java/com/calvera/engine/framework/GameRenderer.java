/*
 * Drives each frame on the GL thread. Each frame is paced, queued textures are uploaded, textures
 * are reloaded after a lost surface, the game is started once loading is done, the scene is drawn
 * and released textures are deleted. Loading begins on the first surface change: the callback
 * prepares surface and layout on the GL thread, then a background LoadingThread runs loadAssets
 * and sets activity.loaded for later frames to see. Scene drawing and touch dispatch share one
 * lock, so a touch is never handled in the middle of a draw.
 */
package com.calvera.engine.framework;

import android.view.MotionEvent;

import com.calvera.engine.GameSettings;
import com.calvera.engine.scene.text.GlTexture;
import com.calvera.engine.scene.text.glyph.FontCacheManager;
import com.calvera.engine.scene.SceneManager;
import com.calvera.engine.timing.FrameClock;
import com.calvera.engine.display.ScreenConfig;
import com.calvera.engine.framework.view.ReplicaView;
import com.calvera.engine.log.Logger;
import com.calvera.engine.render.GlState;
import com.calvera.engine.texture.TextureManager;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer that runs the game loop on the GL thread.
 */
public class GameRenderer implements ReplicaView.GLViewListener {

	private GLGameActivity activity;
	/**
	 * Work time of the latest frame in drawFrameLimited, used to size its sleep.
	 */
	public long frameDelta;
	private Object lock = new Object();
	private long lastFrameTime = 0;
	private LoadingThread loadingThread = null;
	private boolean loadStarted = false;
	private long lastTouchTime = 0;
	private int frameCount = 0;
	private long fpsTimer;
	/**
	 * Set by onSurfaceLost and cleared once textures are reloaded in a frame after loading has
	 * finished.
	 */
	private boolean surfaceLost = false;

	public GameRenderer(GLGameActivity activity) {
		this.activity = activity;
		fpsTimer = 0;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// debugMode selects the sleeping limiter; otherwise the busy-wait one runs.
		if(GameSettings.debugMode) {
			drawFrameLimited(gl);
		} else {
			drawFrame(gl);
		}
	}

	/**
	 * 使用忙等待控制帧频率
	 * @param gl
	 */
	public void drawFrame(GL10 gl) {
		// Without useFrameRate the budget is 16 ms, otherwise 1000 / frameRate truncated, e.g.
		// frameRate 30 gives 33 ms.
		long wait = (long) (!GameSettings.useFrameRate ? 16 : 1000.0f / GameSettings.frameRate);


		// Spins until the budget has passed since the previous frame started; with a 16 ms budget
		// and 10 ms gone, it spins about 6 ms more.
		while (System.currentTimeMillis() - lastFrameTime < wait) {
		}

		// The time passed to FrameClock includes the wait, so at a steady pace it stays close to
		// the budget.
		FrameClock.setFrameTime(System.currentTimeMillis()-lastFrameTime);
		lastFrameTime = System.currentTimeMillis();
		if(Logger.traceEnabled) {
			updateFps();
		}
		//GL绘制前操作,创建纹理等
		boolean uploaded = false;
		// Queued textures are uploaded before drawing so this frame can use them; the flag makes
		// signalUpload run after the frame.
		if(TextureManager.getInstance().hasQueued()) {
			TextureManager.getInstance().uploadQueued(gl);
			uploaded = true;
		}
		//游戏加载完成后操作（重新加载纹理等）
		if (activity.loaded) {
			// After a lost surface, textures are reloaded only once loading has finished, so a
			// loss during loading waits for the loaded flag.
			if(surfaceLost){
				TextureManager.getInstance().loadAll(gl, this.activity.getApplicationContext().getResources());
				surfaceLost = false;
			}
			// onStart is called once, on the GL thread, in the first frame after the loading
			// thread sets loaded.
			if (!activity.started) {
				activity.callback.onStart();
				activity.started = true;
			}
		}

		//绘制相关
		FontCacheManager.getInstance().flush(gl);
		synchronized (lock) {
			SceneManager.getInstance().drawFrame(gl);
		}
		GlTexture.updateAll(gl);
		//GL绘制后操作（释放纹理等）
		if(TextureManager.getInstance().hasReleased()){
			// Deletion runs after the scene is drawn, so this frame's draw calls have already used
			// their textures.
			TextureManager.getInstance().deleteReleased(gl);
		}
		if (uploaded) {
			TextureManager.getInstance().signalUpload();
		}
	}

	/**
	 * 绘制后按剩余时间休眠来限制帧频率
	 * @param gl
	 */
	public void drawFrameLimited(GL10 gl) {
		// Same budget as drawFrame, but here the frame's work runs first and the leftover time is
		// slept.
		long wait = (long) (!GameSettings.useFrameRate ? 16 : 1000.0f / GameSettings.frameRate);


		FrameClock.setFrameTime(System.currentTimeMillis()-lastFrameTime);
		lastFrameTime = System.currentTimeMillis();
		if(Logger.traceEnabled) {
			updateFps();
		}
		//GL绘制前操作,创建纹理等
		boolean uploaded = false;
		if(TextureManager.getInstance().hasQueued()) {
			TextureManager.getInstance().uploadQueued(gl);
			uploaded = true;
		}
		//游戏加载完成后操作（重新加载纹理等）
		if (activity.loaded) {
			if(surfaceLost){
				TextureManager.getInstance().loadAll(gl, this.activity.getApplicationContext().getResources());
				surfaceLost = false;
			}
			if (!activity.started) {
				activity.callback.onStart();
				activity.started = true;
			}
		}

		//绘制相关
		FontCacheManager.getInstance().flush(gl);
		synchronized (lock) {
			SceneManager.getInstance().drawFrame(gl);
		}
		GlTexture.updateAll(gl);
		//GL绘制后操作（释放纹理等）
		if(TextureManager.getInstance().hasReleased()){
			TextureManager.getInstance().deleteReleased(gl);
		}
		if (uploaded) {
			TextureManager.getInstance().signalUpload();
		}
		frameDelta = System.currentTimeMillis()-lastFrameTime;
		// Sleeps only when more than 5 ms remain: with a 33 ms budget, a 20 ms frame sleeps 13 ms
		// and a 30 ms frame does not sleep.
		if(wait-frameDelta>5) {
			try {
				Thread.sleep(wait - frameDelta);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		String extensions = gl.glGetString(GL10.GL_EXTENSIONS);
		String version = gl.glGetString(GL10.GL_VERSION);
		String renderer = gl.glGetString(GL10.GL_RENDERER);

		// VBOs count as unsupported on the PixelFlinger software renderer, and on GLES 1.0 unless
		// the extension is listed; a version string containing "1.1" passes the version test.
		boolean pixelFlinger = renderer.contains("PixelFlinger");
		boolean gles10 = version.contains("1.0");
		boolean drawTextureSupported = extensions.contains("draw_texture");
		boolean vboSupported = (!pixelFlinger)
				&& (!gles10 || extensions.contains("vertex_buffer_object"));
		IntBuffer tmp = IntBuffer.allocate(1);
		gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, tmp);
		ScreenConfig.maxTextureSize = tmp.get(0);

		ScreenConfig.vboSupported = vboSupported;
		ScreenConfig.drawTextureSupported = drawTextureSupported;
		ScreenConfig.onScreenSizeChanged(width, height);

		ScreenConfig.logGlInfo();
		SceneManager.getInstance().reset();

		// Restarting the frame clock keeps surface setup time out of the next frame's delta.
		lastFrameTime = System.currentTimeMillis();
		
		// loadStarted makes this run once even though the surface can change many times; a Thread
		// object can be started only once.
		if (!activity.loaded && !loadStarted) {
			loadStarted = true;
			// 加载资源
			activity.callback.onSurfaceReady(gl);
			// Both callbacks run on the GL thread before background loading begins.
			activity.callback.onLayoutReady();

			if (loadingThread == null)
				loadingThread = new LoadingThread();
			loadingThread.start();

		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GlState.reset(gl);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		synchronized (lock) {
			SceneManager.getInstance().dispatchTouch(event);
		}
		long timeStamp = System.currentTimeMillis();

		// A move event arriving less than 32 ms after the previous touch blocks the delivering
		// thread for 32 ms, after it has already been dispatched, which slows the rate of moves
		// reaching the scene.
		if (event.getAction() == MotionEvent.ACTION_MOVE
				&& timeStamp - lastTouchTime < 32) {
			try {
				Thread.sleep(32);
			} catch (InterruptedException e) {
			}
		}
		// The stamp was taken before any sleep.
		lastTouchTime = timeStamp;
		return true;
	}

	/**
	 * Counts frames until a second has passed since fpsTimer, then publishes the count and opens a
	 * new window; fpsTimer starts at 0, so the first call publishes 0.
	 */
	private void updateFps() {
		long current = System.currentTimeMillis();
		if (current - fpsTimer < 1000) {
			frameCount++;
		} else {
			this.activity.fps = frameCount;
			Logger.debug("FPS:"+frameCount);
			frameCount = 0;
			fpsTimer = current;
			
		}
	}

	class LoadingThread extends Thread {

		@Override
		public void run() {
			// loadAssets runs off the GL thread; loaded is set only after it returns, which lets
			// the next frame call onStart.
			if (!activity.loaded) {
				Logger.debug("start loading");
				activity.callback.loadAssets();
				activity.loaded = true;
				Logger.debug("end loading");
			}

		}
	}

	@Override
	public void onSurfaceLost() {
		Logger.debug("LOST SURFACE!!!!!!!!!!!");
		// Resets GL-side state and requeues the font glyphs; surfaceLost makes the next frame
		// after loading reload all textures with loadAll.
		SceneManager.getInstance().reset();
		TextureManager.getInstance().resetAll();
		FontCacheManager.getInstance().queueAll();
		surfaceLost = true;
	}

}
