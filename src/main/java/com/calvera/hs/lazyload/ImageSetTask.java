/*
 * Runnable that hides the progress bar, then shows the loaded drawable, or the default one when
 * the drawable is null.
 */
package com.calvera.hs.lazyload;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

public class ImageSetTask implements Runnable {
    protected ImageView imageView;
    protected Drawable drawable;
    protected Drawable defaultDrawable;
    protected ProgressBar progressBar;

    public ImageSetTask(ImageView imageView, Drawable drawable, Drawable defaultDrawable, ProgressBar progressBar) {
	this.imageView = imageView;
	this.drawable = drawable;
	this.defaultDrawable = defaultDrawable;
	this.progressBar = progressBar;
    }

    @Override
    public void run() {
	// A null progressBar throws here, before any image is set.
	progressBar.setVisibility(View.GONE);
	if (drawable != null)
	    imageView.setImageDrawable(drawable);
	else
	    imageView.setImageDrawable(defaultDrawable);
    }
}
