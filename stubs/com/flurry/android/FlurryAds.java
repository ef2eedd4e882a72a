// Stand-in for the Flurry ads SDK (FlurryAds): a fetched ad space is ready at once; displaying it opens and closes a full-screen ad.
package com.flurry.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Set;

public class FlurryAds {

	private static FlurryAdListener sListener;
	private static final Set<String> sReadySpaces = new HashSet<String>();

	public static void setAdListener(FlurryAdListener listener) {
		sListener = listener;
	}

	public static void enableTestAds(boolean enable) {
		// every ad of this stand-in is a test ad
	}

	public static boolean isAdReady(String adSpace) {
		return sReadySpaces.contains(adSpace);
	}

	public static void fetchAd(Context context, final String adSpace, ViewGroup viewGroup, FlurryAdSize size) {
		sReadySpaces.add(adSpace);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (sListener != null)
					sListener.spaceDidReceiveAd(adSpace);
			}
		});
	}

	public static void displayAd(Context context, final String adSpace, ViewGroup viewGroup) {
		if (!sReadySpaces.remove(adSpace))
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (sListener != null && sListener.shouldDisplayAd(adSpace, FlurryAdType.WEB_TAKEOVER)) {
					sListener.onAdOpened(adSpace);
					sListener.onRendered(adSpace);
					sListener.onAdClosed(adSpace);
				}
			}
		});
	}
}
