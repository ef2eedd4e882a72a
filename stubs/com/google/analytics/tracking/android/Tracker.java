// Stand-in for the Google Analytics v3 SDK (Tracker): keeps the fields set on it and writes each hit it is sent to the log.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

	private final Map<String, String> mFields = new HashMap<String, String>();

	Tracker(String trackingId) {
		mFields.put("&tid", trackingId);
	}

	public void set(String key, String value) {
		mFields.put(key, value);
	}

	public void send(Map<String, String> hit) {
		Map<String, String> fields = new HashMap<String, String>(mFields);
		fields.putAll(hit);
		Log.i("GoogleAnalytics", "hit " + fields);
	}
}
