// Stand-in for the Flurry ads SDK (FlurryAdType): the kind of ad about to be displayed.
package com.flurry.android;

public enum FlurryAdType {
	WEB_TAKEOVER
}
