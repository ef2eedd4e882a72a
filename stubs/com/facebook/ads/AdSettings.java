// Stand-in for Facebook Audience Network (AdSettings): the devices that get test ads.
package com.facebook.ads;

import java.util.HashSet;
import java.util.Set;

public class AdSettings {

	static final Set<String> sTestDevices = new HashSet<String>();

	public static void addTestDevice(String deviceHash) {
		sTestDevices.add(deviceHash);
	}
}
