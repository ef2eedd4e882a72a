// Stand-in for the SponsorPay (Fyber) SDK start-up: remembers the app id it was started with.
package com.sponsorpay;

import android.app.Activity;

public class SponsorPay {

	private static String mAppId = null;

	public static void start(String appId, String userId, String securityToken, Activity activity) {
		mAppId = appId;
	}

	public static boolean isStarted() {
		return mAppId != null;
	}
}
