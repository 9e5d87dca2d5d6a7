/*
 * Shows a short toast whose text is either a literal message or looked up from a resource id.
 */
package com.fenvifen.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void alertShort(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * message is a string resource id.
	 */
	public static void alertShort(Context context, int message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
