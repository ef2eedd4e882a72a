/*
 * Builds the settings screen: every listed label and button gets one light typeface, the buttons
 * share one click handler, and the screen shows the Facebook login state and four on/off
 * preferences kept by ThinkUtils. Clicks toggle those preferences, open a support email, restore
 * purchases, check for new chapters, reset progress or start a progress sync. Sync needs a
 * Facebook login, so when logged out the request is parked in pendingTasks and the session
 * callback stateChanged runs it through handlePendingTasks once logged in. The sync compares the
 * server profile with local progress, then either jumps ahead locally or uploads local progress.
 */
package com.solrirel.think.activity;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.view.Gravity;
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
import com.solrirel.think.network.IAsyncResponse;
import com.solrirel.think.network.ThinkSocial;
import com.solrirel.think.pojo.ThinkGame;
import com.solrirel.think.pojo.ThinkNewLevels;
import com.solrirel.think.pojo.ThinkQuestion;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

public class SettingsActivity extends JuneFacebookActivity implements OnClickListener {

	/**
	 * Labels restyled in onCreate; each id must resolve to a TextView in setting_layout, or the
	 * cast or the setTypeface call fails while the screen is created.
	 */
	private int[] textview_ids = new int[] {

	R.id.settings_heading,

	R.id.settings_fb_subtext, R.id.settings_fb_header,

	R.id.settings_reset_progress_header, R.id.settings_reset_progress_subtext,

	R.id.settings_sound_header,

	R.id.settings_notifications_header,

	R.id.settings_news_updates_header,

	R.id.settings_music_header,

	R.id.settings_restore_header, R.id.settings_restore_sub_text,

	R.id.settings_new_chapters_header, R.id.settings_new_chapters_subtext,

	R.id.settings_support_header, R.id.settings_support_header, R.id.settings_support_subtext,

	R.id.settings_sync_header, R.id.settings_sync_sub_text,

	R.id.settings_version_code, };

	/**
	 * Loaded once in onCreate before both styling loops, which rely on it being set.
	 */
	private Typeface mNornalTypeface = null;

	/**
	 * Ids that get the typeface and this activity as click listener; each must be a Button in the
	 * layout, and an id added here does nothing on click until onClick gets a matching branch.
	 */
	private int[] buttons_ids = new int[] {

	R.id.settings_fb_login_btn,

	R.id.settings_reset_progress_btn,

	R.id.settings_restore_btn,

	R.id.settings_new_chapters_btn,

	R.id.settings_news_updates_checkbox,

	R.id.settings_music_checkbox,

	R.id.settings_support_btn,

	R.id.settings_sync_btn,

	R.id.settings_sound_checkbox,

	R.id.settings_notifications_checkbox
	};

	/**
	 * Screen name passed to ThinkEventsManager.logScreen.
	 */
	private String TAG = "Settings";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Paired with the reverse animation in onBackPressed, so the screen slides in from the
		// right and leaves to the right.
		this.overridePendingTransition(R.anim.screen_push_from_right, R.anim.dummy);

		setContentView(R.layout.setting_layout);

		mNornalTypeface = Typefaces.get(this, "fonts/OpenSans-Light.ttf");

		// configure the textviews
		for (int i : textview_ids) {
			TextView txt = (TextView) findViewById(i);
			txt.setTypeface(mNornalTypeface);
		}

		// configure the buttons
		for (int i : buttons_ids) {
			Button b = (Button) findViewById(i);
			b.setTypeface(mNornalTypeface);
			b.setOnClickListener(this);
		}

