// Stand-in for the AdColony SDK (AdColonyV4VCListener): told of the reward after a V4VC video.
package com.jirbo.adcolony;

public interface AdColonyV4VCListener {

	void onAdColonyV4VCReward(AdColonyV4VCReward reward);
}
