// Stand-in for the Heyzap ads SDK (HeyzapAds): starts the SDK and holds the status listener of its interstitials.
package com.heyzap.sdk.ads;

import android.content.Context;

public class HeyzapAds {

	public interface OnStatusListener {

		void onShow(String tag);

		void onClick(String tag);

		void onHide(String tag);

		void onFailedToShow(String tag);

		void onAvailable(String tag);

		void onFailedToFetch(String tag);

		void onAudioStarted();

		void onAudioFinished();
	}

	static OnStatusListener sListener;

	public static void start(String publisherId, Context context) {
	}

	public static void start(String publisherId, Context context, OnStatusListener listener) {
		setOnStatusListener(listener);
	}

	public static void setOnStatusListener(OnStatusListener listener) {
		sListener = listener;
	}
}
