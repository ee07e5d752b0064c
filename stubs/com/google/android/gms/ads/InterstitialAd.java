/*
 * Stand-in for the Google Mobile Ads SDK's interstitial ad (see README): no ad ever loads, so it
 * is never shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void loadAd(AdRequest request) {
	}

	public boolean isLoaded() {
		// Always false here; the SDK returns true once an ad loads.
		return false;
	}

	public void show() {
	}
}
