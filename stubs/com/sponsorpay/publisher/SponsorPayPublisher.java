// Stand-in for the SponsorPay (Fyber) publisher API: offers a video, which is the stand-in's own video screen.
package com.sponsorpay.publisher;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sponsorpay.SponsorPay;
import com.sponsorpay.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.publisher.mbe.SPBrandEngageActivity;
import com.sponsorpay.publisher.mbe.SPBrandEngageRequestListener;

public class SponsorPayPublisher {

	// the stand-in asks no currency server for coins, so there is never a coin notification to show
	public static void displayNotificationForSuccessfullCoinRequest(boolean show) {
	}

	// answers later on the main thread: the video screen's Intent, or an error when SponsorPay was not started
	public static void getIntentForMBEActivity(final Activity activity, final SPBrandEngageRequestListener listener,
			SPCurrencyServerListener vcsListener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (SponsorPay.isStarted()) {
					listener.onSPBrandEngageOffersAvailable(new Intent(activity, SPBrandEngageActivity.class));
				} else {
					listener.onSPBrandEngageError("SponsorPay.start was not called");
				}
			}
		});
	}
}
