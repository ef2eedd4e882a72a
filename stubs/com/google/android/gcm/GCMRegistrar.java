// Stand-in for the Google Cloud Messaging client library (GCMRegistrar): registering makes a local registration id and hands it to the app's GCMIntentService.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";

	public static void checkDevice(Context context) {
		// every device can take the stand-in's push messages
	}

	public static void register(Context context, String... senderIds) {
		GCMBaseIntentService.runIntentInService(context, new Intent(ACTION_REGISTRATION).putExtra(EXTRA_REGISTRATION_ID, "APA91" + UUID.randomUUID()));
	}

	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString("regId", "");
	}

	public static boolean isRegisteredOnServer(Context context) {
		return getPreferences(context).getBoolean("onServer", false);
	}

	static void setRegistrationId(Context context, String registrationId) {
		getPreferences(context).edit().putString("regId", registrationId).commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
	}
}
