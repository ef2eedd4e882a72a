/*
 * Keeps one lazily created manager that fetches a video offer intent through the SponsorPay SDK
 * and launches it on request. Init starts the SDK and schedules the first fetch 30 seconds later.
 * fetchAds sends a request only when none is pending and no intent is held, and the SDK callbacks
 * then store or clear the intent. A missing offer or an error triggers a limited number of
 * automatic retries. showAd starts the stored intent with request code 23874, and the host's
 * onActivityResult must pass its results to consumeAdsCallback, which clears the intent, refetches
 * and notifies the listener.
 */
package com.obvorix.junefyberlibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solrirel.adnet.Utils;
import com.sponsorpay.SponsorPay;
import com.sponsorpay.publisher.SponsorPayPublisher;
import com.sponsorpay.publisher.currency.SPCurrencyServerErrorResponse;
import com.sponsorpay.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.publisher.currency.SPCurrencyServerSuccessfulResponse;
import com.sponsorpay.publisher.mbe.SPBrandEngageClient;
import com.sponsorpay.publisher.mbe.SPBrandEngageRequestListener;

public class FyberAdManager implements SPBrandEngageRequestListener{
	/**
	 * Created on the first getInstance call; every static entry point goes through it, so all the
	 * fields below are shared by the whole process.
	 */
	private static FyberAdManager instance = null;
	private static String TAG = "FyberAdManager";

	/**
	 * Offer intent from the last successful fetch; non-null means an ad can be shown. It is
	 * cleared after a completed view and on every failed fetch.
	 */
	private Intent mIntent = null;
	private FyberAdListener mAdListener;
	/**
	 * Stops requests from overlapping: it is set when a request is sent and cleared by each of the
	 * three SDK callbacks.
	 */
	private boolean isFetchingAds = false;
	private Activity activity;

	private static FyberAdManager getInstance(){
		if(instance==null){
			instance = new FyberAdManager(); 		
		}
		return instance;
	}

	public static void Init(final Activity context) {
		try {
			SponsorPay.start(context.getString(R.string.appid), null,
					context.getString(R.string.securityToken), context);
			SPBrandEngageClient.INSTANCE.setShowRewardsNotification(false);
			SponsorPayPublisher.displayNotificationForSuccessfullCoinRequest(false);
		} catch (RuntimeException e) {
			Log.d(TAG, e.toString());
		}
		// first fetch is delayed by 30 seconds
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				FyberAdManager.fetchAds(context);
			}
		};
		// The no-argument Handler binds to the calling thread's looper, so Init must run on a
		// thread that has one, such as the main thread; the message content is ignored.
		handler.sendMessageDelayed(new Message(), 30000);
	}


	public static void fetchAds(final Activity context) {
		if(!getInstance().isFetchingAds && !getInstance().IsAdAvailable()){			
			getInstance().isFetchingAds = true;
			SponsorPayPublisher.getIntentForMBEActivity(context, getInstance(), getInstance().mVCSListener);
		}
		// Stored even when no request is sent, so later automatic retries use the most recent
		// activity.
		getInstance().activity = context;
	}

	public static boolean isAdAvailable(){
		Utils.debugLog(TAG,"Value of getInstance  in fyber ad manager:---- " + getInstance());
		return getInstance().IsAdAvailable();
	}

	public static void showAd(Activity activity){
		activity.startActivityForResult(getInstance().mIntent, 23874);
	}

	public static void showAd(Activity activity,FyberAdListener listener){
		activity.startActivityForResult(getInstance().mIntent, 23874);
		getInstance().mAdListener = listener;
	}

	public static boolean consumeAdsCallback(final Activity activity,
			int requestCode, int resultCode, Intent data) {
		// Any other result returns false so the host can handle it itself; data must be non-null
		// on this path.
		if (resultCode == Activity.RESULT_OK && requestCode == 23874) {
			// Read the received transaction status
			String engagementResult = data.getStringExtra("ENGAGEMENT_STATUS");
			Log.d(TAG, "RETURNED RESULT" + engagementResult);
			// The intent is cleared before fetchAds, because fetchAds skips fetching while an
			// intent is held. Resetting the count gives the next cycle a fresh set of retries.
			getInstance().mIntent = null;
			getInstance().AutoFetchCount  = 0;
			fetchAds(activity);
			FyberAdListener adListener = getInstance().mAdListener;
			if (adListener != null) {
				// The reward callback fires only for status CLOSE_FINISHED, compared ignoring
				// case; adClosed follows whenever a listener was set.
				if("CLOSE_FINISHED".equalsIgnoreCase(engagementResult)){
					adListener.adFinishedForReward();

				}
				adListener.adClosed();
			}

			return true;
		}
		return false;
	}
	
	@Override
	public void onSPBrandEngageOffersAvailable(Intent spBrandEngageActivity) {
		Log.d(TAG, "SPBrandEngage - intent available");
		isFetchingAds = false;
		mIntent = spBrandEngageActivity;

	}

	@Override
	public void onSPBrandEngageOffersNotAvailable() {
		Log.d(TAG, "SPBrandEngage - no offers for the moment");
		isFetchingAds = false;
		mIntent = null;
		autoFetchAds();

	}

	private int AutoFetchCount = 0;
	private int AUTO_FETCH_LIMIT = 5;
	private void autoFetchAds(){
		// The pre-increment against a limit of 5 lets the count reach 1, 2, 3 and 4, so there are
		// at most four retries before consumeAdsCallback resets it. While a fetch is pending or an
		// intent is held, short-circuiting leaves the count unchanged.
		if(!isFetchingAds && !IsAdAvailable() && ++AutoFetchCount < AUTO_FETCH_LIMIT){
			isFetchingAds = true;
			SponsorPayPublisher.getIntentForMBEActivity(getInstance().activity, getInstance(), mVCSListener);
		}
	}	
	@Override
	public void onSPBrandEngageError(String errorMessage) {
		Log.d(TAG, "SPBrandEngage - an error occurred:\n" + errorMessage);
		mIntent = null;
		isFetchingAds = false;
		autoFetchAds();
	}

	private boolean IsAdAvailable(){
		Utils.debugLog(TAG,"Value of mIntent  in fyber ad manager:---- " + (mIntent != null));
		return mIntent != null;
	}

	/**
	 * Passed with every offer request; both of its callbacks only log.
	 */
	private SPCurrencyServerListener mVCSListener = new SPCurrencyServerListener() {

		@Override
		public void onSPCurrencyServerError(SPCurrencyServerErrorResponse response) {
			Log.e(TAG,
					"VCS error received - "
							+ response.getErrorMessage());

		}

		@Override
		public void onSPCurrencyDeltaReceived(
				SPCurrencyServerSuccessfulResponse response) {
			Log.d(TAG,
					"VCS coins received - "
							+ response.getDeltaOfCoins());

		}

	};
	

}
