package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Stand-in for the ad SDK's entry point (the ad SDK is not served here). initialize contacts no
 * network: it calls the listener back on the main thread with a finished status.
 */
public class MobileAds {

	private MobileAds() {
	}

	public static void initialize(Context context, final OnInitializationCompleteListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					// The status is empty, unlike the SDK's, which reports each adapter's state.
					listener.onInitializationComplete(new InitializationStatus() {
					});
				}
			}
		});
	}
}
