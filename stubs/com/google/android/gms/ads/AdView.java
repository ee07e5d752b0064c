/*
 * Stand-in for the Google Mobile Ads SDK's banner view (see README): it keeps the banner's place in
 * the layout and never loads or shows an ad.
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
	 * Ignores the request, unlike the SDK, which fetches an ad.
	 */
	public void loadAd(AdRequest request) {
	}
}
