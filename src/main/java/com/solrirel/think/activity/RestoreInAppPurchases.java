/*
 * Lists the two purchasable tiers, Premium and Premium Unlimited, each with a button that restores
 * or buys it. onCreate sets fonts, wires the buttons and the back arrow and icon, logs the screen,
 * and registers this activity for purchase results. onResume and each successful purchase run
 * init, which marks a tier's button as owned. A tap on an owned tier shows an alert instead of
 * starting a purchase, and a success shows the purchased item's message.
 */
package com.solrirel.think.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.solrirel.think.R;
import com.solrirel.think.ThinkEventsManager;
import com.solrirel.think.Typefaces;
import com.solrirel.think.pojo.ThinkPlayer;
import com.solrirel.think.purchases.ThinkStoreActivity;
import com.solrirel.think.purchases.ThinkStoreItem;
import com.obvorix.inapphelper_version3.GenericStoreItem;
import com.obvorix.inapphelper_version3.InAppPurchaseListener;

public class RestoreInAppPurchases extends ThinkStoreActivity implements View.OnClickListener, InAppPurchaseListener {
	private Typeface mNornalTypeface = null;
	/**
	 * Every view here is cast to TextView and given the light typeface.
	 */
	private int[] textview_ids = new int[] {R.id.restore_heading, R.id.store_premium_restore_header, R.id.store_premium_restore_subtext, R.id.store_premium_unlimited_restore_header, R.id.store_premium_unlimited_restore_subtext};
	/**
	 * These buttons get the typeface and send taps to onClick.
	 */
	private int[] buttons_ids = new int[] {R.id.store_premium_restore_btn, R.id.store_premium_unlimited_restore_btn};
	/**
	 * Used as the screen name passed to logScreen.
	 */
	private String TAG = "Store";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.overridePendingTransition(R.anim.screen_push_from_right, R.anim.dummy);
		setContentView(R.layout.restore_in_app_layout);
		mNornalTypeface = Typefaces.get(this, "fonts/OpenSans-Light.ttf");
		for(int id : textview_ids) {
			((TextView)findViewById(id)).setTypeface(mNornalTypeface);
		}
		for(int id : buttons_ids) {
			((Button)findViewById(id)).setTypeface(mNornalTypeface);
			((Button)findViewById(id)).setOnClickListener(this);
		}
		// The left arrow and the app icon share this listener, so both act like the system back
		// button.
		View.OnClickListener backClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				onBackPressed();			
            }
        };
		findViewById(R.id.left_arrow).setOnClickListener(backClick);
		findViewById(R.id.think_icon).setOnClickListener(backClick);
		
		ThinkEventsManager.logScreen(this, TAG);
		// Registration happens in onCreate, so purchase results that arrive while this screen
		// exists reach onPurchaseSuccessfull.
		this.getStoreItemManager().registerPurchaseListener(this);
	}
	/**
	 * Only ever marks buttons as owned, clearing their text and switching to the availed drawable;
	 * it never restores the original look, so a button stays marked until the activity is
	 * recreated.
	 */
	private void init() {
		ThinkPlayer player = ThinkPlayer.getPlayer();
		Button btn = (Button)findViewById(R.id.store_premium_restore_btn);
		if(player.hasPurchasedPremium(this)) {
			btn.setText("");
			btn.setBackgroundResource(R.drawable.option_availed_btn);
		} 
		// btn is reassigned here, so the two checks update their buttons independently and either,
		// both or neither may be marked.
		if(player.hasPurchasedPlatinum(this)) {
			btn = (Button)findViewById(R.id.store_premium_unlimited_restore_btn);
			btn.setText("");
			btn.setBackgroundResource(R.drawable.option_availed_btn);
		}
	}
	
	@Override
	public void onClick(View v) {
		ThinkPlayer player = ThinkPlayer.getPlayer();
				
		int id = v.getId();
		// Ownership is checked again on each tap, so a marked button still responds with an alert
		// rather than starting a second purchase.
		if (id == R.id.store_premium_restore_btn) {
			if(player.hasPurchasedPremium(this)) {
				ThinkUtils.getAlertBuilder(this, "You have already purchased Premium", "Think", null, "Ok", null).show();
			} else {
				buyProduct(this.getStoreItemManager().getStoreItem(ThinkStoreItem.BUY_PREMIUM));
			}
		} else if (id == R.id.store_premium_unlimited_restore_btn) {
			if(player.hasPurchasedPlatinum(this)) {
				ThinkUtils.getAlertBuilder(this, "You have already purchased Premium Unlimited", "Think", null, "Ok", null).show();		
			} else {
				buyProduct(this.getStoreItemManager().getStoreItem(ThinkStoreItem.BUY_PREMIUM_UNLIMITED));
			}
		}
	}
	@Override
	protected void onResume() {
		// init runs on every resume so the buttons reflect ownership after returning from the
		// purchase flow or another screen.
		super.onResume();
		ThinkUtils.startBackgroundMusic(this);
		init();
	}
	@Override
	public void onBackPressed(){
		// super finishes the activity first; the exit animation and sound are then set for that
		// finish.
		super.onBackPressed();
	    overridePendingTransition(R.anim.dummy, R.anim.push_right_out);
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
	public void onPurchaseSuccessfull(GenericStoreItem storeItem) {
		// init runs before the alert so the button is already marked when the message appears.
		init();
		ThinkUtils.getAlertBuilder(this, ((ThinkStoreItem)storeItem).getPurchaseMessage(), "Congratulations", null, "Ok", null).show();
	}
	@Override
	public void onPurchaseFailed(GenericStoreItem genericStoreItem) {
	}
}
