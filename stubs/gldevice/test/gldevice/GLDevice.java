/*
 * setRenderer records, in static fields, the one view and renderer that the static methods drive,
 * so they need it to have run first; reset clears both, while lastId keeps counting.
 */
package gldevice;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stands in for the phone's GPU and display (a Robolectric shadow of android.opengl.GLSurfaceView),
 * its touch screen, its accelerometer and its audio player. No GL thread is started: the run
 * drives the renderer itself, on the main thread. Use it with @Config(shadows = GLDevice.class).
 *
 *   GLDevice.install()               before the activity is built: adds an accelerometer and lets
 *                                    MediaPlayer.create play every clip (1 h, silent: a short looping clip would flood the looper)
 *   GLDevice.newSurface(w, h)        onSurfaceCreated + onSurfaceChanged; called again, the view
 *                                    sees a lost GL context
 *   GLDevice.drawFrame()             one onDrawFrame. A loader in loadTextureNow waits for frames,
 *                                    so keep drawing while the game loads
 *   GLDevice.touch(action, x, y)     a MotionEvent through the view, in surface pixels from top left
 *   GLDevice.tilt(x, y, z)           an accelerometer reading, to the registered listeners
 *   GLDevice.gl                      the GL handed to the renderer (a GL11)
 *
 * Only the last view given a renderer is driven. The GL keeps nothing: glGetString and
 * glGetIntegerv(GL_MAX_TEXTURE_SIZE) answer fixed values, glGenTextures and glGenBuffers hand out
 * increasing ids, every other call does nothing and returns 0.
 */
@Implements(GLSurfaceView.class)
public class GLDevice extends ShadowSurfaceView {

	public static final GL10 gl = (GL10) Proxy.newProxyInstance(GLDevice.class.getClassLoader(),
			new Class<?>[] { GL11.class }, (proxy, method, args) -> answer(proxy, method.getName(), args, method.getReturnType()));

	private static int lastId;
	private static GLSurfaceView view;
	private static GLSurfaceView.Renderer renderer;

	@RealObject
	private GLSurfaceView realView;

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer r) {
		view = realView;
		renderer = r;
	}

	/**
	 * GLSurfaceView pauses its GL thread here, possibly dropping the EGL context, and onResume
	 * restarts it; these do nothing, so a new surface comes only from newSurface.
	 */
	@Implementation
	protected void onPause() {
	}

	@Implementation
	protected void onResume() {
	}

	@Resetter
	public static void reset() {
		view = null;
		renderer = null;
	}

	public static void install() {
		Shadows.shadowOf(sensorManager()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
	}

	public static void newSurface(int width, int height) {
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, width, height);
	}

	public static void drawFrame() {
		renderer.onDrawFrame(gl);
	}

	public static boolean touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		// The event goes straight to the view, not through Activity.dispatchTouchEvent as on a
		// device, so an activity's override of that method never sees these touches.
		boolean handled = view.dispatchTouchEvent(event);
		event.recycle();
		return handled;
	}

	public static void tilt(float x, float y, float z) {
		SensorManager sm = sensorManager();
		Shadows.shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { x, y, z }).setTimestamp(System.nanoTime()).build());
	}

	private static SensorManager sensorManager() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	private static Object answer(Object proxy, String name, Object[] args, Class<?> returns) {
		switch (name) {
		case "glGetString":
			int pname = (Integer) args[0];
			return pname == GL10.GL_VERSION ? "OpenGL ES-CM 1.1"
					: pname == GL10.GL_EXTENSIONS ? "GL_OES_vertex_buffer_object" : "GL device stand-in";
		case "glGetIntegerv":
			put(args, (Integer) args[0] == GL10.GL_MAX_TEXTURE_SIZE ? 2048 : 0);
			return null;
		case "glGenTextures":
		case "glGenBuffers":
			for (int i = 0; i < (Integer) args[0]; i++) {
				put(args, i, ++lastId);
			}
			return null;
		case "toString":
			return "GL device stand-in";
		case "hashCode":
			return System.identityHashCode(proxy);
		case "equals":
			return proxy == args[0];
		}
		return returns == int.class ? (Object) 0 : returns == boolean.class ? (Object) false : null;
	}

	/**
	 * Writes into the (int[] array, int offset) or IntBuffer that follows the first argument.
	 */
	private static void put(Object[] args, int value) {
		put(args, 0, value);
	}

	private static void put(Object[] args, int index, int value) {
		if (args[1] instanceof IntBuffer) {
			((IntBuffer) args[1]).put(((IntBuffer) args[1]).position() + index, value);
		} else {
			((int[]) args[1])[(Integer) args[2] + index] = value;
		}
	}
}
