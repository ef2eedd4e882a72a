// Stand-in for Google Play services ads (AdMobExtras): extra key-value pairs sent with a DFP request.
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

public class AdMobExtras {

	private final Bundle extras;

	public AdMobExtras(Bundle extras) {
		this.extras = extras;
	}
}
