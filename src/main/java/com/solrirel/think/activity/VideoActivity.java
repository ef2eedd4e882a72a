/*
 * Runs a splash screen. An image fades out while a bundled video is prepared and a short
 * background load runs. Playback starts only once the video is prepared, the load has finished and
 * the fade has ended, and each of those three events retries the start, so whichever comes last
 * begins the video. When the video completes, or the user taps after the load or the fade, the
 * home screen opens and this activity finishes. Analytics sessions open in onStart and close in
 * onStop, which also pauses the player or, when finishing, releases it.
 */
package com.solrirel.think.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.VideoView;

import com.crittercism.app.Crittercism;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.heyzap.sdk.ads.HeyzapAds;
import com.solrirel.adnet.Utils;
import com.solrirel.adnet.universal.JuneAdManager;
import com.solrirel.common.securedsharedpreferences.SecuredSharedPreferences;
import com.solrirel.think.R;
import com.solrirel.think.ThinkEventsManager;
import com.solrirel.think.pojo.ThinkGame;
import com.solrirel.think.pojo.ThinkPlayer;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class VideoActivity extends Activity implements SurfaceHolder.Callback,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, View.OnClickListener {

	private static final String CAMPAIGN_SOURCE_PARAM = "utm_source";
	private static final String TAG = "Splash";
	private Tracker mTracker;

	private MediaPlayer player;
	private SurfaceHolder holder;
	private SurfaceView surfaceViewFrame;
	private VideoView view = null;
	/**
	 * Shared by the image and the playback check: its end both triggers playback and permits
	 * tap-to-skip.
	 */
	private Animation fadeOutAnimation = null;

	int counter = 0;
	/**
	 * Set by AsyncGameLoader and cleared on back press; one of the three conditions checked in
	 * startVideoPlayBack.
	 */
	private boolean isGameLoaded = false;
	/**
	 * Set only in onPrepared; guards every stop() call, since stopping an unprepared player is an
	 * illegal state.
	 */
	private boolean isVideoPrepared = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		ThinkUtils.Init(this);
		FlurryAgent.init(this, getString(R.string.FLURRY_APP_ID));
		HeyzapAds.start(null, this);
		String version = "";
		try {
			version = "Think"
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			// Runs before init below; each exception is only printed, so init and the rest of
			// setup still run with an empty or partial version.
			SecuredSharedPreferences.checkAndUpgrade(this, version, ".Think_Api_keys");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ThinkPlayer thinkPlayer = new ThinkPlayer(this);
		thinkPlayer.createPlayer(this);
		SecuredSharedPreferences.init(this, ".Think_Api_keys");
		mTracker = GoogleAnalytics.getInstance(this).getTracker(getString(R.string.ga_trackingId));
		Crittercism.initialize(getApplicationContext(), getString(R.string.crittercism_id));
		ThinkEventsManager.getInstance();
		ThinkPlayer.setAppInstallTime();
		ImageView headPhones = (ImageView) findViewById(R.id.head_phones);
		headPhones.setImageBitmap(ThinkUtils.getDownSampledBitmap(VideoActivity.this,
				"icon_1850.png", null));
		headPhones.setOnClickListener(this);
		AsyncGameLoader asyncGameLoader = new AsyncGameLoader();
		asyncGameLoader.execute();
		surfaceViewFrame = (SurfaceView) findViewById(R.id.surfaceViewFrame);
		surfaceViewFrame.setOnClickListener(this);
		// Stays unclickable until onPrepared enables it, so early taps on the video area do
		// nothing.
		surfaceViewFrame.setClickable(false);
		holder = surfaceViewFrame.getHolder();
		Utils.debugLog(TAG, "value of holder:-----" + holder);
		// surfaceCreated attaches the player and starts loading the video, so the callback must be
		// registered before the surface exists.
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		fadeOutAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
		// The fade waits 2000 ms before starting and keeps the image hidden after it ends.
		fadeOutAnimation.setStartOffset(2000);
		fadeOutAnimation.setFillAfter(true);
		fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Fade end is one of the three triggers for startVideoPlayBack.
				startVideoPlayBack();
				ThinkUtils.debugLog(TAG, " fadeOutAnimation onAnimationEnd");
			}
		});
		headPhones.startAnimation(fadeOutAnimation);
		surfaceViewFrame.setZOrderOnTop(true);

		ThinkEventsManager.logScreen(this, TAG);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Resumes a video paused in onStop; before everything is ready the checks in
		// startVideoPlayBack make this a no-op.
		startVideoPlayBack();

	}

	@Override
	public void onStop() {
		super.onStop();
		ThinkUtils.checkForAudioPlayback(this);
		fadeOutAnimation.cancel();
		try {
			// Acts only when playing or finishing: finishing stops (if prepared) and releases the
			// player, otherwise it is paused for onResume to restart.
			if (player != null && (player.isPlaying() || isFinishing())) {
				if (isFinishing()) {
					if (isVideoPrepared)
						player.stop();
					player.release();
					player.setOnCompletionListener(null);
				} else {
					player.pause();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		EasyTracker.getInstance(this).activityStop(this);
		FlurryAgent.onEndSession(this);
	}

	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
		mTracker.set("&cd", TAG);
		Intent intent = getIntent();
		Uri uri = intent.getData();
		mTracker.send(MapBuilder.createAppView().setAll(getReferrerMapFromUri(uri)).build());

		FlurryAgent.onStartSession(this, getString(R.string.FLURRY_APP_ID));
	}

	/**
	 * A null URI yields an empty map, so setAll in onStart adds no campaign fields.
	 */
	Map<String, String> getReferrerMapFromUri(Uri uri) {
		MapBuilder paramMap = new MapBuilder();

		// If no URI, return an empty Map.
		if (uri == null) {
			return paramMap.build();
		}

		// Source is the only required campaign field. No need to continue if not
		// present.
		if (uri.getQueryParameter(CAMPAIGN_SOURCE_PARAM) != null) {

			// MapBuilder.setCampaignParamsFromUrl parses Google Analytics
			// campaign
			// ("UTM") parameters from a string URL into a Map that can be set on
			// the Tracker.
			paramMap.setCampaignParamsFromUrl(uri.toString());

			// If no source parameter, set authority to source and medium
			// to "referral".
		} else if (uri.getAuthority() != null) {
			paramMap.set("&cm", "referral");
			paramMap.set("&cs", uri.getAuthority());
		}
		return paramMap.build();
	}

	private void playVideo() {
		// setDataSource runs off the UI thread; prepareAsync later calls onPrepared. On failure
		// the error is only printed and isVideoPrepared stays false, so the video never starts.
		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					player.setDataSource(VideoActivity.this, Uri.parse("android.resource://"
							+ getPackageName() + "/" + R.raw.think_splash_video));
					player.prepareAsync();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}).start();
	}

	@Override
	public void onClick(View v) {
		// Skipping is allowed once loading has finished or the fade has ended, even before the
		// video is prepared.
		if (isGameLoaded || fadeOutAnimation.hasEnded()) {
			if (isVideoPrepared)
				player.stop();
			ThinkUtils.playSecondarySounds(this, R.raw.woosh);
			startActivity(new Intent(this, HomeScreenActivity.class));
			finish();
		}

	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		ThinkUtils.playSecondarySounds(this, R.raw.woosh);
		ThinkUtils.debugLog(TAG, "onCompletion");

		// Avoids opening a second home screen when the activity is already finishing, for example
		// after a tap or back press.
		if (!isFinishing()) {
			startActivity(new Intent(this, HomeScreenActivity.class));
		}
		finish();

	}

	private void startVideoPlayBack() {
		ThinkUtils.debugLog(TAG, "startVideoPlayBack " + isVideoPrepared + " GAMELOADED"
				+ isGameLoaded);
		try {
			// Requiring all three conditions plus not playing means only the last trigger starts
			// playback and repeat calls never restart it; any exception is swallowed.
			if (isVideoPrepared && isGameLoaded && fadeOutAnimation.hasEnded()
					&& !player.isPlaying()) {
				surfaceViewFrame.setBackgroundColor(Color.TRANSPARENT);
				player.start();
				ThinkUtils.startBackgroundMusic(VideoActivity.this);

			}
		} catch (Exception e) {

		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onPrepared(MediaPlayer mp) {
		int videoWidth = player.getVideoWidth();
		int videoHeight = player.getVideoHeight();
		float videoProportion = (float) videoWidth / (float) videoHeight;
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		float screenProportion = (float) screenWidth / (float) screenHeight;
		android.view.ViewGroup.LayoutParams lp = surfaceViewFrame.getLayoutParams();

		int heightDiff = screenHeight - videoHeight;
		int widthDiff = screenWidth - videoWidth;

		// The surface fills the screen width only when the width gap exceeds the height gap.
		// Example: screen 1920x1080, video 640x480 gives widthDiff 1280 > heightDiff 600, so lp
		// becomes 1920 wide and 1920 / 1.333 = 1440 high.
		if (widthDiff > heightDiff) {
			lp.width = screenWidth;
			lp.height = (int) (screenWidth / videoProportion);
		}

		surfaceViewFrame.setLayoutParams(lp);
		// From here a tap on the video also reaches onClick.
		surfaceViewFrame.setClickable(true);
		isVideoPrepared = true;
		startVideoPlayBack();
		ThinkUtils.debugLog(TAG, "onPrepared media player");
		// Restarts the fade on the image, so it ends again after its offset and retries
		// startVideoPlayBack.
		findViewById(R.id.head_phones).startAnimation(fadeOutAnimation);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Utils.debugLog(TAG, "value of player in surfacecreated method:----" + player);

		Utils.debugLog(TAG, "value of holder getSurface() in surface created method:----"
				+ holder.getSurface());
		if (holder.getSurface() != null) {
			// The player is attached and the video loaded only when the surface is valid;
			// otherwise nothing starts until another surfaceCreated.
			boolean isNull = holder.getSurface().isValid() ? false : true;
			if (!isNull) {
				player.setDisplay(holder);
				player.setScreenOnWhilePlaying(true);
				playVideo();
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (isVideoPrepared)
			player.stop();
		// Clearing the flag stops any later trigger from starting the video after back was
		// pressed.
		isGameLoaded = false;
		ThinkUtils.stoptBackgroundMusic();
		finish();
	}

	/**
	 * The background step only sleeps 50 ms; the real start-up work runs in onPostExecute on the
	 * UI thread.
	 */
	class AsyncGameLoader extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer res) {
			super.onPostExecute(res);
			ThinkGame.start();
			// The ad manager starts only when the player has bought neither premium nor platinum
			// and has not removed ads.
			if (!ThinkPlayer.getPlayer().hasPurchasedPremium(VideoActivity.this)
					&& !ThinkPlayer.getPlayer().hasPurchasedPlatinum(VideoActivity.this)
					&& !ThinkPlayer.getPlayer().hasAdRemoved(VideoActivity.this)) {
				JuneAdManager.startUp(VideoActivity.this);
			}
			// Set after the game and ads start, then playback is retried as the loader's trigger.
			isGameLoaded = true;
			startVideoPlayBack();
		}
	}
}
