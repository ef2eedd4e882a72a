// Stand-in for the AdColony SDK (AdColony): configured zones have a video at once; a played video rewards its V4VC listeners.
package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdColony {

	private static final Set<String> sZones = new HashSet<String>();
	private static final List<AdColonyV4VCListener> sListeners = new ArrayList<AdColonyV4VCListener>();

	public static void configure(Activity activity, String appVersion, String appId, String... zoneIds) {
		sZones.addAll(Arrays.asList(zoneIds));
	}

	public static void addV4VCListener(AdColonyV4VCListener listener) {
		sListeners.add(listener);
	}

	public static void removeV4VCListener(AdColonyV4VCListener listener) {
		sListeners.remove(listener);
	}

	static boolean isZoneConfigured(String zoneId) {
		return sZones.contains(zoneId);
	}

	static void playVideo() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (AdColonyV4VCListener listener : new ArrayList<AdColonyV4VCListener>(sListeners))
					listener.onAdColonyV4VCReward(new AdColonyV4VCReward(true, 10, "credits"));
			}
		});
	}
}