		// If the package lookup fails, the version label keeps its layout text and the exception
		// is only printed.
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			((TextView) findViewById(R.id.settings_version_code)).setText(String.format(getResources().getString(R.string.version_text), pInfo.versionName));
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		// Sets the Facebook row from the session present at creation; stateChanged keeps it
		// current after later logins or logouts.
		if (isLoggedIn())
		{
			((Button) findViewById(R.id.settings_fb_login_btn)).setText(getString(R.string.logout));
			// Any exception while reading the user name falls back to the plain "Logged in" text;
			// a non-empty name is also cached under PLAYER_FACEBOOK_NAME.
			try {
				if (getUserName() != null && getUserName().length() > 0) {
					((TextView) findViewById(R.id.settings_fb_subtext)).setText("Logged in as " + getUserName());
					ThinkUtils.putString(Constants.PLAYER_FACEBOOK_NAME, getUserName());
				}
				else {
					((TextView) findViewById(R.id.settings_fb_subtext)).setText("Logged in");
				}
			} catch (Exception e) {
				((TextView) findViewById(R.id.settings_fb_subtext)).setText("Logged in");
			}
		}
		else
		{
			((TextView) findViewById(R.id.settings_fb_subtext)).setText(getString(R.string.setting_fb_sub_text));
			((Button) findViewById(R.id.settings_fb_login_btn)).setText(getString(R.string.login));
		}

		updateCheckBoxesButton();

