/*
 * Base activity that boots the engine, hosts the GL view and forwards Android lifecycle, sensor
 * and key events to the engine's singletons. onCreate runs in a fixed order: device info, default
 * settings, the subclass's initGame (which registers the GameCallback), the engine managers, and
 * then the view with its GameRenderer. The started and loaded flags are shared with GameRenderer,
 * whose loading thread and frames set them. onResume and onPause pair up the accelerometer
 * listener, the sound and the GL view. onDestroy tears the managers down and finally disposes the
 * callback.
 */
package com.calvera.engine.framework;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.calvera.engine.GameSettings;
import com.calvera.engine.ads.AdBannerManager;
import com.calvera.engine.scene.text.GlTexture;
import com.calvera.engine.scene.text.glyph.FontCacheManager;
import com.calvera.engine.scene.SceneManager;
import com.calvera.engine.sound.SoundManager;
import com.calvera.engine.display.DeviceFeatures;
import com.calvera.engine.display.ScreenConfig;
import com.calvera.engine.framework.view.ReplicaView;
import com.calvera.engine.list.pool.PoolRegistry;
import com.calvera.engine.log.Logger;
import com.calvera.engine.render.batch.BatchManager;
import com.calvera.engine.texture.TextureManager;
import com.calvera.engine.texture.TextureRegionCache;

public abstract class GLGameActivity extends Activity {
	protected GameCallback callback;
	/**
	 * Frames counted in the last one-second window; GameRenderer writes it only while frame
	 * tracing is on.
	 */
	public int fps = 0;
	public boolean started;
	public boolean loaded;
	protected ReplicaView glView;
	private GameRenderer renderer;
	private Display display;
	private SensorManager sensorManager;
	private Sensor accelerometer;
	private SensorEventListener sensorListener;
    //广告
	protected RelativeLayout rootLayout;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Logger.enabled=true;
		// Window features must be requested before setContentView, which setupView calls later in
		// onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);  

		
		//获取设备信息
		initDeviceInfo();
		//重置游戏设置
		GameSettings.resetDefaults();
		
		display = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();
		//子类实现初始化相关配置
		initGame();
		//初始化引擎组件
		initEngine();
		
		// setupView must run before setRenderer because it creates glView; the renderer reads the
		// callback registered by initGame only when the surface appears.
		renderer = new GameRenderer(this);
		setupView();
		glView.setRenderer(renderer);

		//设置加速器监听
		initSensors();

		
		started = false;
		loaded = false;
	}
    

	/**
	 * Subclasses may override this, but an override must assign glView, since onCreate calls
	 * glView.setRenderer right after it; the banner shares the layout with the GL view.
	 */
	protected void setupView(){
		rootLayout=new RelativeLayout(getApplicationContext());
		glView=new ReplicaView(this);
		rootLayout.addView(glView);
		AdBannerManager.attachBanner(rootLayout);
		setContentView(rootLayout);
		rootLayout.setKeepScreenOn(true);
	}
	/**
	 * 获取设备系统版本及多点触控支持
	 */
	private void initDeviceInfo(){
		// FROYO is API level 8; older systems are treated as single-touch without asking
		// DeviceFeatures.
		ScreenConfig.sdkVersion = Build.VERSION.SDK_INT;
		if (ScreenConfig.sdkVersion < Build.VERSION_CODES.FROYO) {
			ScreenConfig.multiTouchSupported = false;
		}else{
			DeviceFeatures.checkMultiTouch(getApplicationContext());
		}
	}
	
	

	// ////////////////////////////////////////////////////////////////////////////////////////
	// Game Initialization
	// ////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * This should register a callback via setCallback. The callback will be
	 * used for loading initial assets.
	 */
	protected abstract void initGame();

	/**
	 * Meant to be called from initGame: the renderer and onDestroy call methods on the stored
	 * callback, and back-key forwarding is skipped while it is null.
	 */
	public void setCallback(GameCallback callback) {
		this.callback = callback;
	}
	

	/**
	 * Creates the engine singletons before the renderer is attached, so they exist before the
	 * first GL callback; onDestroy releases them.
	 */
	private void initEngine() {
		Logger.debug("bootstrap start");
		SceneManager.init();
		BatchManager.create();
		TextureManager.init();
		FontCacheManager.init();
		SoundManager.create();
		AdBannerManager.initBanner(this);
		PoolRegistry.init();
		Logger.debug("bootstrap end");
	}

	/**
	 * 加速度传感器监听
	 */
	private void initSensors() {
		// Only creates the listener here; it is registered in onResume and unregistered in
		// onPause.
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Each accelerometer reading is handed straight to the scene manager.
		sensorListener = new SensorEventListener() {
			@Override
			public void onSensorChanged(SensorEvent event) {
				SceneManager.getInstance().setSensorEvent(event);
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
		};
	}

	// ////////////////////////////////////////////////////////////////////////////////////////
	// Android life cycle
	// ////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void onResume() {
		super.onResume();
		glView.onResume();
		// needsRelayout is true only while paused; it is cleared here and set again in onPause.
		ScreenConfig.needsRelayout = false;
		sensorManager.registerListener(sensorListener, accelerometer,
				SensorManager.SENSOR_DELAY_GAME);
		SoundManager.getInstance().resumeAll();

		// Display.getRotation exists only from API 8, so older systems use getOrientation.
		if (ScreenConfig.sdkVersion < Build.VERSION_CODES.FROYO) {
			ScreenConfig.orientation = display.getOrientation();
		} else {
			ScreenConfig.orientation = display.getRotation();
		}
		Logger.debug("Activity Resume");
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pausing the GL view and unregistering the sensor stop frame and sensor callbacks while
		// the activity is in the background.
		glView.onPause();
		sensorManager.unregisterListener(sensorListener);
		SoundManager.getInstance().pauseAll();
		ScreenConfig.needsRelayout = true;
		Logger.debug("Activity Pause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Logger.debug("Activity Stop");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		started = false;
		Logger.debug("Activity Destroy");
		// The callback's dispose runs last, after every engine manager has been released, so game
		// code there cannot rely on those managers.
		SoundManager.destroy();
		SceneManager.release();
		
		BatchManager.destroy();
		TextureManager.destroy();
		TextureRegionCache.destroy();
		FontCacheManager.destroy();
		PoolRegistry.dispose();
		GlTexture.releaseAll();
		callback.dispose();
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The search key is consumed so it has no effect in the game.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		// Back is offered to the scene first; if the scene does not consume it, or no callback is
		// set yet, Activity's default back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& callback != null) {
			if(SceneManager.getInstance().dispatchKey(event)){
				return true;
			}
			
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
}
