package com.calvera.engine;

/**
 * Global settings held in static fields; resetDefaults restores every field except debugMode.
 */
public class GameSettings {
	
	/** 游戏帧数 */
	public static int frameRate = 24;

	/** 是否开启声音 */
	public static boolean musicEnabled = true;
	/** 是否允许显示广告 */
	public static boolean adsEnabled = false;
	/** 游戏音量 */
	public static int volume = 100;
	/** 是否开启震动 */
	public static boolean vibrationEnabled = true;
	/** 调试模式 */
	public static boolean debugMode = false;
	
	/**
	 * 重设默认参数
	 */
	public static void resetDefaults() {
		musicEnabled = true;
		adsEnabled = false;
		volume = 100;
		vibrationEnabled = true;
		frameRate = 24;
	}
}
