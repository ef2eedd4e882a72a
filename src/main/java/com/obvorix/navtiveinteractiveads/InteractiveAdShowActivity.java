/*
 * An abstract activity that shows a three-option question ad built from a serialized
 * NativeInteractiveAdHelper extra, followed by a download screen. onCreate fills in the texts and
 * images, then starts a chain of fade animations. Each start method records its step in
 * currentAnim, and onAnimationEnd uses that value to launch the next step: header, question image,
 * answer buttons, quit text, then quit image. The first option tap locks further answers, colours
 * the options, and 300 ms later fades out the question screen; when that fade ends, the download
 * screen is shown. Subclasses receive each event through the abstract nativeAd hooks.
 */
package com.obvorix.navtiveinteractiveads;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

public abstract class InteractiveAdShowActivity extends Activity implements
		View.OnClickListener, Animation.AnimationListener {

	// layout IDs hidden when the screen is created
	int[] layout_ids = { R.id.close_image, R.id.question_layout,
			R.id.app_download_layout };

	// answer option button ids
	private int[] answerBtnIDs = { R.id.option_one, R.id.option_two,
			R.id.option_three, };

	// interactive ad Screen text view ids
	private int[] textViewIds = { R.id.option_one, R.id.option_two,
			R.id.option_three, R.id.einstein_dialogue_text,
			R.id.app_name_string, R.id.download_btn, R.id.rating_count,
			R.id.app_sub_string_text, R.id.app_description_text };

	// All animations declared here
	private Animation fadeInAnim = null;
	/**
	 * Holds the last Animation loaded by getViewAnimation; each call replaces it.
	 */
	private Animation viewAnim = null;
	private Animation fadeOutAnim = null;

	// set type face to all text views
	private Typeface mTypeface = null;

	// Native Interactive ad settings
	private NativeInteractiveAdHelper helper = null;

	// current app name
	private String appName = null;

	// native ad listener
	public INativeInteractiveAdListener listener = null;

	// animations and button click logic values
	private int fadeInAnimId = R.anim.fade_in_anim;
	private int fadeOutAnimId = R.anim.fade_out_anim;
	/**
	 * Overwritten in onCreate from the helper before any option can be tapped.
	 */
	private String correctAnswerString = "Mission Impossible";

	// animation related variables
	private int correctViewId = -1;
	/**
	 * Set by the first option tap and never reset, so only one answer counts; the close and
	 * download buttons are not gated by it.
	 */
	private boolean buttonTapped = false;
	/**
	 * View id of the most recently started animation, which onAnimationEnd checks alongside
	 * currentAnim.
	 */
	private int currentAnimtingView = -1;
	private int currentBtnClickedId = -1;
	/**
	 * Set when the install link is opened, so that onResume closes the ad when the user comes
	 * back.
	 */
	private boolean installBtnTapped = false;

	// determine the animation type
	private AnimationType currentAnim;

	/**
	 * Message 2 starts the question fade-out that leads to the download screen, and message 3
	 * starts the download screen directly.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 2) {
				startRewardScreenAnimation();
			}
			if (msg.what == 3) {
				startAppDownloadScreenAnim();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interactive_ads_layout);
		overridePendingTransition(R.anim.pull_right_out, R.anim.pull_right_in);

		// The launching intent must carry this extra, because helper is dereferenced without a
		// null check right after.
		helper = (NativeInteractiveAdHelper) getIntent().getSerializableExtra(
				"NATIVE_INTERACTIVE_ADSETTINGS");

		// listener
		nativeAdShown();

		// The font is chosen by exact app name; for any other name mTypeface stays null and is
		// passed as is to every text view.
		if (helper.getAppName().equals("Guess The Movie")) {
			mTypeface = Typefaces.get(this, "fonts/FuturaExtended.ttf");
		} else if (helper.getAppName().equals("Think")) {
			mTypeface = Typefaces.get(this, "fonts/OpenSans-Regular.ttf");
		}

		// set typeface to all text views
		for (int i = 0; i < textViewIds.length; i++) {
			((TextView) findViewById(textViewIds[i])).setTypeface(mTypeface);
		}

		// hiding all layout_ids
		for (int i : layout_ids) {
			findViewById(i).setVisibility(View.INVISIBLE);
		}

		for (int i : answerBtnIDs) {
			findViewById(i).setOnClickListener(this);
		}

		// The loop above also hid close_image, so it is shown again here, which lets the user quit
		// while the intro animations run.
		findViewById(R.id.close_image).setOnClickListener(this);
		findViewById(R.id.close_image).setVisibility(View.VISIBLE);

		((TextView) findViewById(R.id.option_one)).setText("" + helper.getOptionOneString());
		((TextView) findViewById(R.id.option_two)).setText("" + helper.getOptionTwoString());
		((TextView) findViewById(R.id.option_three)).setText("" + helper.getOptionThreeStriong());

		// setting correct answer string
		correctAnswerString = helper.getCorrectAnswerString();

		// setting values to first text views
		((TextView) findViewById(R.id.app_name_string)).setText(""
				+ helper.getAppName());
		((TextView) findViewById(R.id.rating_count)).setText(""
				+ helper.getratingCount());
		((TextView) findViewById(R.id.app_sub_string_text)).setText(""
				+ helper.getAppSubString());
		((TextView) findViewById(R.id.app_description_text)).setText(""
				+ helper.getAppDescriptionString());
		// Wired now even though its layout stays hidden until the download screen fades in.
		findViewById(R.id.download_btn).setOnClickListener(this);

		Bitmap movieIconBitmap = null;
		try {
			// Both images come from assets under ads_images/ using file names from the helper; on
			// an IOException the bitmap stays null and the ImageView is given null.
			InputStream questionImage = getAssets().open("ads_images/" + helper.getQuestionImage());
			movieIconBitmap = BitmapFactory.decodeStream(questionImage,
					new Rect(10, 10, 10, 10), null);
			questionImage.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		((ImageView) findViewById(R.id.movie_icon))
				.setImageBitmap(movieIconBitmap);

		// Load app icon image
		Bitmap appFullBitmap = null;

		try {
			InputStream appIcon = getAssets().open("ads_images/" + helper.getAppIcon());
			appFullBitmap = BitmapFactory.decodeStream(appIcon, null, null);
			appIcon.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
		((ImageView) findViewById(R.id.app_icon_full))
				.setImageBitmap(appFullBitmap);
		// Starts the animation chain; each later step is started from onAnimationEnd.
		startNativeAdHeaderAnim();
	}

	/**
	 * Loads a fresh Animation on each call so several views can animate at once. fillAfter keeps
	 * the end state, so a fade-in stays visible, and fillBefore applies the start state during any
	 * start offset. Callers set the duration after loading.
	 */
	private Animation getViewAnimation(int id)
			throws Resources.NotFoundException {
		viewAnim = AnimationUtils.loadAnimation(InteractiveAdShowActivity.this,
				id);
		viewAnim.setFillAfter(true);
		viewAnim.setFillBefore(true);
		return viewAnim;
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();

		// The three option branches differ only by view id. Each one compares the displayed text
		// with correctAnswerString ignoring case; since the text was built as "" plus the helper
		// string, a null option shows and compares as the text null.
		if (viewId == R.id.option_one && !buttonTapped) {
			buttonTapped = true;
			currentBtnClickedId = R.id.option_one;

			String optionOne = "" + ((TextView) findViewById(R.id.option_one)).getText();

			if (optionOne.equalsIgnoreCase(correctAnswerString)) {
				puzzleSolved(currentBtnClickedId);
			} else {
				incorrectAnswer(currentBtnClickedId, getCorrectId());
			}
		} else if (viewId == R.id.option_two && !buttonTapped) {
			buttonTapped = true;
			currentBtnClickedId = R.id.option_two;

			String optionTwo = "" + ((TextView) findViewById(R.id.option_two)).getText();

			if (optionTwo.equalsIgnoreCase(correctAnswerString)) {
				puzzleSolved(currentBtnClickedId);
			} else {
				incorrectAnswer(currentBtnClickedId, getCorrectId());
			}
		} else if (viewId == R.id.option_three && !buttonTapped) {
			buttonTapped = true;
			currentBtnClickedId = R.id.option_three;

			String optionThree = "" + ((TextView) findViewById(R.id.option_three)).getText();

			if (optionThree.equalsIgnoreCase(correctAnswerString)) {
				puzzleSolved(currentBtnClickedId);
			} else {
				incorrectAnswer(currentBtnClickedId, getCorrectId());
			}
		} else if (viewId == R.id.close_image) {
			onBackPressed();
		} else if (viewId == R.id.download_btn) {

			// The subclass is notified before the browser opens; installBtnTapped then makes
			// onResume close this activity.
			nativeAdTappedInstall();
			installBtnTapped = true;
			// ACTION_VIEW opens whatever app handles the download link; if no app does,
			// startActivity throws ActivityNotFoundException.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(helper.getDownloadLink()));
			startActivity(browserIntent);
		}
	}

	/**
	 * Compares the helper's correct answer with each option string in order, and the first match
	 * wins. If none matches, correctViewId keeps its previous value, which starts at -1.
	 */
	private int getCorrectId() {

		if (helper.getCorrectAnswerString().equalsIgnoreCase(helper.getOptionOneString())) {
			correctViewId = R.id.option_one;
		} else if (helper.getCorrectAnswerString().equalsIgnoreCase(helper.getOptionTwoString())) {
			correctViewId = R.id.option_two;
		} else if (helper.getCorrectAnswerString().equalsIgnoreCase(helper.getOptionThreeStriong())) {
			correctViewId = R.id.option_three;
		}
		return correctViewId;

	}

	private void waitAfterOptionSelected() {
		// The 300 ms delay keeps the red and green highlight on screen before the question screen
		// fades out.
		handler.sendEmptyMessageDelayed(2, 300);
	}

	private void incorrectAnswer(int incorrcetViewId, int correctViewId) {
		findViewById(incorrcetViewId).setBackgroundResource(R.color.red);
		findViewById(correctViewId).setBackgroundResource(R.color.green);
		nativeAdTappedWrong();
		if (buttonTapped) {
			waitAfterOptionSelected();
		}

	}

	private void puzzleSolved(int correctViewId) {
		findViewById(correctViewId).setBackgroundResource(R.color.green);
		nativeAdtappedCorrect();
		if (buttonTapped) {
			waitAfterOptionSelected();
		}
	}

	/**
	 * The question layout is set to GONE and given a 600 ms fade-out, whose end is handled by the
	 * QUESTION_SCREEN_FADEOUT_ANIM branch.
	 */
	private void startRewardScreenAnimation() {

		fadeOutAnim = getViewAnimation(fadeOutAnimId);
		currentAnimtingView = R.id.question_layout;
		currentAnim = AnimationType.QUESTION_SCREEN_FADEOUT_ANIM;

		findViewById(currentAnimtingView).setVisibility(View.GONE);
		fadeOutAnim.setDuration(600);
		fadeOutAnim.setAnimationListener(this);
		findViewById(R.id.question_layout).startAnimation(fadeOutAnim);

	}

	@Override
	public void onAnimationEnd(Animation anim) {

		// The branches are tested in order, so the view-id checks for the option buttons run
		// before the quit-text, fade-out and download checks.
		if (currentAnim.equals(AnimationType.START_NATIVE_AD_HEADER_ANIM)) {

			// show the question screen before its image animation starts
			findViewById(R.id.question_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.question_image_layout).setVisibility(
					View.INVISIBLE);
			findViewById(R.id.answer_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.option_one).setVisibility(View.INVISIBLE);
			findViewById(R.id.option_two).setVisibility(View.INVISIBLE);
			findViewById(R.id.option_three).setVisibility(View.INVISIBLE);
			findViewById(R.id.close_image).setVisibility(View.VISIBLE);

			startQuestionLayoutAnimtion();

		}
		else if (currentAnim.equals(AnimationType.START_QUES_IMAGE_ANIM)) {
			 startAnswerAnimtion();
		}

		else if (currentAnim.equals(AnimationType.START_ANSWER_BTNS_ANIM)) {

			startQuitTextAnim();

		} else if (currentAnimtingView == R.id.option_one) {

			findViewById(R.id.option_one).setVisibility(View.VISIBLE);

		} else if (currentAnimtingView == R.id.option_two) {

			findViewById(R.id.option_two).setVisibility(View.VISIBLE);

		} else if (currentAnimtingView == R.id.option_three) {

			findViewById(R.id.option_three).setVisibility(View.VISIBLE);

		} else if (currentAnim.equals(AnimationType.START_QUIT_TEXT_ANIM)) {

			startQuitImageAnim();

		} else if (currentAnim
				.equals(AnimationType.QUESTION_SCREEN_FADEOUT_ANIM)) {

			// Removes the fill-after state of the fade-out from the question layout.
			findViewById(R.id.question_layout).clearAnimation();

			((TextView) findViewById(R.id.einstein_dialogue_text)).setText(""
					+ helper.getFeatureText());

			// The subclass hears about the install screen before it starts fading in.
			nativeAdInstallScreenAppear();
			startAppDownloadScreenAnim();

		} else if (currentAnim.equals(AnimationType.DOWNLOD_SCREEN_ANIMATION)) {
			// Once the download screen has appeared, the option buttons stop taking taps
			// altogether.
			findViewById(R.id.option_one).setClickable(false);
			findViewById(R.id.option_two).setClickable(false);
			findViewById(R.id.option_three).setClickable(false);

		}

	}

	private void startQuitTextAnim() {
		fadeInAnim = getViewAnimation(fadeInAnimId);
		currentAnimtingView = R.id.quit_text;
		currentAnim = AnimationType.START_QUIT_TEXT_ANIM;
		fadeInAnim.setDuration(200);
		findViewById(R.id.quit_text).startAnimation(fadeInAnim);
		fadeInAnim.setAnimationListener(this);

	}

	private void startQuitImageAnim() {
		fadeInAnim = getViewAnimation(fadeInAnimId);
		currentAnimtingView = R.id.close_image;
		currentAnim = AnimationType.START_QUIT_IMAGE_ANIM;
		fadeInAnim.setDuration(200);
		findViewById(R.id.close_image).startAnimation(fadeInAnim);
		fadeInAnim.setAnimationListener(this);

	}

	private void startAnswerAnimtion() {

		int[] answerBtnViewids = {R.id.option_one, R.id.option_two, R.id.option_three};	
		
		for (int i = 0; i < answerBtnViewids.length; i++) {

			fadeInAnim = getViewAnimation(fadeInAnimId);
			currentAnimtingView = answerBtnViewids[i];
			currentAnim = AnimationType.START_ANSWER_BTNS_ANIM;
			fadeInAnim.setDuration(600);
			// Offsets of 0, 100 and 200 ms stagger the buttons, so with 600 ms each the third one
			// ends 800 ms after the loop runs.
			fadeInAnim.setStartOffset((i * 100 ));
			findViewById(answerBtnViewids[i]).startAnimation(fadeInAnim);
		}
		currentAnim = AnimationType.START_ANSWER_BTNS_ANIM;
		// only the last button's animation reports its end
		fadeInAnim.setAnimationListener(this);

	}

	private void startNativeAdHeaderAnim() {
		fadeInAnim = getViewAnimation(fadeInAnimId);
		currentAnimtingView = R.id.native_header_layout;
		currentAnim = AnimationType.START_NATIVE_AD_HEADER_ANIM;
		fadeInAnim.setDuration(600);
		findViewById(R.id.native_header_layout).startAnimation(fadeInAnim);
		fadeInAnim.setAnimationListener(this);
	}

	private void startQuestionLayoutAnimtion() {
		fadeInAnim = getViewAnimation(fadeInAnimId);
		currentAnimtingView = R.id.question_image_layout;
		currentAnim = AnimationType.START_QUES_IMAGE_ANIM;
		fadeInAnim.setDuration(600);
		findViewById(R.id.question_image_layout).startAnimation(fadeInAnim);
		fadeInAnim.setAnimationListener(this);

	}

	private void startAppDownloadScreenAnim() {

		fadeInAnim = getViewAnimation(fadeInAnimId);

		currentAnimtingView = R.id.app_download_layout;
		currentAnim = AnimationType.DOWNLOD_SCREEN_ANIMATION;
		fadeInAnim.setDuration(600);
		fadeInAnim.setAnimationListener(this);

		// The download layout was hidden in onCreate, so it is made visible before the fade-in;
		// fillBefore keeps it at the animation's start state.
		findViewById(currentAnimtingView).setVisibility(View.VISIBLE);
		findViewById(R.id.app_download_layout).startAnimation(fadeInAnim);
	}

	/**
	 * Tags for the current step of the animation chain; onAnimationEnd chooses its action from the
	 * value held in currentAnim.
	 */
	private enum AnimationType {
		QUESTION_IMAGE_SCREEN, ANSWER_BUTTON_ANIMATION, REWARD_SCRREN_CHAR_ANIMATION, DOWNLOD_SCREEN_ANIMATION, QUESTION_SCREEN_FADEOUT_ANIM, START_QUES_IMAGE_ANIM, START_ANSWER_BTNS_ANIM, START_NATIVE_AD_HEADER_ANIM, START_QUIT_TEXT_ANIM, START_QUIT_IMAGE_ANIM;
	}

	/**
	 * Required by AnimationListener; the chain reacts only to animation ends.
	 */
	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}
    
	private void debugLog(String msg) {
		Log.d("ANIMATION CLASS", msg);
	}
    
	/**
	 * Reached from the close button, the back key, and onResume after an install tap; it finishes
	 * first, then calls nativeAdClosed, then sets the exit transition.
	 */
	@Override
	public void onBackPressed() {
		finish();
		nativeAdClosed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(null);
		// Drops any pending message 2 or 3 so that no animation step starts after the activity is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// close the ad when returning from the install link
		if (installBtnTapped) {
			onBackPressed();
		}

	}

	@Override
	protected void onStart() {

		super.onStart();
	}

	/**
	 * Called after a wrong option tap, once the chosen option is red and the correct one green.
	 */
	public abstract void nativeAdTappedWrong();

	/**
	 * Called after a correct option tap, once that option is green.
	 */
	public abstract void nativeAdtappedCorrect();

	/**
	 * Called when the question fade-out ends, just before the download screen appears.
	 */
	public abstract void nativeAdInstallScreenAppear();

	/**
	 * Called from the install button before the download link opens.
	 */
	public abstract void nativeAdTappedInstall();
	
    /**
     * Called from onBackPressed, after finish has been requested.
     */
    public abstract void nativeAdClosed();
    
    /**
     * Called from onCreate right after the helper is read, before any view is filled.
     */
    public abstract void nativeAdShown(); 
	

}
