package com.solrirel.adnet;

import android.content.Context;
import android.widget.LinearLayout;

public interface IAdManager {

	void init(Context context);

	boolean isAdAvailable();

	void showAd(Context context, AdType adType);

	void init(Context context, AdType adType);

	void init(Context context, AdType adType, LinearLayout parentBannerView);
}
