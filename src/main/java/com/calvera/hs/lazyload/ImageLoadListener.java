/*
 * Callback through which ImageDownloader posts display tasks and reports a download start.
 */
package com.calvera.hs.lazyload;

import android.widget.ImageView;

public interface ImageLoadListener {

    void postTask(ImageSetTask task);

    void onImageLoading(ImageView imageView);

}
