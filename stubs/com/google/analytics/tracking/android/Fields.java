// Stand-in for the Google Analytics v3 SDK (Fields): the hit field names the app uses.
package com.google.analytics.tracking.android;

public class Fields {

	public static final String SCREEN_NAME = "&cd";
}
