package com.solrirel.adnet;

public enum AdType {
	ANAdNetAdTypeInterstitial, ANAdNetAdTypeBanner, ANAdNetAdTypeFullScreen, ANAdNetAdTypeStamp, ANAdNetAdTypeIncentivized
}
