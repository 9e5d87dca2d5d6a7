/*
 * Wraps an AdMob AdView in a LinearLayout that fills its parent, so the banner can be added to a
 * window's root view as one container. The visible flag decides whether that container is shown or
 * gone once it is attached.
 */
package com.calvera.engine.ads;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.admob.android.ads.AdView;
import com.calvera.engine.framework.GLGameActivity;

class AdBanner {

	/** 广告条 */
	private AdView adView;
	/** 广告条父布局 */
	private LinearLayout container;
	/** 广告条布局参数 */
	private LinearLayout.LayoutParams layoutParams;
	/**
	 * Read only inside attachTo, so changing it after the banner is attached does not change the
	 * container.
	 */
	public boolean visible = true;

	public AdBanner(GLGameActivity gameActivity) {
		// 创建父容器
		container = new LinearLayout(gameActivity.getApplicationContext());
		container.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		//布局中只添加广告条视图
		adView = new AdView(gameActivity);
		container.addView(adView, layoutParams);
	}

	/**
	 * 将广告条加入到当前场景视图上
	 * @param rootView	窗口根视图
	 */
	public void attachTo(ViewGroup rootView) {
		// 把广告条父布局添加到根视图
		rootView.addView(container);
		if (!visible) {
			// 把广告条的可见性设为不可见
			container.setVisibility(View.GONE);
		} else {
			// 把广告条的可见性设为可见
			container.setVisibility(View.VISIBLE);
		}
	}

}
