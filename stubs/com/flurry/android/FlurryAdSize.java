// Stand-in for the Flurry ads SDK (FlurryAdSize): the ad sizes a space is fetched in.
package com.flurry.android;

public enum FlurryAdSize {
	FULLSCREEN
}
