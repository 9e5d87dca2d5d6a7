package com.calvera.engine.display;

import com.calvera.engine.log.Logger;

/**
 * Global screen state. The design size swaps with orientation, so each scale compares matching
 * axes.
 */
public class ScreenConfig {

	public static float designWidth = 480f;

	public static float designHeight = 854f;

	/**
	 * 当前屏幕实际宽度像素值
	 */
	public static float screenWidth;

	/**
	 * 当前屏幕实际高度像素值
	 */
	public static float screenHeight;

	/**
	 * 当前屏幕实际X轴缩放比例，即(当前屏幕宽度/设计屏幕宽度)
	 */
	public static float scaleX;
	/**
	 * 当前屏幕实际Y轴缩放比例，即(当前屏幕高度/设计屏幕高度)
	 */
	public static float scaleY;

	/**
	 * Android SDK level of the device (Build.VERSION.SDK_INT)
	 */
	public static int sdkVersion;
	
	/**
	 * 是否支持多点触屏
	 */
	public static boolean multiTouchSupported;

	/**
	 * 当前GPU所支持的纹理最大尺寸
	 */
	public static int maxTextureSize;
	/**
	 * 是否已经为新的屏幕尺寸重新布局所有的层级
	 */
	public static boolean needsRelayout;
	/**
	 * Whether the GL can use vertex buffer objects: not the software renderer, and not GL ES 1.0
	 * or with the vertex_buffer_object extension.
	 */
	public static boolean vboSupported = false;
	/**
	 * Whether the GL has the draw_texture extension.
	 */
	public static boolean drawTextureSupported = false;

	/**
	 * 当前屏幕方向(横屏或竖屏)
	 */
	public static int orientation = 0;

	/**
	 * 屏幕尺寸变化后重设引擎缩放比例
	 */
	public static void onScreenSizeChanged(float surfaceWidth, float surfaceHeight) {
		// Example: a 1280x720 surface is landscape, so the design becomes 854x480, giving scaleX
		// about 1.499 and scaleY 1.5.
		screenWidth = surfaceWidth;
		screenHeight = surfaceHeight;
		// 根据当前屏幕分辨率和横竖屏模式调整设计分辨率
		if (surfaceWidth > surfaceHeight) {
			// Has to run before the scales are computed, since it replaces designWidth and
			// designHeight.
			applyOrientation(true);
		} else {
			// A square surface counts as portrait.
			applyOrientation(false);
		}
		// 计算当前分辨率和设计分辨率的比例
		scaleX = screenWidth / designWidth;
		scaleY = screenHeight / designHeight;
		needsRelayout = false;
	}
	
	/**
	 * 显示当前绘图引擎的相关信息
	 */
	public static void logGlInfo() {
		Logger.debug("VERSION:" + sdkVersion + "  MAX_TEXTURE_SIZE:" + maxTextureSize);
	}
	
	private static void applyOrientation(boolean isLandScape) {

		if (isLandScape) {
			designWidth = 854;
			designHeight = 480;
		} else {
			designWidth = 480;
			designHeight = 854;
		}
	}
	

}
