package com.calvera.engine;

/**
 * Global settings held in static fields; resetDefaults restores every field except debugMode.
 */
public class GameSettings {
	
	/** 游戏帧数 */
	public static int frameRate = 24;

	/** Frame interval from frameRate; when false, a fixed 16 ms */
	public static boolean useFrameRate = true;
	/** 是否允许显示广告 */
	public static boolean adsEnabled = false;
	/** 游戏音量 */
	public static int volume = 100;
	/** Drop the quads that lie wholly outside the design area */
	public static boolean cullOffscreen = true;
	/** 调试模式 */
	public static boolean debugMode = false;
	
	/**
	 * 重设默认参数
	 */
	public static void resetDefaults() {
		useFrameRate = true;
		adsEnabled = false;
		volume = 100;
		cullOffscreen = true;
		frameRate = 24;
	}
}
