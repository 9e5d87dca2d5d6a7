/*
 * Fetches one image on a background thread and hands the result to a listener for display. The
 * constructor checks a process-wide cache keyed by URL. On a hit it posts an ImageSetTask at once
 * and starts no thread. On a miss it calls onImageLoading and starts this thread itself. run
 * decodes the stream, optionally copies the file into cacheDir, and in its finally block caches
 * the result and posts an ImageSetTask.
 */
package com.calvera.hs.lazyload;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.fenvifen.logger.LoggerFactory;
import com.fenvifen.util.FileDownloader;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ImageDownloader extends Thread {

    protected static Map<String, Drawable> imageCache = Collections.synchronizedMap(new HashMap<String, Drawable>());

    protected String url;

    protected ImageView imageView;

    protected static Drawable sharedDefaultDrawable;

    protected ImageLoadListener listener;

    protected ProgressBar progressBar;

    protected String cacheDir;

    public ImageDownloader(String url, ImageLoadListener listener, ImageView imageView, Drawable defaultDrawable,
	    ProgressBar progressBar, String cacheDir) {
	this.url = url;
	this.listener = listener;
	this.imageView = imageView;
	// Static, so each new downloader replaces the default drawable used by every task posted
	// afterwards, including tasks from downloaders still running.
	sharedDefaultDrawable = defaultDrawable;
	this.progressBar = progressBar;
	this.cacheDir = cacheDir;

	if (imageCache.containsKey(this.url)) {
	    // read from cache
	    Drawable drawable = imageCache.get(this.url);
	    ImageSetTask task = new ImageSetTask(imageView, drawable, sharedDefaultDrawable, this.progressBar);
	    listener.postTask(task);
	} else {
	    // read from network
	    LoggerFactory.logger.info(getClass(), "download", this.url);
	    listener.onImageLoading(imageView);
	    this.start();
	}
    }

    @Override
    public void run() {
	Drawable drawable = null;
	try {
	    URL urlAddr = new URL(url);
	    InputStream in = (InputStream) urlAddr.getContent();
	    drawable = Drawable.createFromStream(in, "src");
	    in.close();

	    // save to file
	    if (cacheDir != null) {
		// The file name is the text after the last slash, appended directly to cacheDir, so
		// cacheDir must end with a separator: "x/img/a.png" with cacheDir "/c/" gives "/c/a.png".
		int startName = url.lastIndexOf('/');
		String name = url.substring(startName + 1, url.length());
		String fileUrl = cacheDir + name;
		FileDownloader.downloadFile(url, fileUrl, true);
	    }

	} catch (MalformedURLException e) {
	    LoggerFactory.logger.error(getClass(), e);

	} catch (IOException e) {
	    LoggerFactory.logger.error(getClass(), e);

	} catch (NullPointerException e) {
	    LoggerFactory.logger.error(getClass(), e);

	} finally {
	    // Also runs after a caught failure, which stores null. Later requests for that URL then
	    // hit the cache and show the default drawable without retrying.
	    imageCache.put(this.url, drawable);
	    
	    ImageSetTask task = new ImageSetTask(imageView, drawable, sharedDefaultDrawable, this.progressBar);
	    listener.postTask(task);

	    LoggerFactory.logger.info(getClass(), "download finish,", url);
	}
    }

}
