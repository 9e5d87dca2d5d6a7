// Stands in for the legacy AdMob SDK view (com.admob.android.ads.AdView): a plain empty view.
package com.admob.android.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	/**
	 * Only passes the context to View. No ad is ever requested or drawn, unlike the AdMob view,
	 * which fetches and shows ads.
	 */
	public AdView(Context context) {
		super(context);
	}
}
