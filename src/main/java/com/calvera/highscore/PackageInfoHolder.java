package com.calvera.highscore;

import android.content.Context;

public class PackageInfoHolder {
	protected static String packageName = "nsgame.racing";

	public static String fetchPackageName(Context context) {
		// Each call replaces the static default with the running app's package name.
		packageName = context.getPackageName();
		return packageName;
	}
}
