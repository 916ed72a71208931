package com.google.android.gms.ads.initialization;

/**
 * Stand-in for the ad SDK's initialization status (the ad SDK is not served here). The program
 * reads nothing from it; it only marks that MobileAds.initialize has finished.
 */
public interface InitializationStatus {
}
