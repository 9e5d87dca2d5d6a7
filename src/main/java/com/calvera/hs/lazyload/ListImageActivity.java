/*
 * List screen acting as ImageLoadListener: it runs each posted ImageSetTask on the UI thread and
 * clears a view's background when its download starts.
 */
package com.calvera.hs.lazyload;

import android.app.ListActivity;
import android.widget.ImageView;

public class ListImageActivity extends ListActivity implements ImageLoadListener {

    @Override
    public void postTask(ImageSetTask task) {
	runOnUiThread(task);
    }

    @Override
    public void onImageLoading(ImageView view) {
	view.setBackgroundDrawable(null);
    }
}
