/*
 * Looks up a device id with a fallback, and ends the process after a delay.
 */
package com.fenvifen.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

public class AndroidUtil {

	/**
	 * The system's ANDROID_ID; where a device has none, the id stored by Installation (which is ""
	 * when it cannot be written).
	 */
	public static String getAndroidUniqueID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// An empty ANDROID_ID counts as missing, the same as null, so both fall back to
		// Installation.
		return StringUtil.isNotEmpty(id) ? id : Installation.id(context);
	}

	/**
	 * Ends the process half a second later, so the activity finishes closing first.
	 */
	public static void delayedExit() {
		// The Handler is bound to the main looper, so delayedExit may be called from any thread.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				Process.killProcess(Process.myPid());
			}
		}, 500);
	}
}
