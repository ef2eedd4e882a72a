/*
 * Shows a tap-through slideshow of eight instruction images loaded from named assets, fading each
 * one out and the next one in. onCreate sets the light font on the header texts, makes the
 * activity the click listener for the image and the continue text, and builds a fade-out
 * animation. When the fade-out ends, its handler loads image_ids[currentIndex], advances the index
 * and starts the fade-in. showNextImage is the one place that advances the slideshow: it starts
 * the fade-out, or leaves the screen once every image has been shown. Lifecycle hooks start
 * background music and open and close analytics sessions.
 */
package com.solrirel.think.activity;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.solrirel.think.R;
import com.solrirel.think.ThinkEventsManager;
import com.solrirel.think.Typefaces;

public class InstructionsActivity extends Activity implements View.OnClickListener{
	private Typeface mTypeface = null;
	/**
	 * Each id must be a TextView in instructions_layout, or the cast in onCreate fails.
	 */
	private int[] text_view_ids = {
			R.id.instructions_header_text,
			R.id.instructions_tap_to_continue,
	};
	
	/**
	 * Images are loaded in this order, and the array length is where showNextImage stops advancing
	 * and goes back instead.
	 */
	private String[] image_ids = {
			"01_plus_arrow.png",
			"02_and_the.png",
			"03_brackets.png",
			"04_rhymes.png",
			"05_prepositions.png",
			"06_subtract.png",
			"07_alternate.png",
			"08_opposite.png",
	};
	/**
	 * Index of the next image to load, not the one on screen: the fade-out end handler increments
	 * it after loading, so while the first image shows it is 1.
	 */
	private int currentIndex = 0;
	private String TAG = "SpecialImages";
	Animation fadeOuAnimation = null;
	Animation fadeInAnimation = null;
	private ImageView imageView = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.pull_right_out, R.anim.pull_right_in);
		setContentView(R.layout.instructions_layout);
		mTypeface = Typefaces.get(this, "fonts/OpenSans-Light.ttf");
		for (int id : text_view_ids) {
			((TextView)findViewById(id)).setTypeface(mTypeface);
		}
		findViewById(R.id.instructions_tap_to_continue).setOnClickListener(this);
		imageView  = ((ImageView)findViewById(R.id.instructions_image_view));
		// Cleared so the first fade-out runs on an empty view and the first image appears only
		// through the fade-in.
		imageView.setImageDrawable(null);
		imageView.setOnClickListener(this);
		
		fadeOuAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
		// Fill-after keeps the view faded out until the end handler swaps the image.
		fadeOuAnimation.setFillAfter(true);
		fadeOuAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				// set next image.
				imageView.setImageBitmap(ThinkUtils.getDownSampledBitmap(InstructionsActivity.this, image_ids[currentIndex], null));
				// Advanced only after the load: with 8 names the eighth load uses index 7 and
				// leaves currentIndex at 8, so the next tap goes back.
				currentIndex++;
				// Reset so an animation object that has already run starts again from the
				// beginning.
				fadeInAnimation.reset();
				imageView.startAnimation(fadeInAnimation);
			}
		});
		// The end handler above reads this field only when it fires, so it needs to be set before
		// the first fade-out ends, not before the listener is created.
		fadeInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		fadeInAnimation.setFillAfter(true);
		// currentIndex is 0 here, so this always animates rather than going back.
		showNextImage();
		
		View.OnClickListener backClick = new View.OnClickListener() {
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
		// The image and the continue text both route here, so either tap advances one image.
		showNextImage();
	}
	
	private void showNextImage(){
		// Equal to the length means every image has been loaded; after 8 loads, the ninth tap
		// closes the screen.
		if (currentIndex == image_ids.length){
			onBackPressed();
		}else{
			fadeOuAnimation.reset();
			imageView.startAnimation(fadeOuAnimation);
		}
	}		

	@Override
	protected void onResume() {
		super.onResume();
		ThinkUtils.startBackgroundMusic(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		ThinkUtils.playSecondarySounds(this, R.raw.woosh);
		overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
		// This session is paired with onEndSession in onStop.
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
