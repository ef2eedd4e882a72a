// Stand-in for Google Play services ads (PublisherAdRequest): a DFP ad request with its targeting extras.
package com.google.android.gms.ads.doubleclick;

import com.google.android.gms.ads.mediation.admob.AdMobExtras;

public class PublisherAdRequest {

	private final AdMobExtras extras;

	private PublisherAdRequest(AdMobExtras extras) {
		this.extras = extras;
	}

	public static class Builder {

		private AdMobExtras extras;

		public Builder addNetworkExtras(AdMobExtras extras) {
			this.extras = extras;
			return this;
		}

		public PublisherAdRequest build() {
			return new PublisherAdRequest(extras);
		}
	}
}
