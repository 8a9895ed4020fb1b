// Stand-in for Google Mobile Ads' AdRequest, which no registry here serves: ads are not
// rebuilt. It holds only the members that the activities call, and requests nothing.
package com.google.android.gms.ads;

public final class AdRequest {

	public static final String DEVICE_ID_EMULATOR = "emulator";

	private AdRequest() {
	}

	public static final class Builder {

		/**
		 * Drops the id the real builder records.
		 */
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
