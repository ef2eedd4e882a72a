// Stand-in for Facebook Audience Network (InterstitialAdListener): callbacks of an interstitial.
package com.facebook.ads;

public interface InterstitialAdListener {

	void onAdLoaded(Ad ad);

	void onError(Ad ad, AdError error);

	void onAdClicked(Ad ad);

	void onInterstitialDisplayed(Ad ad);

	void onInterstitialDismissed(Ad ad);
}
