/*
 * Runs the home menu. `onCreate` sets fonts and click handlers and, if levels are still loading,
 * defers `init` until loading succeeds. It also registers for GCM and starts in-app billing,
 * querying inventory once the store JSON arrives. `onResume` refreshes the premium badge, the
 * progress bar, the gift and news buttons, and fetches gifts and the latest data version. Tapping
 * play builds a queue of screens to show first (gifts, send gifts, Facebook connect) with gameplay
 * last. Each return to this screen runs `onResume`, whose `handlePendingTasks` launches the next
 * queued screen.
 */
package com.solrirel.think.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gcm.GCMRegistrar;
import com.solrirel.facebooklibrary.JuneFacebookActivity;
import com.solrirel.think.Constants;
import com.solrirel.think.IncentivizedVideosManager;
import com.solrirel.think.R;
import com.solrirel.think.ThinkEventsManager;
import com.solrirel.think.Typefaces;
import com.solrirel.think.network.IAsyncResponse;
import com.solrirel.think.network.ThinkSocial;
import com.solrirel.think.pojo.ThinkGame;
import com.solrirel.think.pojo.ThinkGift;
import com.solrirel.think.pojo.ThinkNews;
import com.solrirel.think.pojo.ThinkPlayer;
import com.solrirel.think.pojo.ThinkRewards;
import com.solrirel.think.purchases.ThinkStoreManager;
import com.obvorix.inapphelper_version3.GenericStoreItemManager;
import com.obvorix.inapphelper_version3.InappStartupHelper;

import java.util.ArrayList;

import org.json.JSONObject;

