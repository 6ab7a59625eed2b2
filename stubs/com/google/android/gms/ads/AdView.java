/*
 * Stand-in for AdMob's banner AdView (an ad service, not rebuilt here).
 * An empty view that takes the app's ad requests and shows no ads.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Empty here, while AdMob's AdView fetches and shows a banner.
	 */
	public void loadAd(AdRequest request) {
	}
}
