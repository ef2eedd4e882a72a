// Stand-in for the SponsorPay (Fyber) Mobile Brand Engage client: whether a finished video shows a reward toast.
package com.sponsorpay.publisher.mbe;

public enum SPBrandEngageClient {
	INSTANCE;

	private boolean mShowRewardsNotification = true;

	public void setShowRewardsNotification(boolean show) {
		mShowRewardsNotification = show;
	}

	boolean isShowRewardsNotification() {
		return mShowRewardsNotification;
	}
}
