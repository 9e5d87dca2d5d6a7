/*
 * Asks the package manager whether the device reports multitouch support, and stores the answer in
 * ScreenConfig.multiTouchSupported.
 */
package com.calvera.engine.display;

import android.content.Context;
import android.content.pm.PackageManager;

public class DeviceFeatures {
	
	private static final String FEATURE_MULTITOUCH = "android.hardware.touchscreen.multitouch";
	
	public static void checkMultiTouch(Context context) {
		PackageManager pm = context.getPackageManager();
		ScreenConfig.multiTouchSupported = pm.hasSystemFeature(FEATURE_MULTITOUCH);
	}
}
