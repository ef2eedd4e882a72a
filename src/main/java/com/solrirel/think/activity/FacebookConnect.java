/*
 * Asks the player to connect with Facebook, or to skip, and awards one hint after a successful
 * connect. Tapping connect starts the login and marks a pending task. Once the session reports a
 * logged-in state, stateChanged saves the id, the token and the name, then hands off to
 * handlePendingTask. onResume also calls handlePendingTask, and because the flag is cleared first,
 * each connect tap grants the hint once. Analytics sessions are opened in onStart and closed in
 * onStop.
 */
package com.solrirel.think.activity;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.solrirel.facebooklibrary.JuneFacebookActivity;
import com.solrirel.think.Constants;
import com.solrirel.think.R;
import com.solrirel.think.ThinkEventsManager;
import com.solrirel.think.Typefaces;
import com.solrirel.think.pojo.ThinkPlayer;

public class FacebookConnect extends JuneFacebookActivity implements OnClickListener {

	/**
	 * Each id here is cast to TextView in onCreate, so the views must be TextViews.
	 */
	private int[] text_view_ids = { R.id.facebook_connect_header, R.id.facebook_connect_sub_header};
	/**
	 * Each id here is cast to Button, and this activity handles its clicks.
	 */
	private int[] clickables = { R.id.facebook_connect_btn, R.id.facebook_connect_skip};

	private Typeface mNornalTypeface = null;
	private String TAG = "FacebookConnect";
	private boolean isTaskPending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facebook_connect_layout);

		mNornalTypeface = Typefaces.get(this, "fonts/OpenSans-Light.ttf");

		for (int id : clickables) {
			View v = findViewById(id);
			v.setOnClickListener(this);
			((Button) v).setTypeface(mNornalTypeface);
		}

		for (int id : text_view_ids) {
			View v = findViewById(id);
			((TextView) v).setTypeface(mNornalTypeface);
		}

		OnClickListener backClick = new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		};
		findViewById(R.id.left_arrow).setOnClickListener(backClick);
		findViewById(R.id.think_icon).setOnClickListener(backClick);

		ThinkEventsManager.logScreen(this, TAG);
	}

	@Override
	public void onClick(View v) {
		if (R.id.facebook_connect_btn == v.getId()) {
			login(true);
			// The flag is set after login starts. If the state change arrives before this line,
			// the next onResume handles the award instead.
			isTaskPending = true;
			ThinkEventsManager.logEvent(this, "FbConnect");
		} else if (R.id.facebook_connect_skip == v.getId()) {
			ThinkEventsManager.logEvent(this, "FbSkip");
			onBackPressed();
		}
	}

	@Override
	public void stateChanged(Session session, SessionState state) {
		// Non-logged-in transitions are ignored, so a failed or cancelled login never awards a
		// hint.
		if (isLoggedIn()) {
			ThinkUtils.putString(Constants.PLAYER_FB_ID, getFacebookId());
			ThinkUtils.putString(Constants.PLAYER_FB_TOKEN, getAccessToken());
			// A null or empty name does not overwrite a name saved earlier.
			if (getUserName() != null && getUserName().length() > 0) {
				ThinkUtils.putString(Constants.PLAYER_FACEBOOK_NAME, getUserName());
			}
			ThinkEventsManager.logEvent(this, "FbConnectSuccess");
			handlePendingTask();
		}
	}

	private void handlePendingTask() {
		if (isTaskPending && isLoggedIn()) {
			isTaskPending = false;
			ThinkPlayer.getPlayer().incrementHints(this, 1);
			ThinkPlayer.getPlayer().setConnectedOnFBForHints();
			// The message is filled with the 1 hint awarded and the new remaining total, and
			// pressing Ok leaves the screen.
			ThinkUtils.getAlertBuilder(this,
					String.format(getString(R.string.hints_awarding_popup_message), 1, ThinkPlayer.getPlayer().getHintsRemaining()), null,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							onBackPressed();
						}
					}, "Ok", null).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ThinkUtils.startBackgroundMusic(this);
		// Catches a login that finished while another screen, such as the login dialog, was in
		// front.
		handlePendingTask();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with the calls in onStop so that each visible period forms one analytics session.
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
	public void onBackPressed() {
		super.onBackPressed();
		ThinkUtils.playSecondarySounds(this, R.raw.woosh);
	}

}
