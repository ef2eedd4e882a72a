package com.solrirel.adnet;

public interface IncentivizedAdListener extends IAdListener {

	void onAdViewCompleted(int reward, String trackerName);
}
