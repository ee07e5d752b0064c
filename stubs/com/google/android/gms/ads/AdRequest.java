/*
 * Stand-in for the Google Mobile Ads SDK's AdRequest (see README): an empty request, built only so
 * that the app's code can hand it to AdView and InterstitialAd.
 */
package com.google.android.gms.ads;

public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
