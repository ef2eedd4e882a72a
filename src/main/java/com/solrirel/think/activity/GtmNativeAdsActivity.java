/*
 * Handles callbacks from the interactive native ad screen it extends, turning them into analytics
 * events and stored player state. A correct answer adds 25 credits, turns the reward alert on,
 * marks the question answered and counts an interaction. A wrong answer marks it wrong, counts an
 * interaction and turns the reward alert off. Closing the ad counts a no-interaction only when the
 * question was not marked answered.
 */
package com.solrirel.think.activity;

import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.solrirel.think.Constants;
import com.solrirel.think.R;
import com.solrirel.think.ThinkEventsManager;
import com.solrirel.think.pojo.ThinkPlayer;
import com.obvorix.navtiveinteractiveads.InteractiveAdShowActivity;

public class GtmNativeAdsActivity extends InteractiveAdShowActivity {
	private static final String TAG = "GtmNativeAdsActivity";
	
	/**
	 * Set in onStart, so onStop ends a Flurry session only after one was started.
	 */
	private boolean isFlurryInitialised = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void nativeAdClosed() {
		ThinkEventsManager.logEvent(Constants.NATIVE_INTERACTIVE_AD_CLOSED_COUNT);
		// A close that follows a correct tap adds nothing to the no-interaction count, because
		// nativeAdtappedCorrect has already marked the question answered.
		if (!ThinkUtils.isAdQuestionAnswered(this)) {
			ThinkUtils.incrementIncentiveNativeAdNoIntractionCount(this);
		}
		ThinkUtils.debugLog("****"+TAG,"value of no user ad intraction:----"+ThinkUtils.getIncentiveNativeAdNoIntractionCount(this));
	}

	@Override
	public void nativeAdtappedCorrect() {
		// Adds 25 credits for each correct answer; the reward alert flag set next records that a
		// reward was given.
		ThinkPlayer.getPlayer().incrementCreditsCount(this, 25);
		ThinkUtils.setRewardAlert(this, true);
		ThinkUtils.setAdQuestionAnswered(this);
		ThinkUtils.incrementIncentiveNativeAdIntractionCount(this);
		ThinkEventsManager
				.logEvent(Constants.NATIVE_INTERACTIVE_AD_TAPPED_CORRECT);
		ThinkUtils.debugLog("****"+TAG,
				"value of ad intraction:----"
						+ ThinkUtils.getIncentiveNativeAdIntractionCount(this));
	}

	@Override
	public void nativeAdTappedWrong() {
		// A wrong answer still counts as an interaction, but setRewardAlert(false) clears the
		// reward alert.
		ThinkUtils.setAnsweredWrong(this);
		ThinkUtils.incrementIncentiveNativeAdIntractionCount(this);
		ThinkEventsManager.logEvent(Constants.NATIVE_INTERACTIVE_AD_TAPPED_WRONG);
		ThinkUtils.setRewardAlert(this, false);
		ThinkUtils.debugLog("****"+TAG,
				"value of ad intraction:----"
						+ ThinkUtils.getIncentiveNativeAdIntractionCount(this));
	}

	@Override
	public void nativeAdTappedInstall() {
		ThinkUtils.debugLog(TAG, "NATIVE AD INSTALL BTN CLICKED ");
		ThinkEventsManager
				.logEvent(Constants.NATIVE_INTERACTIVE_AD_INSTALL_BTNCLICKED_COUNT);
	}

	@Override
	public void nativeAdInstallScreenAppear() {
		ThinkEventsManager.logEvent(Constants.INSTALL_SCREEN_APPEAR);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ThinkUtils.debugLog(TAG, "On resume");

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// FlurryAgent.onEndSession is called only when the flag shows onStart opened a session.
		if(isFlurryInitialised){
			FlurryAgent.onEndSession(this);
		}
		
		ThinkUtils.debugLog(TAG, "on stop");

	}

	@Override
	protected void onStart() {
		super.onStart();
		ThinkUtils.debugLog(TAG, "ONSTART");
		FlurryAgent.onStartSession(this, getString(R.string.FLURRY_APP_ID));
		isFlurryInitialised = true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void nativeAdShown() {
		ThinkEventsManager.logEvent(Constants.NATIVE_INTERACTIVE_AD_SHOWN_COUNT);
	}
}
