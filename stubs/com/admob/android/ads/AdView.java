/*
 * hasAd turns true at once here; in the old SDK it did so only after an ad arrived.
 */
package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.gms.ads.AdRequest;

/**
 * Stand-in for the old ad SDK's banner view (that SDK is not served here). It fetches nothing:
 * requestFreshAd shows the same grey "Ad" placeholder as the other ad stand-in, and from then on
 * hasAd says an ad is shown. Both may be called off the main thread.
 */
public class AdView extends com.google.android.gms.ads.AdView {

	private volatile boolean hasAd = false;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean hasAd() {
		return hasAd;
	}

	public void requestFreshAd() {
		hasAd = true;
		post(new Runnable() {
			@Override
			public void run() {
				loadAd(new AdRequest.Builder().build());
			}
		});
	}
}
