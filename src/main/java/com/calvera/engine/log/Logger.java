/*
 * Writes debug and error messages to the Android log under the tag Engine, and does nothing while
 * enabled is false.
 */
package com.calvera.engine.log;

import android.util.Log;

public class Logger {

	/** 是否启用了LOG输出 */
	public static boolean enabled = true;

	/** 是否启用了TRACE输出 */
	public static boolean traceEnabled = false;

	/** 普通调试日志记录方法 */
	public static void debug(String msg) {
		if (enabled) {
			Log.d("Engine", msg);
		}
	}

	
	/** 错误日志记录方法 */
	public static void error(String msg) {
		if (enabled) {
			Log.e("Engine", msg);
		}
	}

}
