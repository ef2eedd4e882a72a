/*
 * Presents a screen of free-hint offers (invite, Facebook login, Facebook share, tweet, rate) and
 * awards one hint per offer through the shared ThinkPlayer singleton. onCreate styles and wires
 * the views. onResume stores the Facebook id and token when logged in, then init marks offers
 * already claimed and handlePendingTasks finishes any reward left open by an action that took the
 * user away. The pendingTasks field carries that open reward while the user is at the login flow,
 * the tweet screen or the store. stateChanged also resolves it when the Facebook session changes,
 * and a cancelled activity result clears it. Analytics sessions are opened in onStart and closed
 * in onStop.
 */
package com.solrirel.think.activity;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class FreeHintsActivity extends JuneFacebookActivity implements OnClickListener {

	/**
	 * Text views that get the light typeface in onCreate; each id must exist in free_hints_layout,
	 * since the result of findViewById is used without a null check.
	 */
	private int[] textview_ids = { R.id.free_hints_heading,
			R.id.free_hints_invite_header, R.id.free_hints_invite_subtext,
			R.id.free_hints_login_to_fb_header,
			R.id.free_hints_login_to_fb_sub_text, R.id.free_hints_rate_header,
			R.id.free_hints_rate_subtext, R.id.free_hints_share_fb_header,
			R.id.free_hints_share_fb_subtext, R.id.free_hints_sub_heading,
			R.id.free_hints_tweet_header, R.id.free_hints_tweet_header,
			R.id.free_hints_tweet_subtext };

	/**
	 * Offer buttons; each gets the typeface and this activity as its click listener, so onClick
	 * dispatches on the view id.
	 */
	private int[] button_ids = { R.id.free_hints_invite_btn,
			R.id.free_hints_login_to_fb_btn, R.id.free_hints_rate_btn,
			R.id.free_hints_share_fb_btn, R.id.free_hints_tweet_btn };

	/**
	 * The normal typeface for this screen
	 */
	private Typeface mNornalTypeface = null;

	private String TAG = "FreeHints";

	/**
	 * Offers whose reward is settled after the user returns to this screen, in handlePendingTasks.
	 */
	public enum FreeHintsPendingTasks {
		hasConnectedToFacebookForHints, hasConnectedToTwitterForHint, hasRatedForHints
	}

	/**
	 * Set by onClick before leaving for login, the tweet screen or the store; null means nothing
	 * is waiting. It is reset to null once handled, or when an activity result comes back
	 * cancelled.
	 */
	private FreeHintsPendingTasks pendingTasks = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.pull_right_out, R.anim.pull_right_in);
		setContentView(R.layout.free_hints_layout);

		mNornalTypeface = Typefaces.get(this,
				"fonts/OpenSans-Light.ttf");

		for (int id : textview_ids) {
			((TextView) findViewById(id)).setTypeface(mNornalTypeface);
		}

		for (int id : button_ids) {
			((Button) findViewById(id)).setTypeface(mNornalTypeface);
			((Button) findViewById(id)).setOnClickListener(this);
		}
		// Both the arrow and the icon go through onBackPressed, so the exit animation and sound
		// play just as for the hardware back key.
		OnClickListener backClick = new OnClickListener() {

			@Override
			public void onClick(View v) {
				FreeHintsActivity.this.onBackPressed();
			}
		};
		findViewById(R.id.left_arrow).setOnClickListener(backClick);
		findViewById(R.id.think_icon).setOnClickListener(backClick);

		ThinkUtils.setTopBarHomeListener(this);

		ThinkEventsManager.logScreen(this, TAG);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The try keeps a failing Facebook lookup from stopping the rest of onResume; the
		// exception is only printed.
		try {
			if (isLoggedIn()) {
				ThinkUtils.putString(Constants.PLAYER_FB_ID, getFacebookId());
				ThinkUtils.putString(Constants.PLAYER_FB_TOKEN,
						getAccessToken());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// init runs before handlePendingTasks, so offers whose flag was set before leaving (tweet,
		// rate) already show as claimed when the award popup appears.
		init();
		ThinkUtils.startBackgroundMusic(this);
		ThinkUtils.playSecondarySounds(this, R.raw.woosh);
		handlePendingTasks();

	}

	/**
	 * For each offer whose player flag is set, clears the button text and swaps in the claimed
	 * background. An active Facebook login also counts as claiming the login offer and records the
	 * flag on the player, but no hint is added here. It can be called repeatedly;
	 * onShareSuccessFull calls it again.
	 */
	private void init() {
		ThinkPlayer player = ThinkPlayer.getPlayer();

		ThinkUtils
				.debugLog(
						TAG,
						"isLoggedIn::"
								+ isLoggedIn()
								+ "player.hasConnectedToFacebookForHints()::"
								+ player.hasConnectedToFacebookForHints());
		if (isLoggedIn() || player.hasConnectedToFacebookForHints()) {
			player.setConnectedOnFBForHints();
			Button btn = ((Button) findViewById(R.id.free_hints_login_to_fb_btn));
			btn.setText("");
			btn.setBackgroundResource(R.drawable.option_availed_btn);
		}
		if (player.hasConnectedToTwitterForHint()) {
			Button btn = ((Button) findViewById(R.id.free_hints_tweet_btn));
			btn.setText("");
			btn.setBackgroundResource(R.drawable.option_availed_btn);
		}
		if (player.hasSharedOnFacebookForHints()) {
			Button btn = ((Button) findViewById(R.id.free_hints_share_fb_btn));
			btn.setText("");
			btn.setBackgroundResource(R.drawable.option_availed_btn);
		}
		if (player.hasRatedForHint()) {
			Button btn = ((Button) findViewById(R.id.free_hints_rate_btn));
			btn.setText("");
			btn.setBackgroundResource(R.drawable.option_availed_btn);
		}
	}

	/**
	 * Each offer except invite checks its player flag first and shows the already-claimed popup if
	 * it is set; invite can be opened any number of times. Login, tweet and rate record
	 * pendingTasks so the reward is finished when control comes back.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.free_hints_invite_btn) {
			if (!isLoggedIn()) {
				ThinkEventsManager.logEvent(this, "FbConnect");
			}			
			startActivity(new Intent(this, InviteFriendsActivity.class));
			ThinkUtils.playSecondarySounds(this, R.raw.woosh);
			ThinkEventsManager.logEvent(this, "FbInvite");
		} else if (id == R.id.free_hints_login_to_fb_btn) {
			// The login offer proceeds only with no flag and no active session, so the inner
			// branch starts login(true) and the hint is awarded later by handlePendingTasks or
			// stateChanged.
			if (!ThinkPlayer.getPlayer().hasConnectedToFacebookForHints()
					&& !isLoggedIn()) {
				if (!isLoggedIn()) {
					ThinkEventsManager.logEvent(this, "FbConnect");
					login(true);
					pendingTasks = FreeHintsPendingTasks.hasConnectedToFacebookForHints;
				} else {
					awardFreeHintsForFacebookLogin();
				}
			} else {
				showAlreadyClaimedPopup();
			}

		} else if (id == R.id.free_hints_tweet_btn) {
			if (ThinkPlayer.getPlayer().hasConnectedToTwitterForHint()) {
				showAlreadyClaimedPopup();
			} else {
				// shareOnTweeter already sets the flag and adds the hint; the pending task only
				// shows the popup on return.
				shareOnTweeter();
				pendingTasks = FreeHintsPendingTasks.hasConnectedToTwitterForHint;
				ThinkEventsManager.logEvent(this, "TweetTap");
			}
		} else if (id == R.id.free_hints_share_fb_btn) {
			if (ThinkPlayer.getPlayer().hasSharedOnFacebookForHints()) {
				showAlreadyClaimedPopup();
			} else {
				ThinkEventsManager
						.logEvent(this, "FbShareTap");
				if (!isLoggedIn()) {
					ThinkEventsManager.logEvent(this,
							"FbConnect");
				}
				// The share reward is not tracked with pendingTasks; it is given in
				// onShareSuccessFull when the dialog reports success.
				showShareDialog(ThinkUtils.getFbShareBundle());
			}
		} else if (id == R.id.free_hints_rate_btn) {
			if (ThinkPlayer.getPlayer().hasRatedForHint()) {
				showAlreadyClaimedPopup();
			} else {
				ThinkEventsManager.logEvent(this, "RateUsTap");
				rateUs();
				pendingTasks = FreeHintsPendingTasks.hasRatedForHints;
			}
		}
	}

	/**
	 * Opens the store page built from the platform base URL plus this package name, and marks
	 * rating done at once. The hint itself is added by handlePendingTasks when the user comes
	 * back.
	 */
	private void rateUs() {
		startActivity(new Intent(
				Intent.ACTION_VIEW,
				Uri.parse(ThinkUtils.getPlatformBaseUrl() + getPackageName())));
		ThinkPlayer.getPlayer().setRatedForHints();
	}

	/**
	 * Sets the share flag, adds one hint, shows the award popup, then calls init to mark the share
	 * button claimed. Platinum owners get the unlimited message with only the 1 formatted in;
	 * others see 1 and their new remaining total.
	 */
	@Override
	public void onShareSuccessFull() {
		ThinkPlayer.getPlayer().setSharedOnFacebookForHints();
		ThinkPlayer.getPlayer().incrementHints(this, 1);

		ThinkUtils
				.getAlertBuilder(
						this,
						ThinkPlayer.getPlayer().hasPurchasedPlatinum(this) ? String
								.format(getString(R.string.hints_awarding_popup_message_unlimited),
										1)
								: String.format(
										getString(R.string.hints_awarding_popup_message),
										1, ThinkPlayer.getPlayer()
												.getHintsRemaining()),
						"Facebook share success", null, "Ok", null).show();
		init();
	}

	@Override
	public void onShareError() {
		ThinkUtils.getAlertBuilder(this,
				"Could not connect to facebook at this time. Try again.",
				"Facebook connect failed", null, "Ok", null).show();
	}

	private void showAlreadyClaimedPopup() {
		ThinkUtils
				.getAlertBuilder(this,
						"You have already claimed this free hint", "Th!nk",
						null, "Ok", null).show();
	}

	/**
	 * Sets the flag and adds the hint before launching anything, so the reward does not depend on
	 * a tweet being posted. It looks for the Twitter app's post activity among ACTION_SEND
	 * handlers and launches it with the share text plus the hashtag. If none is found, it opens
	 * the web tweet URL with the text URL-encoded as UTF-8.
	 */
	private void shareOnTweeter() {
		ThinkPlayer.getPlayer().setConnectedToTwitterForHint();
		ThinkPlayer.getPlayer().incrementHints(this, 1);

		try {
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_TEXT, "");

			List<ResolveInfo> resInfo = getPackageManager()
					.queryIntentActivities(intent, 0);
			boolean isTweeted = false;
			// Prefer the Twitter app's post screen; fall back to the web intent
			for (ResolveInfo resolveInfo : resInfo) {

				String activityName = resolveInfo.activityInfo.name;
				if ("com.twitter.android.PostActivity".equals(activityName)) {

					ActivityInfo activity = resolveInfo.activityInfo;
					ComponentName name = new ComponentName(
							activity.applicationInfo.packageName, activity.name);
					Intent i1 = new Intent(android.content.Intent.ACTION_SEND);
					i1.addCategory(Intent.CATEGORY_LAUNCHER);
					i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					i1.setComponent(name);
					i1.putExtra(
							Intent.EXTRA_TEXT,
							getResources().getString(
									R.string.free_hints_twitter_share)
									+ "#thinkgame");
					// Records that the app path was taken, so the web fallback below is skipped.
					isTweeted = true;
					startActivity(i1);
					break;
				}
			}
			if (!isTweeted) {
				String twitterUrl = null;
				try {
					twitterUrl = "https://twitter.com/intent/tweet?button_hashtag=thinkgame&text="
							+ URLEncoder.encode(
									getResources().getString(
											R.string.free_hints_twitter_share),
									"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				Uri twitterUri = Uri.parse(twitterUrl);
				final Intent tweetIntent = new Intent(Intent.ACTION_VIEW,
						twitterUri);
				startActivity(tweetIntent);
			}
		} catch (ActivityNotFoundException e) {
			// If a launch throws ActivityNotFoundException, the same web tweet URL is built again
			// and opened.
			e.printStackTrace();
			String twitterUrl = null;
			try {
				twitterUrl = "https://twitter.com/intent/tweet?button_hashtag=thinkgame&text="
						+ URLEncoder.encode(
								getResources().getString(
										R.string.free_hints_twitter_share),
								"UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			} catch (Resources.NotFoundException e1) {
				e1.printStackTrace();
			}
			Uri twitterUri = Uri.parse(twitterUrl);
			final Intent tweetIntent = new Intent(Intent.ACTION_VIEW,
					twitterUri);
			startActivity(tweetIntent);

		}

	}

	/**
	 * Awards 1 hint for first facebook login
	 */
	private void awardFreeHintsForFacebookLogin() {
		// The flag is set first so that init and onClick treat the offer as claimed. The popup
		// reads getHintsRemaining after the increment, so a player with 3 hints sees 4.
		ThinkPlayer.getPlayer().setConnectedOnFBForHints();
		ThinkPlayer.getPlayer().incrementHints(this, 1);
		ThinkUtils
				.getAlertBuilder(
						this,
						ThinkPlayer.getPlayer().hasPurchasedPlatinum(this) ? String
								.format(getString(R.string.hints_awarding_popup_message_unlimited),
										1)
								: String.format(
										getString(R.string.hints_awarding_popup_message),
										1, ThinkPlayer.getPlayer()
												.getHintsRemaining()),
						"Th!nk", null, "Ok", null).show();
	}

	/**
	 * Shows the popup for 1 awarded hint
	 */
	private void showFreeHintAwardedPopup() {
		// Gives no hint itself; callers must already have added it or recorded it elsewhere.
		ThinkUtils
				.getAlertBuilder(
						this,
						ThinkPlayer.getPlayer().hasPurchasedPlatinum(this) ? String
								.format(getString(R.string.hints_awarding_popup_message_unlimited),
										1)
								: String.format(
										getString(R.string.hints_awarding_popup_message),
										1, ThinkPlayer.getPlayer()
												.getHintsRemaining()),
						"Th!nk", null, "Ok", null).show();
	}

	/**
	 * The Facebook task waits until a session is logged in, and otherwise stays set for the next
	 * onResume or stateChanged. The Twitter and rate tasks resolve on the first return whatever
	 * happened outside, and the rate task is where that hint is added.
	 */
	private void handlePendingTasks() {
		if (pendingTasks != null) {
			switch (pendingTasks) {
			case hasConnectedToFacebookForHints:
				if (isLoggedIn()) {
					awardFreeHintsForFacebookLogin();
					pendingTasks = null;
				}
				break;
			case hasConnectedToTwitterForHint:
				showFreeHintAwardedPopup();
				pendingTasks = null;
				break;
			case hasRatedForHints:
				ThinkPlayer.getPlayer().incrementHints(this, 1);
				showFreeHintAwardedPopup();
				pendingTasks = null;
				break;
			}

		}
	}

	/**
	 * Acts only while a task is pending, so session changes outside an offer do nothing. The
	 * success event is logged whenever the session is logged in at that point.
	 */
	@Override
	public void stateChanged(Session session, SessionState state) {
		if (pendingTasks != null) {
			handlePendingTasks();
			if (isLoggedIn()) {
				ThinkEventsManager.logEvent(this,
						"FbConnectSuccess");
			}
		}
	}

	@Override
	public void onBackPressed() {
		// overridePendingTransition after finish sets the animation used for this closing.
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		ThinkUtils.playSecondarySounds(this, R.raw.woosh);

	}

	@Override
	public void
			onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any cancelled result, such as backing out of the Facebook login, drops the pending task
		// so resume gives no reward. The tweet and store screens are opened with startActivity and
		// return no result here.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_CANCELED) {
			pendingTasks = null;
		}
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
}
