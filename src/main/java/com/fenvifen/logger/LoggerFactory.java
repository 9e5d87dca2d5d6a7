/*
 * Holds one shared Logger in a static field; Logger keeps no state, so the one instance serves
 * every caller.
 */
package com.fenvifen.logger;

import android.util.Log;

public class LoggerFactory {

	public static final Logger logger = new Logger();

	/**
	 * Writes to android.util.Log with the class's simple name as tag; the parts are joined with
	 * spaces.
	 */
	public static class Logger {

		public void info(Class<?> c, Object... parts) {
			Log.i(c.getSimpleName(), join(parts));
		}

		public void error(Class<?> c, Object... parts) {
			Log.e(c.getSimpleName(), join(parts));
		}

		private static String join(Object... parts) {
			StringBuilder sb = new StringBuilder();
			for (Object part : parts) {
				// A space goes before every part but the first, so the parts ("lap", 3) log as
				// "lap 3"; a null part appends as "null".
				if (sb.length() > 0) {
					sb.append(' ');
				}
				sb.append(part);
			}
			return sb.toString();
		}
	}
}
