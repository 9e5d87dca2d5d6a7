/*
 * Finds flag images cached in a hidden .gamebox folder on external storage, naming each file after
 * the last path segment of its link.
 */
package com.calvera.highscore;

import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.fenvifen.util.IOUtil;

import java.io.File;

public class GameBoxCache {
	public static final void ensureCacheDir() {
		new File(Environment.getExternalStorageDirectory(), ".gamebox/").mkdirs();
	}

	public static final Drawable loadCachedDrawable(String flagLink) {
		// A link ending in "/flags/fr.png" maps to "fr.png"; a link without a slash is used whole,
		// since lastIndexOf gives -1 and the start becomes 0.
		String filename = flagLink.substring(flagLink.lastIndexOf('/') + 1,
				flagLink.length());
		String fullName = Environment.getExternalStorageDirectory() + "/.gamebox/" + filename;
		File file = new File(fullName);
		IOUtil.ensureDirExists(file);
		if (file.exists()) {
			return Drawable.createFromPath(fullName);
		} else {
			return null;
		}
	}
}
