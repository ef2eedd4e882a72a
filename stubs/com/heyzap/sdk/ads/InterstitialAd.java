// Stand-in for the Heyzap ads SDK (InterstitialAd): a fetched interstitial is available at once; displaying it shows and closes it.
package com.heyzap.sdk.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

	private static final String TAG = "default";
	private static boolean sAvailable;

	public static void fetch() {
		sAvailable = true;
		post(new Runnable() {
			@Override
			public void run() {
				HeyzapAds.sListener.onAvailable(TAG);
			}
		});
	}

	public static boolean isAvailable() {
		return sAvailable;
	}

	public static void display(Context context) {
		if (!sAvailable)
			return;
		sAvailable = false;
		post(new Runnable() {
			@Override
			public void run() {
				HeyzapAds.sListener.onShow(TAG);
				HeyzapAds.sListener.onHide(TAG);
			}
		});
	}

	private static void post(Runnable callback) {
		if (HeyzapAds.sListener != null)
			new Handler(Looper.getMainLooper()).post(callback);
	}
}
