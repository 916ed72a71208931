package com.google.android.gms.ads.initialization;

/**
 * Stand-in for the ad SDK's initialization callback (the ad SDK is not served here).
 */
public interface OnInitializationCompleteListener {
	void onInitializationComplete(InitializationStatus initializationStatus);
}
