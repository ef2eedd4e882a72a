// Stand-in for the Crittercism crash-reporting SDK: writes its start to the log; nothing is reported.
package com.crittercism.app;

import android.content.Context;
import android.util.Log;

public final class Crittercism {

	public static void initialize(Context context, String appId) {
		Log.i("Crittercism", "initialize " + appId);
	}
}
