/*
 * Shows a rate-the-app prompt in one of two layouts, chosen by whether the launching intent
 * carries the IN_GAME_POPUP extra. The in-game layout offers rate, maybe later and don't remind;
 * the other offers rate, share and maybe later. onClick logs an event for the tapped button,
 * updates the player's flags and closes through onBackPressed. onBackPressed slides the panel out
 * and finishes only when that animation ends.
 */
package com.solrirel.think.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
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

import java.util.HashMap;

public class RateUsActivity extends Activity implements View.OnClickListener {
	private Typeface mNornalTypeface = null;
	private Typeface mBoldTypeface = null;
	private int[] buttons_ids = { R.id.rate_us_later, R.id.rate_us_btn };
	/**
	 * Built only in in-game mode and null otherwise; every call that passes it either checks the
	 * same extra or sits behind a button that only the in-game layout wires up.
	 */
	HashMap<String, String> eventMap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.popup_fade_in, R.anim.dummy);
		mNornalTypeface = Typefaces.get(this, "fonts/OpenSans-Light.ttf");
		mBoldTypeface = Typefaces.get(this, "fonts/OpenSans-Regular.ttf");
		if (getIntent().hasExtra("IN_GAME_POPUP")) {
			setContentView(R.layout.rate_us_in_game);
			eventMap = new HashMap<String, String>();
			// The POP value is the count read before the increment below, so a stored count of 2
			// is logged as "2" and then becomes 3.
			eventMap.put("POP", new StringBuilder().append(
					ThinkPlayer.getPlayer().getInGameRateUsPopupCount())
					.toString());
			ThinkEventsManager.logEvent(this, "GiveSomeLovePopupShown", eventMap);
			ThinkPlayer.getPlayer().incrementInGameRateUsPopupCount();
			for (int id : buttons_ids) {
				((Button) findViewById(id)).setTypeface(mNornalTypeface);
				findViewById(id).setOnClickListener(this);
			}
		} else {
			setContentView(R.layout.rate_us_layout);
			((TextView) findViewById(R.id.rate_us_btn_row_label))
					.setTypeface(mNornalTypeface);
			findViewById(R.id.rate_us_btn).setOnClickListener(this);
			((TextView) findViewById(R.id.rate_us_share_row_label))
					.setTypeface(mNornalTypeface);
			findViewById(R.id.rate_us_share).setOnClickListener(this);
			((Button) findViewById(R.id.rate_us_later))
					.setTypeface(mNornalTypeface);
			findViewById(R.id.rate_us_later).setOnClickListener(this);
		}
		TextView header = (TextView) findViewById(R.id.rate_us_header);
		header.setTypeface(mBoldTypeface);
		TextView subHeader = (TextView) findViewById(R.id.rate_us_sub_text);
		subHeader.setTypeface(mNornalTypeface);
		// The don't-remind button exists only in the in-game layout, so it is wired under the same
		// check.
		if (getIntent().hasExtra("IN_GAME_POPUP")) {
			((Button) findViewById(R.id.rate_us_dont_remind))
					.setTypeface(mNornalTypeface);
			findViewById(R.id.rate_us_dont_remind).setOnClickListener(this);
		}
		// Slides the panel up over 250 ms after a 250 ms delay; fill-before keeps the starting
		// offset applied during the delay, so the panel is not first drawn in place.
		Animation animation = AnimationUtils.loadAnimation(RateUsActivity.this,
				R.anim.push_from_bottom);
		animation.setDuration(250);
		animation.setFillBefore(true);
		animation.setStartOffset(250);
		findViewById(R.id.rate_us_parent_layout).startAnimation(animation);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rate_us_btn) {
			// Opens the store listing by appending this app's package name to the platform base
			// URL, then marks the player as rated for hints.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse(ThinkUtils.getPlatformBaseUrl() + getPackageName())));
			ThinkPlayer.getPlayer().setRatedForHints();
			if (getIntent().hasExtra("IN_GAME_POPUP"))
				ThinkEventsManager.logEvent(this, "GiveSomeLoveILoveTap", eventMap);
			else
				ThinkEventsManager.logEvent(this, "RateUsTap");
			onBackPressed();
		} else if (v.getId() == R.id.rate_us_dont_remind) {
			// eventMap is non-null here because this button is only wired in in-game mode.
			ThinkEventsManager.logEvent(this, "GiveSomeLoveDontRemindTap", eventMap);
			ThinkPlayer.getPlayer().setDoNotAskForRating();
			onBackPressed();
		} else if (v.getId() == R.id.rate_us_share) {
			// Sharing does not close the prompt; the other three branches all end in
			// onBackPressed.
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.fb_share_text));
			sendIntent.setType("text/*");
			startActivity(Intent.createChooser(sendIntent, "Share the love..."));
		} else {
			// Any other id lands here, which in both layouts is the maybe-later button.
			if (getIntent().hasExtra("IN_GAME_POPUP"))
				ThinkEventsManager.logEvent(this, "GiveSomeLoveMaybeLaterTap", eventMap);
			else
				ThinkEventsManager.logEvent(this, "RateMaybeLaterTap");
			onBackPressed();
		}
	}

	/**
	 * Replaces the default back handling without calling super: the panel slides down, and finish
	 * runs from the animation's end callback, so the exit waits for the 250 ms animation.
	 */
	@Override
	public void onBackPressed() {
		Animation animation = AnimationUtils.loadAnimation(RateUsActivity.this,
				R.anim.pull_from_bottom);
		animation.setDuration(250);
		animation.setFillBefore(true);
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				// Hiding the panel before finishing stops it from snapping back to its resting
				// position, since this animation does not fill after.
				findViewById(R.id.rate_us_parent_layout).setVisibility(View.GONE);
				finish();
			}
		});
		findViewById(R.id.rate_us_parent_layout).startAnimation(animation);
		overridePendingTransition(R.anim.dummy, R.anim.pull_from_bottom);
		ThinkUtils.playSecondarySounds(this, R.raw.woosh);
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
		FlurryAgent.onStartSession(RateUsActivity.this, getString(R.string.FLURRY_APP_ID));
	}

	/**
	 * Ends the analytics sessions opened in onStart, so both trackers stay paired per visible
	 * period.
	 */
	@Override
	public void onStop() {
		super.onStop();
		ThinkUtils.checkForAudioPlayback(this);
		EasyTracker.getInstance(this).activityStop(this);
		FlurryAgent.onEndSession(this);
	}
}
