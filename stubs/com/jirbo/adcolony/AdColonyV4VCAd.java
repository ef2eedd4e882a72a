// Stand-in for the AdColony SDK (AdColonyV4VCAd): a video of a configured zone is ready; showing it plays through and rewards.
package com.jirbo.adcolony;

public class AdColonyV4VCAd {

	private final String zoneId;

	public AdColonyV4VCAd(String zoneId) {
		this.zoneId = zoneId;
	}

	public boolean isReady() {
		return AdColony.isZoneConfigured(zoneId);
	}

	public void show() {
		if (isReady())
			AdColony.playVideo();
	}
}
