/*
 * Runs the help-and-about screen. It applies a light font to a fixed set of text views and
 * buttons. Button taps open the credits, instructions or tutorial screens, or compose a feedback
 * email. The back arrow and icon act like the system back key. On resume it starts background
 * music, and on start and stop it opens and closes analytics sessions. `sendSupportEmail` fills an
 * HTML template with time, version, device and current-question details and passes it to a share
 * chooser.
 */
package com.solrirel.think.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.solrirel.think.Constants;
import com.solrirel.think.R;
import com.solrirel.think.ThinkEventsManager;
import com.solrirel.think.Typefaces;
import com.solrirel.think.pojo.JuneBaseActivity;
import com.solrirel.think.pojo.ThinkGame;
import com.solrirel.think.pojo.ThinkQuestion;

import java.util.Calendar;

public class HelpAndAboutActivity extends JuneBaseActivity implements
		View.OnClickListener {

	/**
	 * Every id here must exist in `help_layout`: `onCreate` casts each lookup and calls
	 * `setTypeface` on it with no null check.
	 */
	private int[] textview_ids = new int[] { R.id.help_header,
			R.id.help_credits_header, R.id.help_credits_subtext,
			R.id.help_special_images_header, R.id.help_special_images_subtext,
			R.id.help_support_header, R.id.help_support_subtext,
			R.id.tutorial_header, R.id.tutorial_subtext,
			R.id.ideas_for_puzzles_header, R.id.ideas_for_puzzles_sub_header };

	/**
	 * These buttons get both the typeface and this activity as click listener, so every id here
	 * needs a matching branch in `onClick` or its taps do nothing.
	 */
	private int[] button_ids = new int[] { R.id.help_credits_btn,
			R.id.help_special_images_btn, R.id.help_support_btn,
			R.id.tutorial_btn, R.id.ideas_for_puzzles_btn };

	private Typeface mNornalTypeface = null;



	private String TAG = "HelpAndAbout";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_layout);
		// Slides in from the right. `onBackPressed` plays the matching `push_right_out` on exit.
		overridePendingTransition(R.anim.screen_push_from_right, R.anim.dummy);
		mNornalTypeface = Typefaces.get(this, "fonts/OpenSans-Light.ttf");

		for (int id : textview_ids) {
			TextView useText = ((TextView) findViewById(id));
			useText.setTypeface(mNornalTypeface);
		}

		for (int id : button_ids) {
			((Button) findViewById(id)).setTypeface(mNornalTypeface);
			((Button) findViewById(id)).setOnClickListener(this);
		}
		
		// One listener is shared by the arrow and the icon, so both go through `onBackPressed` and
		// get its exit animation and sound.
		View.OnClickListener backClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		};
		findViewById(R.id.left_arrow).setOnClickListener(backClick);
		findViewById(R.id.think_icon).setOnClickListener(backClick);
		
		ThinkEventsManager.logScreen(this,TAG);
	}


	@Override
	protected void onResume() {
		super.onResume();
		ThinkUtils.startBackgroundMusic(this);
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.help_credits_btn) { // Credits
			ThinkEventsManager.logEvent(this,"Help-CreditsTap");
			Intent intent = new Intent(this, CreditsActivity.class);
			startActivity(intent);
			ThinkUtils.playSecondarySounds(this, R.raw.woosh);

		} else if (id == R.id.help_special_images_btn) { // Instructions
			ThinkEventsManager.logEvent(this,"Help-SpecialSymbolsTap");
			Intent intent = new Intent(this, InstructionsActivity.class);
			startActivity(intent);
			ThinkUtils.playSecondarySounds(this, R.raw.woosh);
		} else if (id == R.id.help_support_btn) { // Support
			// Looking up the package version can throw `NameNotFoundException`. The exception is
			// only printed and no email is composed.
			try {
				sendSupportEmail("feedback@contact.example");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		} else if (id == R.id.tutorial_btn) { // Tutorial
			ThinkEventsManager.logEvent(this,"Help-TutorialTap");
			Intent intent = new Intent(this, TutorialActivity.class);
			startActivity(intent);
			ThinkUtils.playSecondarySounds(this, R.raw.woosh);
		} else if (id == R.id.ideas_for_puzzles_btn) {
			try {
				sendSupportEmail("ideas@contact.example");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called right after `super.onBackPressed` finishes the activity, so this exit animation
		// replaces the default one.
		overridePendingTransition(R.anim.dummy, R.anim.push_right_out);
		ThinkUtils.playSecondarySounds(this, R.raw.woosh);
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.activityStart(this);
		// Starts a Flurry session for this screen. `onStop` ends it with `onEndSession`, keeping
		// each session matched.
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
	
		private void sendSupportEmail(String emailAdress) throws PackageManager.NameNotFoundException
		{
			// Arguments to `String.format` must follow the placeholder order: time, version name,
			// data version (`%d`, so it must be an integer type), question series, update number,
			// player id, device type, OS release, then level id and question id.
			String email = "Hi,<br/><br/>Please enter your feedback here<br/><br/> --------DO NOT DELETE!--------<br/>" +
					"UTC Time: %s<br/>" +
					"Game: Th!nk<br/>" +
					"Version: %s<br/>" +
					"DV.SN: %d.%s<br/>" +
					"Update Number: %s<br/>" +
					"Player ID: %s<br/>" +
					"Device Type: %s<br/>" +
					"OS Version: %s<br/>" +
					"Chapter_Question: %s_%s<br/>" +
					"------------------------------<br/><br/><br/>Thanks";
			Calendar calender = Calendar.getInstance();
			// `question` is null when the current level has no unanswered question, which selects
			// the fallback values below.
			ThinkQuestion question = ThinkGame.getInstance()
				.getCurrentLevel().getCurrentUnAnsweredQuestion();
			
			// With no open question, report the last level and question "12"
			email = String.format(
					email,
					DateFormat.format("yyyy-MM-dd HH:mm:ss", calender),
					getPackageManager().getPackageInfo(getPackageName(), 0).versionName,
					Constants.DATA_VERSION,ThinkUtils.getQuestionSeriesToUse(),
					ThinkUtils.getUpdateNo(),
					ThinkUtils.getDeviceId(),
					ThinkUtils.getDeviceType(),
					Build.VERSION.RELEASE,
					(question == null ? ThinkGame.getInstance()
							.getLevels()
							.get(ThinkGame.getInstance()
									.getLevels().size() - 1).getId()
									: question.getLevel().getId()),
					question == null ? "12" : question.getId());

				String subject = "Feedback for Th!nk ";

				
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("text/html");

				emailIntent
						.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
				// `Html.fromHtml` turns the `<br/>` tags into line breaks, so the text extra reads
				// as separate lines in the mail app.
				Spanned emailbody = Html.fromHtml(email);
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailbody);
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
						new String[] { emailAdress });
				// The chooser lets the user pick which app sends the message, and the recipient
				// array holds the single address passed in.
				startActivity(Intent.createChooser(emailIntent,
						"Send support email..."));
		
		}

}
