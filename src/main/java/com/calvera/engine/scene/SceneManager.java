/*
 * Keeps an ordered list of scene layers in a lazily created singleton, draws them each frame in
 * list order and routes input from the end of the list back to the start. drawFrame clears with a
 * background color that is pushed to GL only after it changes. For each visible layer it passes on
 * the latest sensor event, updates the layer, calls onDrawEnd when the layer's type differs from
 * the type that last set up GL state, runs queued tasks and then draws it. Touch reaches every
 * visible layer; keys stop at the first layer that consumes them.
 */
package com.calvera.engine.scene;

import android.hardware.SensorEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.calvera.engine.log.Logger;
import com.calvera.engine.render.batch.BatchManager;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class SceneManager {
	/**
	 * Kept after each frame, so the same event is passed to layers on every frame until a newer
	 * one is accepted.
	 */
	private SensorEvent sensorEvent = null;
	/**
	 * True only while drawFrame walks the layers; setSensorEvent ignores events during that time.
	 */
	private boolean drawing = false;
	
	/**
	 * List order is draw order, so the last layer is drawn on top and gets input first.
	 */
	private ArrayList<Scene> layers;
	
	private boolean backgroundDirty;
	private float bgRed;
	private float bgGreen;
	private float bgBlue;
	private float bgAlpha;

	private static SceneManager instance;
	
	// remember which scene type last set up the GL state, so it is only done when the type changes
	private boolean lastDrawn3D = false;
	private boolean lastDrawnGame = false;

	/**
	 * Accessed under its own lock in drawFrame, so tasks can be queued from another thread.
	 */
	private ArrayList<Runnable> pendingTasks;

	private SceneManager() {
		layers = new ArrayList<Scene>();
		
		// Starts white and marks the background dirty, so the first frame sets the GL clear color.
		setBackgroundColor(1.0f, 1.0f, 1.0f, 1.0f);
		
		pendingTasks = new ArrayList<Runnable>();
	}
	
	/**
	 * Forces the next frame to apply the clear color again and to call onDrawEnd for the first
	 * visible layer of either type.
	 */
	public void reset() {
		lastDrawn3D = false;
		lastDrawnGame = false;
		
		backgroundDirty = true;
	}

	public GameScene addOverlay(String name) {
		GameScene scene = new GameScene();

		registerLayer(scene, name);

		return scene;
	}

	public Scene3D addScene(String name) {
		Scene3D scene = new Scene3D();

		registerLayer(scene, name);

		return scene;
	}
	
	public boolean removeLayer(Scene scene){
		return layers.remove(scene);
	}

	private void registerLayer(Scene scene, String name) {
		scene.setName(name);

		layers.add(scene);
	}

	/**
	 * Returns the first layer whose name matches ignoring case, or null when none does.
	 */
	public Scene findLayer(String name) {
		Scene found = null;
		for (int i = 0; i < layers.size(); i++) {
			Scene tmp = layers.get(i);

			if (tmp.getName().equalsIgnoreCase(name)) {
				found = tmp;
				break;
			}
		}

		return found;
	}

	/**
	 * Moving the layer to the end draws it last, on top of the others, and lets it handle touch
	 * and keys before the rest.
	 */
	public void raiseLayer(String name) {
		Scene scene = findLayer(name);
		if (scene == null) {
			return;
		}

		removeLayer(scene);

		layers.add(scene);
	}

	public void setSensorEvent(SensorEvent event) {
		if (!drawing) {
			sensorEvent = event;
		}
	}

	public void drawFrame(GL10 gl) {
		if(backgroundDirty){
			gl.glClearColor(bgRed, bgGreen, bgBlue, bgAlpha);
			backgroundDirty = false;
		}

		// Redraw background color
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		
		drawing = true;

		// draw all layer sprites
		for (int i = 0; i < layers.size(); i++) {
			Scene layer = layers.get(i);
			
			if(layer.isVisible()){
				if(layer instanceof Scene3D){
					if (sensorEvent != null) {
						layer.onSensorEvent(sensorEvent);
					}
					
					layer.onUpdate();
					
					// With layers [Scene3D, GameScene], both types alternate, so onDrawEnd runs
					// for each layer on every frame; a lone Scene3D calls it only on the first
					// frame after reset.
					if(!lastDrawn3D){
						layer.onDrawEnd(gl);
						lastDrawn3D = true;
						lastDrawnGame = false;
					}
				}
				
				if(layer instanceof GameScene){
					if (sensorEvent != null) {
						layer.onSensorEvent(sensorEvent);
					}
					
					layer.onUpdate();
					
					if(!lastDrawnGame){
						layer.onDrawEnd(gl);
						lastDrawnGame = true;
						lastDrawn3D = false;
					}
				}
				
				// Runs inside the loop, so queued tasks run before the first visible layer draws;
				// with no visible layer they stay queued.
				synchronized(pendingTasks){
					for(int j = 0; j < pendingTasks.size(); j++){
						pendingTasks.get(j).run();
					}
					pendingTasks.clear();
				}
				
				// A visible layer of neither type skips the sensor event and update but is still
				// drawn.
				layer.onDraw(gl);

				//reset dirty
				BatchManager.getInstance().resetDirty();
			}
		}

		drawing = false;
	}

	public void setBackgroundColor(float r, float g, float b, float a) {
		Logger.debug("set background" + r + ":" + g + ":" + b + ":" + a);
		bgRed = r;
		bgGreen = g;
		bgBlue = b;
		bgAlpha = a;
		backgroundDirty = true;
	}

	public void dispatchTouch(MotionEvent event) {
		for (int i = layers.size() - 1; i >= 0; i--) {
			Scene layer = layers.get(i);
			
			if(layer.isVisible()){
				layer.onTouch(event);
			}
		}
	}

	/**
	 * Returns true as soon as a visible layer consumes the key; lower layers then never see it.
	 */
	public boolean dispatchKey(KeyEvent event) {
		for (int i = layers.size() - 1; i >= 0; i--) {
			Scene layer = layers.get(i);
			
			if(layer.isVisible()){
				if(layer.onKey(event)){
					return true;
				}
			}
		}
		
		return false;
	}
	
	public static void init() {
		if (instance == null) {
			instance = new SceneManager();
		}
	}
	
	public static SceneManager getInstance() {
		if (instance == null) {
			init();
		}

		return instance;
	}
	
	/**
	 * The next getInstance builds a new manager with no layers and a white background.
	 */
	public static void release(){
		if(instance != null){
			instance = null;
		}
	}
}
