/*
 * Shows a popup that offers to remove ads and routes the user's choice. onCreate sets fonts, wires
 * the three buttons to onClick, slides the panel up after a 250 ms delay, logs the showing with
 * the popup count, and counts this showing. Every button path logs an event built from the same
 * eventMap and then closes through onBackPressed, which slides the panel down and finishes only
 * when that animation ends. The store manager is built lazily by whichever of onCreate or
 * getStoreItemManager runs first, and a successful purchase also closes the popup.
 */
package com.solrirel.think.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.solrirel.think.R;
import com.solrirel.think.ThinkEventsManager;
import com.solrirel.think.Typefaces;
import com.solrirel.think.pojo.ThinkPlayer;
import com.solrirel.think.purchases.ThinkStoreItem;
import com.solrirel.think.purchases.ThinkStoreManager;
import com.obvorix.inapphelper_version3.GenericStoreActivity;
import com.obvorix.inapphelper_version3.GenericStoreItem;
import com.obvorix.inapphelper_version3.GenericStoreItemManager;
import com.obvorix.inapphelper_version3.InAppPurchaseListener;

import java.util.HashMap;
import java.util.Map;

public class RemoveAdsPopup extends GenericStoreActivity implements View.OnClickListener, InAppPurchaseListener {
	private Typeface mNornalTypeface = null;
	private Typeface mBoldTypeface = null;
	/**
	 * Each id here gets the light typeface and this activity as its click listener; onClick treats
	 * any id other than the premium and don't-remind buttons as the maybe-later choice.
	 */
	private int[] buttons_ids = new int[] {R.id.remove_ads_later, R.id.remove_ads_dont_remind, R.id.let_get_premium_btn};
	/**
	 * Filled once in onCreate under the key POP and reused unchanged for every tap event logged
	 * afterwards.
	 */
	private Map<String,String> eventMap = new HashMap<String,String>();
	private ThinkStoreManager storeManager = null;
	
	
	@Override
	protected void onCreate (Bundle savedInstance) {
		super.onCreate(savedInstance);
		this.overridePendingTransition(R.anim.popup_fade_in, R.anim.dummy);
		mNornalTypeface = Typefaces.get(this, "fonts/OpenSans-Light.ttf");
		mBoldTypeface = Typefaces.get(this, "fonts/OpenSans-Regular.ttf");
		setContentView(R.layout.remove_ads_popup_layout);
		
		TextView header = (TextView)findViewById(R.id.remove_ads_header);
		header.setTypeface(mBoldTypeface);
		TextView sub_header = (TextView)findViewById(R.id.remove_ads_sub_text);
		sub_header.setTypeface(mNornalTypeface);
		for(int id : buttons_ids) {
			((Button)findViewById(id)).setTypeface(mNornalTypeface);
			findViewById(id).setOnClickListener(this);
		}
		
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_from_bottom);
		animation.setDuration(250);
		animation.setFillBefore(true);
		animation.setStartOffset(250);
		findViewById(R.id.remove_ads_parent_layout).startAnimation(animation);
		// The count is read before incrementRemoveAdsPopupCount runs, so POP records how many
		// showings came before this one.
		eventMap.put("POP",""+ThinkPlayer.getPlayer().getRemoveAdsPopupCount());
		ThinkEventsManager.logEvent(this, "HateAdsPopupShown", eventMap);
		ThinkPlayer.incrementRemoveAdsPopupCount();
		// Both creation points are guarded by the same null check, so only one manager is built
		// and the listener is registered once.
		if(storeManager == null) {
			storeManager = new ThinkStoreManager(this);
			storeManager.registerPurchaseListener(this);
		}

	}

	@Override
	public void onClick(View v) {
		if(v.getId() ==  R.id.let_get_premium_btn) {
			// buyProduct starts the purchase and the popup begins closing straight away; the
			// result arrives later through onPurchaseSuccessfull or onPurchaseFailed.
			buyProduct(storeManager.getStoreItem(ThinkStoreItem.BUY_PREMIUM));
			ThinkEventsManager.logEvent(this, "HateAdsLetsGetPremiumTap", eventMap);
			onBackPressed();
		} else if(v.getId() ==  R.id.remove_ads_dont_remind) {
			ThinkPlayer.getPlayer().setDoNotAskForRemoveAdsPopup();
			ThinkEventsManager.logEvent(this, "HateAdsDontRemindMeTap", eventMap);
			onBackPressed();
		} else {
			ThinkEventsManager.logEvent(this, "HateAdsMaybeLaterTap", eventMap);
			onBackPressed();
		}
	}
	
	@Override
	public void onBackPressed(){
		Animation animation = AnimationUtils.loadAnimation(RemoveAdsPopup.this, R.anim.pull_from_bottom);
		animation.setDuration(250);
		animation.setFillBefore(true);
		animation.setAnimationListener(new Animation.AnimationListener() {
            @Override 
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation)  {}
            @Override
            public void onAnimationEnd(Animation animation) {
        		// The animation does not fill after, so the panel is hidden before finish to keep
        		// it from snapping back to its resting position.
        		findViewById(R.id.remove_ads_parent_layout).setVisibility(View.GONE);
        		finish();
            }
       });
       findViewById(R.id.remove_ads_parent_layout).startAnimation(animation); 
       overridePendingTransition(R.anim.dummy, R.anim.pull_from_bottom);
	   ThinkUtils.playSecondarySounds(this, R.raw.woosh);
	}
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
		FlurryAgent.onStartSession(this, getString(R.string.FLURRY_APP_ID));
	}

	@Override
	public void onStop() {
		super.onStop();
		ThinkUtils.checkForAudioPlayback(this);
		EasyTracker.getInstance(this).activityStop(this);
		FlurryAgent.onEndSession(this);
	}
	@Override
	public void onPurchaseSuccessfull(GenericStoreItem item) {
		onBackPressed();
	}
	@Override
	public void onPurchaseFailed(GenericStoreItem genericStoreItem) {}
	
	@Override
	public GenericStoreItemManager getStoreItemManager() {
		if(storeManager == null) {
			storeManager = new ThinkStoreManager(this);
			storeManager.registerPurchaseListener(this);
		}
		return storeManager;
	}
}