public class HomeScreenActivity extends JuneFacebookActivity implements
		View.OnClickListener {

	private Typeface mNormalTypeface = null;
	/**
	 * All of these get this activity as click listener, but only `play_btn` gets the light
	 * typeface.
	 */
	private int[] clickable = { R.id.play_btn, R.id.share_btn, R.id.shop_btn,
			R.id.settings_btn, R.id.help_btn,R.id.home_screen_heart_btn,R.id.homescreen_news_btn };

	
	private String TAG = "HomeScreenActivity";
	private TextView totalQuestionsTextView = null;
	private View currentProgressView = null;
	private ScaleAnimation progressAnim = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_screen);
		

		mNormalTypeface = Typefaces.get(this, "fonts/OpenSans-Light.ttf");
		TextView btn = ((TextView) findViewById(R.id.play_btn));
		btn.setTypeface(mNormalTypeface);
		for (int id : clickable) {
			findViewById(id).setOnClickListener(this);
		}

		totalQuestionsTextView = (TextView) findViewById(R.id.home_total_question_answered_txt_view);
		totalQuestionsTextView.setTypeface(mNormalTypeface);
		currentProgressView = findViewById(R.id.home_current_progress_view);
		
		ThinkUtils.Init(this);
		 
		// While levels load, a progress dialog shows and `init` runs only from the listener's
		// success callback. On error the dialog closes and `init` never runs for this creation.
		// The listener is registered before `start()` is called.
		if(ThinkGame.isLoadingLevels){
			ThinkUtils.showProgress(this);
			ThinkGame.addProgressListner(new IAsyncResponse() {
				
				@Override
				public void onSuccess(Object response) {
					ThinkUtils.cancelProgress();
					init();
				}
				
				@Override
				public void onError() {
					ThinkUtils.cancelProgress();
				}
			});
			ThinkGame.start();
		}else{
			init();
		} 
		initGCM();

		// The store manager is handed to the startup helper through the overridden getter.
		// Inventory details are queried only after `getStoreJSON` succeeds, and a failure leaves
		// them unqueried.
		final ThinkStoreManager storeManager = new ThinkStoreManager(this);
		final InappStartupHelper startupHelper = new InappStartupHelper() {
			
			@Override
			public GenericStoreItemManager getStoreItemManager() {
				return storeManager;
			};
		};
		startupHelper.startup(this);

		ThinkSocial.getStoreJSON(new IAsyncResponse() {
			
			@Override
			public void onSuccess(Object response) {
				startupHelper.queryInventoryDetails();
			}
			
			@Override
			public void onError() {
				
			}
		});
		
		IncentivizedVideosManager.getInstance(this);
	} 
	
	private void init(){
		ThinkEventsManager.logScreen(this,TAG);
		// Profile sync runs only while the game is not over, and its result is ignored.
		if(!ThinkGame.isGameOver()){
			ThinkSocial.syncProfile(new IAsyncResponse() {
				@Override
				public void onSuccess(Object response) {

				}
				
				@Override
				public void onError() {
					
				}
			});	
		}
		
		if(ThinkUtils.IsNewsUpdateOn()){
			// On success the news button is refreshed. Any exception from that refresh is printed
			// instead of propagating out of the callback.
			ThinkSocial.fetchNewsUpdatesFromServer(ThinkUtils.getAppVersionCode(),ThinkNews.getLastFetchedNewsId(),new IAsyncResponse() {
				
				@Override
				public void onSuccess(Object response) {
					try{
						updateNewsButtonStatus();
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
				
				@Override
				public void onError() {
				}
			});
		}
		
		ThinkSocial.getServerTime(new IAsyncResponse() {
			
			@Override
			public void onSuccess(Object response) {
				JSONObject obj = (JSONObject)response;
				// `optLong` yields 0 when `ts` is absent, and that 0 is still passed to
				// `calculateDailyOpenCount`.
				long serverTimeStamp =obj.optLong("ts");
				ThinkGame.calculateDailyOpenCount(serverTimeStamp);
				
			}
			
			@Override
			public void onError() {
				
			}
		});
		
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables the play button that `onClick` disables, so a tap cannot start a second queue
		// while the first screen is opening.
		findViewById(R.id.play_btn).setClickable(true);
		ImageView iv = (ImageView) findViewById(R.id.premiun_icon);
		// Platinum is tested first, so a player with both purchases sees the platinum badge.
		// Platinum also hides the daily-rewards (`share_btn`) button.
		if (ThinkPlayer.getPlayer().hasPurchasedPlatinum(this)) {
			iv.setVisibility(View.VISIBLE);
			iv.setImageResource(R.drawable.platinum);
			findViewById(R.id.share_btn).setVisibility(View.GONE);
		}
		else if (ThinkPlayer.getPlayer().hasPurchasedPremium(this)) {
			iv.setVisibility(View.VISIBLE);
			iv.setImageResource(R.drawable.premium);
		}else{
			findViewById(R.id.premiun_icon).setVisibility(View.GONE);
		}

		setupPorgress();
		ThinkUtils.startBackgroundMusic(this);
		
		// Continues a queue built by `handlePlayButtonClick`. Example: with server gifts, a tap on
		// play opens `ReceiveGiftsActivity` and leaves `[GamePlayAcitivity]`; coming back here
		// opens gameplay and empties the queue.
		handlePendingTasks();
		ThinkSocial.getServerGifts(new IAsyncResponse() {
			@Override
			public void onSuccess(Object response) {
				if (response != null) {
					@SuppressWarnings("unchecked")
					ArrayList<ThinkGift> temp = (ArrayList<ThinkGift>) response;
					// Empty lists are skipped, so stored gifts are only replaced by a non-empty
					// result.
					if (temp.size() > 0)
						ThinkPlayer.getPlayer().setGiftsFromServer(temp);
				}
			}

			@Override
			public void onError() {

			}
		});
		if (isLoggedIn()) {
			ThinkSocial.getFriendsGifts(new IAsyncResponse() {
				@Override
				public void onSuccess(Object response) {
					if (response != null) {
						@SuppressWarnings("unchecked")
						ArrayList<ThinkGift> temp = (ArrayList<ThinkGift>) response;
						if (temp.size() > 0)
							ThinkPlayer.getPlayer().setGiftsFromFriends(temp);
					}
				}

				@Override
				public void onError() {

				}
			});
		}
		ThinkSocial.checkLatestVersion(new IAsyncResponse() {
			@Override
			public void onSuccess(Object response) {
				if(response != null){
					JSONObject json = (JSONObject)response;
					int latestDVFromNetwork = json.optInt("latest_dv");
					// The upgrade dialog appears only when the server reports a higher data
					// version. Its positive button opens the store page built from the platform
					// base URL plus this package name.
					if(latestDVFromNetwork > Constants.DATA_VERSION){
						DialogInterface.OnClickListener onClickListener =new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								ThinkUtils.cancelProgress();
								if (which == DialogInterface.BUTTON_POSITIVE) {
									startActivity(new Intent(
											Intent.ACTION_VIEW,
											Uri.parse(ThinkUtils
													.getPlatformBaseUrl()
													+ getPackageName())));
								} else {
									dialog.cancel();
								}
							}
						};
						AlertDialog alertDialog = ThinkUtils.getAlertBuilder(HomeScreenActivity.this, "Upgrade to latest version to sync progress", "Need upgrade", onClickListener , "Upgrade" ,"Cancel" );
						alertDialog.show();
					}
				}
			}
			
			@Override
			public void onError() {
				
			}
		});
		
		// News and reward buttons are set from local state here. The async news fetch in `init`
		// refreshes the news button again when it completes.
		ThinkGame.getInstance().checkForUpdates();
		updateNewsButtonStatus();
		setupRewardButton();
	}
	private void setupRewardButton(){
		ImageView iv = (ImageView) findViewById(R.id.share_btn); 
		if(ThinkRewards.isGiftAvailable()){
			iv.setImageResource(R.drawable.gift_available_selector);
		}else{
			iv.setImageResource(R.drawable.gift_default_selector);
		}
	}

	private void setupPorgress() {

		// Concatenating with an empty string turns the integer total into text for `setText`.
		totalQuestionsTextView.setText(""
				+ ThinkGame.getInstance().getTotalNumberOfQuestions());

		// Scales only horizontally, to the overall progress fraction, with the pivot at the left
		// edge (x = 0 px). For example, 0.25 draws the bar at a quarter width anchored left. The 1
		// ms duration plus `setFillAfter(true)` keeps that width after the animation ends.
		progressAnim = new ScaleAnimation(ThinkGame.getInstance()
				.getOverAllProgress(), ThinkGame.getInstance()
				.getOverAllProgress(), 1.0f, 1.0f, 0f, 1.0f);
		progressAnim.setDuration(1);
		progressAnim.setFillAfter(true);
		currentProgressView.startAnimation(progressAnim);
	}
	
	private void updateNewsButtonStatus(){
		ImageButton btn = (ImageButton) findViewById(R.id.homescreen_news_btn);
		// The button is hidden entirely when news updates are off. Otherwise its background shows
		// whether unread news exists.
		if(ThinkUtils.IsNewsUpdateOn()){
			btn.setVisibility(View.VISIBLE);
			if(ThinkNews.hasUnreadNews()){
				btn.setBackgroundResource(R.drawable.news_available_selector);
			}else{
				btn.setBackgroundResource(R.drawable.news_default_selector);
			}
		}else{
			btn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ThinkUtils.stoptBackgroundMusic();
		
		// Builds a new `ThinkPlayer` and calls `createPlayer` on it before the activity finishes.
		ThinkPlayer player = new ThinkPlayer(this);
		player.createPlayer(this);
		finish();
	}

	private void initGCM() {
		try {
			GCMRegistrar.checkDevice(this);
			// An empty registration id means the device is not yet registered. Any exception,
			// including from `checkDevice`, is printed and registration is skipped.
			if (GCMRegistrar.getRegistrationId(this).equals("")) {
				// Registration is not present, register now with GCM
				GCMRegistrar.register(this, Constants.GCM_SENDERID);
			} else {
				// Device is already registered on GCM
				ThinkUtils.debugLog("SPLASH GCM REGISTRATION", "Already registered");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.activityStart(this);
		FlurryAgent.onStartSession(this, getString(R.string.FLURRY_APP_ID));
	}

	@Override
	public void onStop() {
		super.onStop();
		ThinkUtils.checkForAudioPlayback(this);
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.activityStop(this);
		FlurryAgent.onEndSession(this);
	}

	private enum HomeScreenPendingTasks {
		ReceiveGiftsFriends, ReceiveGiftsServer, SendGiftsActivity,FacebookConnect,GamePlayAcitivity,GameOverActivity
	}

	private ArrayList<HomeScreenPendingTasks> pendingTasks = null;

	private void handlePlayButtonClick() {
		// When the game is over, play goes straight to `GameOverActivity` and leaves the queue
		// untouched.
		if (ThinkGame.isGameOver()) {
			Intent intent = new Intent(this, GameOverActivity.class);
			startActivity(intent);

		} else {
			// The queue is rebuilt on every tap in a fixed order: server gifts, friend gifts, send
			// gifts (only when logged in), Facebook connect (only when needed and not logged in),
			// and always gameplay last.
			if (pendingTasks == null) {
				pendingTasks = new ArrayList<HomeScreenActivity.HomeScreenPendingTasks>();
			} else {
				pendingTasks.clear();
			}
			if (ThinkPlayer.getPlayer().HasServerGifts()) {
				pendingTasks
						.add(HomeScreenPendingTasks.ReceiveGiftsServer);
			}
			if (ThinkPlayer.getPlayer().HasGiftsFromFriends()) {
				pendingTasks
						.add(HomeScreenPendingTasks.ReceiveGiftsFriends);
			}
			if (ThinkPlayer.getPlayer().canSendGiftsToFriends()
					&& isLoggedIn()) {
				pendingTasks
						.add(HomeScreenPendingTasks.SendGiftsActivity);
			}
			if (ThinkGame.getInstance().needFacebookConnect() && !isLoggedIn()) {
				pendingTasks
						.add(HomeScreenPendingTasks.FacebookConnect);
			}
			pendingTasks.add(HomeScreenPendingTasks.GamePlayAcitivity);
			handlePendingTasks();
		}

	}

	private void handlePendingTasks() {
		// A null or empty queue does nothing, so `onResume` is harmless when no play tap has
		// queued screens.
		if (pendingTasks == null || pendingTasks.size() == 0) {

		} else {

			Intent giftIntent = null;
			if (pendingTasks.get(0) == HomeScreenPendingTasks.ReceiveGiftsServer) {
				giftIntent = new Intent(HomeScreenActivity.this,
						ReceiveGiftsActivity.class);
				giftIntent.putExtra("GIFTS_LIST", ThinkPlayer.getPlayer()
						.getGiftsFromServer());
			} else if (pendingTasks.get(0) == HomeScreenPendingTasks.ReceiveGiftsFriends) {
				giftIntent = new Intent(HomeScreenActivity.this,
						ReceiveGiftsActivity.class);
				giftIntent.putExtra("GIFTS_LIST", ThinkPlayer.getPlayer()
						.getGiftsFromFriends());
			} else if (pendingTasks.get(0) == HomeScreenPendingTasks.SendGiftsActivity) {
				giftIntent = new Intent(HomeScreenActivity.this,
						SendGiftsActivity.class);
			} else if (pendingTasks.get(0) == HomeScreenPendingTasks.FacebookConnect) {
				giftIntent = new Intent(HomeScreenActivity.this,
						FacebookConnect.class);
			} else {
				giftIntent = new Intent(HomeScreenActivity.this,
						GamePlayAcitivity.class);
			}
			// Only the head of the queue is launched and removed; the rest waits for the next
			// `onResume`. The current category is reset to an empty string before every launch,
			// including gift screens.
			ThinkGame.getInstance().setCurrentCategory("");
			pendingTasks.remove(0);
			startActivity(giftIntent);
			ThinkUtils.playSecondarySounds(this, R.raw.woosh);
		}
	}
	
	private void showDailyRewardPopup(ThinkRewards reward){
		// A reward that is not claimable is replaced by null, so the popup gets a null extra both
		// for no reward and for an unclaimable one.
		if(reward != null &&!reward.isClaimable()){
			reward =  null;
		}
		Intent intent = new Intent(this, RewardsPopupActivity.class);
		intent.putExtra("CLAIMABLE_REWARD", reward);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.play_btn) {
			handlePlayButtonClick();
			// Disabled after queueing. `onResume` makes it clickable again.
			v.setClickable(false);
			ThinkEventsManager.logEvent(this,"Home-LetsBeginTap");
		} else if (id == R.id.share_btn) {
			// daily rewards
			ThinkEventsManager.logEvent(this,"Home-DailyRewardsTap");
			ThinkUtils.showProgress(this);
			ThinkSocial.getDailyRewardsList(new IAsyncResponse() {
				
				@Override
				public void onSuccess(Object response) {
					ThinkUtils.cancelProgress();
					 JSONObject res = (JSONObject)response;
					 // The response carries the server time (`ts`), used for the daily open count,
					 // and the last-claim time (`drlc`), set before today's reward is derived from
					 // the same JSON.
					 ThinkGame.calculateDailyOpenCount(res.optLong("ts"));
					 ThinkRewards.setLastClaimedTimeStamp(res.optLong("drlc"));
					 ThinkRewards reward = ThinkRewards.getTodaysReward(res);
					 showDailyRewardPopup(reward);
				}
				
				@Override
				public void onError() {
					ThinkUtils.cancelProgress();
					// On failure the progress dialog is closed and an OK-only alert is shown; no
					// popup opens.
					ThinkUtils.getAlertBuilder(HomeScreenActivity.this, "Unfortunately we were unable to load the daily rewards at this time. Please try again later.", "An error occurred", null, "OK", null).show();
				}
			});
			ThinkUtils.playSecondarySounds(this, R.raw.woosh);
		} else if (id == R.id.settings_btn) { // settings
			Intent settingsIntent = new Intent(HomeScreenActivity.this,
					SettingsActivity.class);
			ThinkEventsManager.logEvent(this,"Home-SettingsTap");
			startActivity(settingsIntent);
			ThinkUtils.playSecondarySounds(this, R.raw.woosh);
		} else if (id == R.id.shop_btn) { // store
			ThinkEventsManager.logEvent(this,"Home-StoreTap");
			Intent intent = new Intent(HomeScreenActivity.this,
					StoreActivity.class);
			startActivity(intent);
			ThinkUtils.playSecondarySounds(this, R.raw.woosh);
		} else if (id == R.id.help_btn) { // help
			ThinkEventsManager.logEvent(this,"Home-HelpTap");
			Intent intent = new Intent(HomeScreenActivity.this,
					HelpAndAboutActivity.class);
			startActivity(intent);
			ThinkUtils.playSecondarySounds(this, R.raw.woosh);
		} else if (id == R.id.home_screen_heart_btn) { // rate our app
			ThinkEventsManager.logEvent(this,"RateLoveTap");
			Intent intent = new Intent(HomeScreenActivity.this,
					RateUsActivity.class);
			startActivity(intent);
			ThinkUtils.playSecondarySounds(this, R.raw.woosh);
		} else if (id == R.id.homescreen_news_btn) { //news
			ThinkEventsManager.logEvent(this,"Home-NewsFeedTap");
			Intent intent = new Intent(HomeScreenActivity.this,
					NewsListActivity.class);
			startActivity(intent);
			ThinkUtils.playSecondarySounds(this, R.raw.woosh);
		}
	}

	@SuppressWarnings("unused")
	private void setProgressTo(int quesNumberInCategory) {
		// Marks questions 0 to n-1 as answered in each of 12 categories, formatting the key with
		// question index, "0" and category index. For example, n = 2 stores 24 true flags (j =
		// 0..1 for i = 0..11).
		for (int i = 0; i < 12; i++) // categories
		{

			for (int j = 0; j < quesNumberInCategory; j++) // questions
			{
				ThinkUtils.putBoolean(
						String.format(Constants.QUESTION_IS_ANSWERED_KEY, j + "", "0", i + ""),
						true);
			}
		}
	}

}
