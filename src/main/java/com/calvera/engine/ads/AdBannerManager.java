/*
 * Keeps one shared banner, which is created and attached only while GameSettings.adsEnabled is
 * true; initBanner must run before attachBanner while that flag stays set.
 */
package com.calvera.engine.ads;

import android.view.ViewGroup;

import com.calvera.engine.GameSettings;
import com.calvera.engine.framework.GLGameActivity;

/**
 * 广告条结点
 * 
 */
public class AdBannerManager {

	private static AdBanner banner;

	/**
	 * 初始化广告条
	 * @param gameActivity		游戏Activity
	 */
	public static void initBanner(GLGameActivity gameActivity) {
		if (GameSettings.adsEnabled)
			banner = new AdBanner(gameActivity);
	}

	/**
	 * 附加广告条到窗口上
	 * @param rootView	窗口根视图
	 */
	public static void attachBanner(ViewGroup rootView) {
		if (GameSettings.adsEnabled)
			banner.attachTo(rootView);
	}

}