		// The arrow and the icon share one listener, so both act like the back key, with its sound
		// and exit animation.
		OnClickListener backClick = new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		};
		findViewById(R.id.left_arrow).setOnClickListener(backClick);
		findViewById(R.id.think_icon).setOnClickListener(backClick);

		// tracking
		ThinkEventsManager.logScreen(this, TAG);
	}

	/**
	 * Draws each of the four toggles from its current ThinkUtils flag: on gives the sound_on
	 * background with text on the right, off gives sound_off with text on the left. onClick calls
	 * this after each flip, so the look always follows the stored value.
	 */
	private void updateCheckBoxesButton() {
		Button b = (Button) findViewById(R.id.settings_sound_checkbox);
		if (ThinkUtils.IsSoundOn()) {
			b.setBackgroundResource(R.drawable.sound_on);
			b.setText("On");
			b.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			b.invalidate();
		}
		else {
			b.setText("Off");
			b.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			b.setBackgroundResource(R.drawable.sound_off);
			b.invalidate();
		}

		b = (Button) findViewById(R.id.settings_notifications_checkbox);
		if (ThinkUtils.IsNotificationsOn()) {
			b.setBackgroundResource(R.drawable.sound_on);
			b.setText("On");
			b.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			b.invalidate();
		}
		else {
			b.setText("Off");
			b.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			b.setBackgroundResource(R.drawable.sound_off);
			b.invalidate();
		}

		b = (Button) findViewById(R.id.settings_music_checkbox);
		if (ThinkUtils.IsMusicOn()) {
			b.setBackgroundResource(R.drawable.sound_on);
			b.setText("On");
			b.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			b.invalidate();
		}
		else {
			b.setText("Off");
			b.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			b.setBackgroundResource(R.drawable.sound_off);
			b.invalidate();
		}

		b = (Button) findViewById(R.id.settings_news_updates_checkbox);
		if (ThinkUtils.IsNewsUpdateOn()) {
			b.setBackgroundResource(R.drawable.sound_on);
			b.setText("On");
			b.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			b.invalidate();
		}
		else {
			b.setText("Off");
			b.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			b.setBackgroundResource(R.drawable.sound_off);
			b.invalidate();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each return to the foreground, so background music restarts after the screen was
		// stopped.
		ThinkUtils.startBackgroundMusic(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
		ThinkUtils.playSecondarySounds(this, R.raw.woosh);
		this.overridePendingTransition(R.anim.dummy, R.anim.push_right_out);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the view id; ids outside these branches are ignored.
		int clickedId = v.getId();

		if (clickedId == R.id.settings_fb_login_btn)
		{
			// The one button logs in or out depending on the current session.
			if (isLoggedIn())
			{
				logout();
				ThinkEventsManager.logEvent(this, "SettingsFbLogout");

				((TextView) findViewById(R.id.settings_fb_subtext)).setText(getString(R.string.setting_fb_sub_text));

				// Clears the id and token that stateChanged writes on a successful login.
				ThinkUtils.putString(Constants.PLAYER_FB_ID, "");
				ThinkUtils.putString(Constants.PLAYER_FB_TOKEN, "");
			}
			else
			{
				login(true);
				ThinkEventsManager.logEvent(this, "FbConnect");

				// Marks a sync to run once login succeeds; stateChanged checks this field and
				// calls handlePendingTasks.
				pendingTasks = PendingTasks.SyncProgress;
			}
		}
		else if (clickedId == R.id.settings_support_btn)
		{
			// If the version lookup fails, no email chooser opens and the exception is only
			// printed.
			try {
				sendSupportEmail();
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		else if (clickedId == R.id.settings_sync_btn)
		{
			ThinkEventsManager.logEvent(this, "SettingsSync");
			syncProgress();
		}
		else if (clickedId == R.id.settings_reset_progress_btn)
		{
			// Only the positive button resets; the negative button just cancels the dialog.
			DialogInterface.OnClickListener onclickListener = new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						ThinkEventsManager.logEvent(SettingsActivity.this, "SettingsResetProgress");
						resetProgress();
					} else {
						dialog.cancel();
					}
				}
			};

			Builder dialogBuilder = getAlert("Reset progress?", null);

			dialogBuilder.setPositiveButton("Ok", onclickListener);
			dialogBuilder.setNegativeButton("Cancel", onclickListener);

			AlertDialog dialog = dialogBuilder.create();
			dialog.show();
		}
		else if (clickedId == R.id.settings_restore_btn)
		{
			ThinkEventsManager.logEvent(this, "SettingsRestore");

			startActivity(new Intent(this, RestoreInAppPurchases.class));
		}
		else if (clickedId == R.id.settings_sound_checkbox)
		{
			// Each toggle branch flips the stored flag, logs the new state, then redraws all
			// toggles.
			if (ThinkUtils.IsSoundOn()) {
				ThinkUtils.setSoundOff();
				ThinkEventsManager.logEvent(this, "SettingsSoundOff");
			}
			else {
				ThinkEventsManager.logEvent(this, "SettingsSoundOn");
				ThinkUtils.setSoundOn();
			}
			updateCheckBoxesButton();
		}
		else if (clickedId == R.id.settings_notifications_checkbox)
		{
			if (ThinkUtils.IsNotificationsOn()) {
				ThinkUtils.setNotificationsOff();
				ThinkEventsManager.logEvent(this, "SettingsNotificationsOff");
			}
			else {
				ThinkUtils.setNotificationsOn();
				ThinkEventsManager.logEvent(this, "SettingsNotificationsOn");
			}
			updateCheckBoxesButton();
		}
		else if (clickedId == R.id.settings_music_checkbox)
		{
			// Music also stops or starts playback at once, while the sound, notification and news
			// toggles only change their flag.
			if (ThinkUtils.IsMusicOn()) {
				ThinkUtils.setMusicOff();
				ThinkUtils.stoptBackgroundMusic();
				ThinkEventsManager.logEvent(this, "SettingsMusicOff");
			}
			else {
				ThinkEventsManager.logEvent(this, "SettingsMusicOn");
				ThinkUtils.setMusicOn();
				ThinkUtils.startBackgroundMusic(this);
			}
			updateCheckBoxesButton();

		}
		else if (clickedId == R.id.settings_news_updates_checkbox)
		{
			if (ThinkUtils.IsNewsUpdateOn()) {
				ThinkUtils.setNewsUpdateOff();
				ThinkEventsManager.logEvent(this, "SettingsNewsUpdatesOff");
			}
			else {
				ThinkEventsManager.logEvent(this, "SettingsNewsUpdatesOn");
				ThinkUtils.setNewsUpdateOn();
			}
			updateCheckBoxesButton();

		}
		else if (clickedId == R.id.settings_new_chapters_btn)
		{
			ThinkEventsManager.logEvent(this, "SettingsNewChaptersCheck");

			ThinkUtils.showProgress(this);
			// Asks for chapters newer than the id of the last entry in ThinkGame.getLevels(), so
			// that list must not be empty; both callbacks dismiss the progress dialog.
			ThinkSocial.checkForNewLevels(ThinkGame.getLevels().get(ThinkGame.getLevels().size() - 1).getId(), new IAsyncResponse() {

				@Override
				public void onSuccess(Object result) {
					// A non-empty list is handed to DownloadNewLevels as an extra; an empty one
					// shows a "No Chapters" alert.
					ArrayList<ThinkNewLevels> levels_list = (ArrayList<ThinkNewLevels>) result;
					if (levels_list.size() > 0) {
						Intent intent = new Intent(SettingsActivity.this, DownloadNewLevels.class);
						intent.putExtra("NEW_LEVEL_LIST", levels_list);
						startActivity(intent);
					}
					else {
						ThinkUtils.getAlertBuilder(SettingsActivity.this, "No new chapters available at this time. Please try again later.", "No Chapters", null, "Ok", null).show();
					}
					ThinkUtils.cancelProgress();
				}

				@Override
				public void onError() {
					ThinkUtils.cancelProgress();
				}
			});
		}
	}

	/**
	 * Builds an HTML feedback body with diagnostic fields and offers it through a chooser; throws
	 * if the package info cannot be read.
	 */
	private void sendSupportEmail() throws NameNotFoundException {
		// Placeholders are filled by position in the String.format call below, so adding or
		// reordering a field means changing both; the single %d needs an integer
		// Constants.DATA_VERSION.
		String email = "Hi,<br/><br/>Please enter your feedback here<br/><br/> --------DO NOT DELETE!--------<br/>UTC Time: %s<br/>Game: Th!nk<br/>Version: %s<br/>DV.SN: %d.%s<br/>Update Number: %s<br/>Player ID: %s<br/>Device Type: %s<br/>OS Version: %s<br/>Chapter_Question: %s_%s<br/>------------------------------<br/><br/><br/>Thanks";

		Calendar calender = Calendar.getInstance();
		// With no unanswered question, the chapter field falls back to the last level's id and the
		// question field to the fixed "12".
		ThinkQuestion q = ThinkGame.getInstance().getCurrentLevel().getCurrentUnAnsweredQuestion();
		email = String.format(email, DateFormat.format("yyyy-MM-dd HH:mm:ss", calender), getPackageManager().getPackageInfo(getPackageName(), 0).versionName, Constants.DATA_VERSION,
				ThinkUtils.getQuestionSeriesToUse(), ThinkUtils.getUpdateNo() + "", ThinkUtils.getDeviceId(), ThinkUtils.getDeviceType(), Build.VERSION.RELEASE, q == null ? ThinkGame.getLevels()
				.get(ThinkGame.getLevels().size() - 1).getId() + "" : q.getLevel().getId() + "", q == null ? "12" : q.getId());

		// ACTION_SEND with an HTML type lets the user pick any app that accepts it; the body is
		// passed as Spanned so line breaks survive as formatting.
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/html");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Feedback for Th!nk ");
		Spanned emailbody = Html.fromHtml(email);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailbody);
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "feedback@app.example" });
		this.startActivity(Intent.createChooser(emailIntent, "Send support email..."));
	}

	/**
	 * Logs out and resets the game on a worker thread through AsyncHelper; the progress dialog
	 * shown first is dismissed in response on the UI thread before the confirmation alert appears.
	 */
	private void resetProgress() {

		ThinkUtils.showProgress(this);
		new AsyncHelper() {

			@Override
			public void backgroundTask() {
				logout();
				ThinkGame.reset();
			}

			@Override
			public void response() {
				ThinkUtils.cancelProgress();
				Builder dialogBuilder = getAlert("Your Progress has been reset.", null);
				dialogBuilder.setPositiveButton("Ok", null);
				AlertDialog dialog = dialogBuilder.create();
				dialog.show();
			}
		}.execute();
	}

	/**
	 * Logged out, asks to log in first; logged in, starts the sync immediately.
	 */
	private void syncProgress() {
		if (!isLoggedIn()) {
			DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						// Same deferral as the login button: the sync runs from stateChanged after
						// login; "No Thanks" does nothing.
						login(true);
						pendingTasks = PendingTasks.SyncProgress;
					}
				}
			};

			Builder dialogBuilder = getAlert("Sync progress?", "This feature requires Facebook login.");
			dialogBuilder.setPositiveButton("Login", onClickListener);
			dialogBuilder.setNegativeButton("No Thanks", onClickListener);
			AlertDialog dialog = dialogBuilder.create();
			dialog.show();
		}
		else {
			pendingTasks = PendingTasks.SyncProgress;
			handlePendingTasks();
		}
	}

	/**
	 * Null title or message is skipped, so the reset prompt shows a title alone.
	 */
	private Builder getAlert(String title, String message) {
		Builder dialogBuilder = new AlertDialog.Builder(this);
		if (title != null) {
			dialogBuilder.setTitle(title);
		}
		if (message != null) {
			dialogBuilder.setMessage(message);
		}
		return dialogBuilder;
	}

	@Override
	public void stateChanged(Session session, SessionState state) {
		if (isLoggedIn())
		{
			((Button) findViewById(R.id.settings_fb_login_btn)).setText(getString(R.string.logout));
			ThinkUtils.putString(Constants.PLAYER_FB_ID, getFacebookId());
			ThinkUtils.putString(Constants.PLAYER_FB_TOKEN, getAccessToken());
			if (getUserName() != null && getUserName().length() > 0) {
				((TextView) findViewById(R.id.settings_fb_subtext)).setText("Logged in as " + getUserName());
				ThinkUtils.putString(Constants.PLAYER_FACEBOOK_NAME, getUserName());
			}
			else {
				((TextView) findViewById(R.id.settings_fb_subtext)).setText("Logged in");
			}
			ThinkEventsManager.logEvent(this, "FbConnectSuccess");

			// Needed because handlePendingTasks switches on pendingTasks, and a switch on a null
			// enum throws NullPointerException.
			if (pendingTasks != null)
				handlePendingTasks();
		}
		else
		{
			((TextView) findViewById(R.id.settings_fb_subtext)).setText(getString(R.string.setting_fb_sub_text));
			((Button) findViewById(R.id.settings_fb_login_btn)).setText(getString(R.string.login));
		}

	}

	/**
	 * SyncProgress is the only case: shows progress, fetches the player profile, and clears
	 * pendingTasks in both callbacks so a later login does not sync again.
	 */
	private void handlePendingTasks() {
		switch (pendingTasks) {
		case SyncProgress: {
			ThinkUtils.showProgress(this);
			ThinkSocial.getPlayerProfile(new IAsyncResponse() {

				@Override
				public void onSuccess(Object result) {

					boolean syncOnline = true;
					pendingTasks = null;
					// The profile map holds "dv" compared with DATA_VERSION, "l" compared with the
					// current level id and "q" compared with the current question sequence.
					Map<String, Integer> res = (Map<String, Integer>) result;
					// A server data version newer than this build blocks sync in both directions
					// and offers an upgrade instead.
					if (res.get("dv") > Constants.DATA_VERSION) {
						Builder dialogBuilder = getAlert("Need upgrade", "Upgrade to latest version to sync progress");
						DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								ThinkUtils.cancelProgress();
								if (which == DialogInterface.BUTTON_POSITIVE) {
									// Opens the store page built from
									// ThinkUtils.getPlatformBaseUrl() plus the package name.
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ThinkUtils.getPlatformBaseUrl() + getPackageName())));
								} else {
									dialog.cancel();
								}
							}
						};
						dialogBuilder.setPositiveButton("Upgrade", onClickListener);
						dialogBuilder.setNegativeButton("Cancel", onClickListener);
						// Dismissing with the back key also clears the progress dialog, which
						// otherwise stays up.
						dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {

							public void onCancel(DialogInterface dialog) {
								ThinkUtils.cancelProgress();
							}
						});
						dialogBuilder.create().show();
					}
					else {
						// Example: local level 3 at question sequence "5"; server l=3, q=7 is
						// ahead, so the game jumps to 3/7 and nothing is uploaded. Server l=3, q=4
						// or l=2 keeps local progress and uploads it. After game over it never
						// jumps and always uploads.
						if (!ThinkGame.isGameOver() && (res.get("l") > ThinkGame.getInstance().getCurrentLevel().getId() || (res.get("l") == ThinkGame.getInstance().getCurrentLevel().getId() && res.get("q") > Integer.parseInt(ThinkGame.getInstance().getCurrentLevel().getCurrentUnAnsweredQuestion().getSequence())))) {
							syncOnline = false;
							ThinkGame.getInstance().jumpToLevel(res.get("l"), res.get("q"));
							ThinkUtils.cancelProgress();
							Builder dialogBuilder = getAlert("Progress Synced", "We restored your progress from our servers");
							dialogBuilder.setPositiveButton("Ok", null);
							dialogBuilder.create().show();
						}
						if (syncOnline) {
							// Uploads local progress; both callbacks show a result alert, clear
							// pendingTasks and dismiss the progress dialog.
							ThinkSocial.syncProfile(new IAsyncResponse() {

								@Override
								public void onSuccess(Object result) {
									Builder dialogBuilder = getAlert("Progress Synced", "Your progress was synced to our servers.");
									dialogBuilder.setPositiveButton("Ok", null);
									dialogBuilder.create().show();
									pendingTasks = null;
									ThinkUtils.cancelProgress();

								}

								@Override
								public void onError() {
									Builder dialogBuilder = getAlert("Sync error!", "Your progress could not be synced to our servers at this time. Please try again later");
									dialogBuilder.setPositiveButton("Ok", null);
									dialogBuilder.create().show();
									pendingTasks = null;
									ThinkUtils.cancelProgress();
								}
							});
						}
					}
				}

				@Override
				public void onError() {
					Builder dialogBuilder = getAlert("Sync error!", "Your progress could not be synced to our servers at this time. Please try again later");
					dialogBuilder.setPositiveButton("Ok", null);
					dialogBuilder.create().show();
					pendingTasks = null;
					ThinkUtils.cancelProgress();
				}
			});
		}
			break;
		}
	}

	/**
	 * Work that can wait for a Facebook login.
	 */
	public static enum PendingTasks {
		SyncProgress
	}

	/**
	 * Null means nothing is waiting; the login paths set it and the profile callbacks clear it.
	 */
	private PendingTasks pendingTasks = null;

	// analytics
	@Override
	public void onStart() {
		super.onStart();
		// Analytics and Flurry sessions begin here and end in onStop, one pair per visible period.
		EasyTracker.getInstance(this).activityStart(this);

		// flurry
		FlurryAgent.onStartSession(this, getString(R.string.FLURRY_APP_ID));
	}

	@Override
	public void onStop() {
		super.onStop();

		// Checks audio playback when the screen stops, before the tracking sessions end.
		ThinkUtils.checkForAudioPlayback(this);

		// Stop the analytics tracking
		EasyTracker.getInstance(this).activityStop(this);

		// flurry
		FlurryAgent.onEndSession(this);
	}

	/**
	 * AsyncTask wrapper: backgroundTask runs on a worker thread in doInBackground and response on
	 * the UI thread in onPostExecute; the Integer result is always null and params go unused.
	 */
	abstract static class AsyncHelper extends AsyncTask<Integer, Integer, Integer> {
		boolean isError = false;

		public abstract void backgroundTask();

		public abstract void response();

		@Override
		protected Integer doInBackground(Integer... params) {
			backgroundTask();
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			response();
		}
	}
}
