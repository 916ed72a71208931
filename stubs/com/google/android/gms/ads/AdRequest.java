package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's ad request (the ad SDK is not served here). It carries nothing: the
 * stand-in AdView shows a placeholder for any request.
 */
public class AdRequest {

	private AdRequest() {
	}

	/**
	 * Takes no settings, unlike the SDK's Builder.
	 */
	public static class Builder {

		public Builder() {
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
