/*
 * Plays timed overlays inside one RelativeLayout: a note shown as lines of text or as an image
 * with a caption, a category title, and a level title with a progress bar and optional percentile.
 * Each show method empties the layout, makes it visible, stores the OnCompleteState, adds its
 * views and starts their animations. The overlay ends in closeNote, reached from a tap on the
 * layout or on a view the manager listens to, or when a slide-out animation carrying this manager
 * as listener ends. closeNote hides the layout and its first child, then passes the stored state
 * to the callback.
 */
package com.solrirel.think.viewmanagers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrirel.think.R;
import com.solrirel.think.Typefaces;
import com.solrirel.think.activity.GamePlayAcitivity;
import com.solrirel.think.activity.ThinkUtils;
import com.solrirel.think.pojo.ThinkGame;
import com.solrirel.think.pojo.ThinkNote;
import com.solrirel.think.pojo.ThinkQuestion;

import java.text.DecimalFormat;

public class ThinkNoteViewManager implements Animation.AnimationListener, View.OnClickListener {

	private static final String TAG = null;
	private RelativeLayout mParent = null;
	private Typeface mNormalTypeFace = null;
	private GamePlayAcitivity.OnCompleteState callBackState = null;
	private boolean isNoteVisible = false;
	private IViewManagerCallback callbackHandler = null;

	public ThinkNoteViewManager(ViewGroup parentLayout,
			IViewManagerCallback callbackHandler) {
		// The parent must be a RelativeLayout because children get RelativeLayout rules; it starts
		// hidden until a show method runs.
		mParent = (RelativeLayout) parentLayout;
		mParent.setOnClickListener(this);
		this.callbackHandler = callbackHandler;
		ThinkUtils.debugLog(TAG, "ThinkNoteViewManager ::CONSTRUCTOR");
		mParent.setVisibility(View.GONE);
		mNormalTypeFace = Typefaces.get(parentLayout.getContext(),
				"fonts/OpenSans-Light.ttf");
	}

	public void renderNote(ThinkNote note, ThinkQuestion question,
			GamePlayAcitivity.OnCompleteState callbackState) {
		this.isNoteVisible = true;
		renderNote(note, question);
		callBackState = callbackState;
	}

	private void renderNote(ThinkNote note, ThinkQuestion question) {
		ThinkUtils.debugLog(TAG, "INSIDE renderNote");
		if (note.isImagePresent()) {
			renderNoteWithImage(note, question);
		} else {
			ThinkUtils.debugLog(TAG, "INSIDE renderNoteWithOUTImage");
			mParent.removeAllViews();
			mParent.setVisibility(View.VISIBLE);

			// Lines are created from last to first; view ids equal the line index, so line i is
			// placed above the view with id i + 1 and the last line sits at the bottom of the
			// layout.
			for (int i = note.getMessageLines().length - 1; i >= 0; i--) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				// Margins scale with the device factor and are truncated to whole pixels, e.g. 10
				// × 1.5 gives 15.
				params.bottomMargin = (int) (10 * ThinkUtils
						.getScalingFactor());
				params.topMargin = (int) (10 * ThinkUtils.getScalingFactor());
				params.leftMargin = (int) (10 * ThinkUtils.getScalingFactor());
				Button tv = new Button(mParent.getContext());
				tv.setText(note.getMessageLines()[i]);
				// setTextSize with one argument takes scaled pixels, so the note's font size is
				// multiplied by the scaling factor on top of that unit.
				tv.setTextSize(note.getFontSize()
						* ThinkUtils.getScalingFactor());
				tv.setTextColor(Color.BLACK);
				tv.setBackgroundColor(Color.TRANSPARENT);
				tv.setTypeface(mNormalTypeFace);

				AnimationSet animSet = new AnimationSet(false);
				Animation anim = null;

				anim = AnimationUtils.loadAnimation(mParent.getContext(),
						android.R.anim.slide_in_left);
				anim.setStartOffset(i * 2000);
				animSet.addAnimation(anim);
				anim = AnimationUtils.loadAnimation(mParent.getContext(),
						android.R.anim.slide_out_right);
				anim.setStartOffset((i + 1) * 2000);
				animSet.addAnimation(anim);

				tv.setId(i);
				if (i == note.getMessageLines().length - 1) {
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					// Here anim is the slide-out, so the listener goes on the slide-out of the
					// last line, the one with the latest offset, and its end closes the note.
					anim.setAnimationListener(this);
				} else
					params.addRule(RelativeLayout.ABOVE, i + 1);
				animSet.setFillAfter(true);
				animSet.setFillEnabled(true);

				mParent.addView(tv, params);
				tv.setAnimation(animSet);
				animSet.start();
			}
		}
	}

	private void renderNoteWithImage(ThinkNote note, ThinkQuestion question) {
		mParent.removeAllViews();
		mParent.setVisibility(View.VISIBLE);
		View mVIew = ((LayoutInflater) mParent.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.note_with_image_layout, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		mParent.addView(mVIew, params);
		ImageView iv = (ImageView) mVIew.findViewById(R.id.note_image_view);
		iv.setImageBitmap(ThinkUtils.getDownSampledBitmap(mVIew.getContext(),
				note.getImageFileName(), null));
		Button tv = (Button) mVIew.findViewById(R.id.note_button);
		tv.setTypeface(mNormalTypeFace);
		// No animation in this layout has a listener, so an image note closes only on a tap on
		// this button or the layout.
		tv.setOnClickListener(this);
		tv.setText(note.getMessage());
		tv.setTextColor(note.getFontColor());
		Animation anim = AnimationUtils.loadAnimation(mVIew.getContext(),
				android.R.anim.fade_in);
		// The image fades in after 600 ms and the caption after 1200 ms, so the picture appears
		// before its text.
		anim.setStartOffset(600);
		iv.startAnimation(anim);

		anim = AnimationUtils.loadAnimation(mVIew.getContext(),
				android.R.anim.fade_in);
		anim.setStartOffset(1200);
		tv.startAnimation(anim);

	}

	public void closeNote() {
		this.isNoteVisible = false;
		mParent.setVisibility(View.GONE);
		// Reads the first child, so a show method must have added a view since the last
		// removeAllViews.
		mParent.getChildAt(0).clearAnimation();
		mParent.getChildAt(0).setVisibility(View.GONE);
		callbackHandler.OnComplete(callBackState);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		closeNote();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onClick(View v) {
		closeNote();
	}

	public void showCategory(String category, GamePlayAcitivity.OnCompleteState callbackState) {
		callBackState = callbackState;
		mParent.removeAllViews();
		ThinkUtils.debugLog(TAG, "ThinkNoteViewManager ::showCategory");
		mParent.setVisibility(View.VISIBLE);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		Button tv = new Button(mParent.getContext());

		// A tap on the title closes the overlay before the slide-out finishes.
		tv.setOnClickListener(this);
		tv.setText(category);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mParent.getResources()
				.getDimension(R.dimen.category_text_size));
		tv.setTextColor(Color.BLACK);
		tv.setBackgroundColor(Color.TRANSPARENT);
		tv.setTypeface(mNormalTypeFace);
		mParent.addView(tv, params);

		AnimationSet animSet = new AnimationSet(false);
		Animation anim = null;
		anim = AnimationUtils
				.loadAnimation(mParent.getContext(), R.anim.slide_in_right);
		anim.setFillBefore(true);
		animSet.addAnimation(anim);
		Animation anim1 = AnimationUtils.loadAnimation(mParent.getContext(),
				R.anim.slide_out_left);
		// The slide-out is given a 2000 ms offset and its end closes the overlay through the
		// listener; the set as a whole is also given a 500 ms offset.
		anim1.setStartOffset(2000);
		anim1.setFillBefore(true);
		anim1.setAnimationListener(this);
		anim.setFillAfter(true);
		Animation fade = AnimationUtils.loadAnimation(mParent.getContext(),
				android.R.anim.fade_in);
		fade.setDuration(10);
		animSet.addAnimation(fade);

		animSet.addAnimation(anim1);
		animSet.setStartOffset(500);
		animSet.setFillBefore(true);
		animSet.setFillAfter(true);

		tv.startAnimation(animSet);
	}

	public void showLevel(String levelText, GamePlayAcitivity.OnCompleteState callbackState) {
		boolean isAnimating = true;
		boolean isShowingPercentile;
		float percentile = ThinkGame.getInstance().getCurrentLevel()
				.getLevelPercentile();
		// The percentile shows only strictly between 0 and 99; 0 and values of 99 or more hide the
		// percentile view.
		if (percentile > 0 && percentile < 99) {
			isShowingPercentile = true;
		} else {
			isShowingPercentile = false;
		}
		callBackState = callbackState;
		mParent.removeAllViews();
		ThinkUtils.debugLog(TAG, "ThinkNoteViewManager ::showCategory");
		mParent.setVisibility(View.VISIBLE);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		View mParentLayout = ((LayoutInflater) mParent.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.level_progress_layout, null);
		mParent.addView(mParentLayout, params);

		TextView tv = (TextView) mParentLayout
				.findViewById(R.id.category_level_name);
		tv.setOnClickListener(this);
		tv.setText(levelText);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mParent.getResources()
				.getDimension(R.dimen.category_text_size));
		tv.setTextColor(Color.BLACK);
		tv.setBackgroundColor(Color.TRANSPARENT);
		tv.setTypeface(mNormalTypeFace);

		TextView percentileView = (TextView) mParentLayout
				.findViewById(R.id.home_progress_percentile_txt_view);
		if (isShowingPercentile) {
			percentileView.setOnClickListener(this);

			// With a percentile of 12.5 the text reads "You are in the top 12.5%!" with "Keep
			// Going" on the next line; the pattern keeps at most two decimals.
			percentileView.setText(new StringBuilder(String.format(
					"You are in the top %s",
					new DecimalFormat("##.##").format(percentile)))
					.append("%!\nKeep Going").toString());
			percentileView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mParent
					.getResources().getDimension(R.dimen.category_text_size)
					* .65f);
			percentileView.setTextColor(Color.BLACK);
			percentileView.setBackgroundColor(Color.TRANSPARENT);
			percentileView.setTypeface(mNormalTypeFace);

			Animation percentileFade = AnimationUtils.loadAnimation(
					mParent.getContext(), android.R.anim.fade_in);
			percentileFade.setDuration(500);
			percentileFade.setStartOffset(2000);
			percentileFade.setFillAfter(true);
			percentileFade.setFillBefore(true);
			percentileView.startAnimation(percentileFade);
		} else {
			percentileView.setVisibility(View.GONE);
		}

		// isAnimating is always true here, so the progress bar grows after its 1700 ms delay.
		setupPorgress(mParentLayout.findViewById(R.id.home_current_progress_view), isAnimating);

		AnimationSet animSet = new AnimationSet(false);
		Animation anim = null;
		anim = AnimationUtils
				.loadAnimation(mParent.getContext(), R.anim.slide_in_right);
		anim.setFillBefore(true);
		anim.setFillAfter(true);
		animSet.addAnimation(anim);
		Animation anim1 = AnimationUtils.loadAnimation(mParent.getContext(),
				R.anim.slide_out_left);

		// With a percentile shown, the slide-out is pushed from 2000 to 3000 ms, giving time for
		// the percentile fade set to 2000–2500 ms.
		anim1.setStartOffset(isShowingPercentile ? 3000 : 2000);
		anim1.setFillBefore(true);
		anim1.setAnimationListener(this);
		anim.setFillAfter(true);
		Animation fade = AnimationUtils.loadAnimation(mParent.getContext(),
				android.R.anim.fade_in);
		fade.setDuration(10);
		animSet.addAnimation(fade);

		animSet.addAnimation(anim1);
		animSet.setFillBefore(true);
		animSet.setFillAfter(true);
		animSet.setStartOffset(500);
		mParentLayout.startAnimation(animSet);
	}

	/**
	 * Stretches the progress view horizontally from the previous to the current progress, using
	 * both values as scale factors of its width: 0.4 to 0.6 grows it from 40% to 60% of its full
	 * width. The x pivot is 0, so it grows from its left edge, and fill after keeps the final
	 * width.
	 */
	private void setupPorgress(View view, boolean isAnimating) {
		float startProgress = ThinkGame.getInstance()
				.prevProgressPercentage();
		float endProgress = ThinkGame.getInstance().progressPercentage();

		ScaleAnimation progressAnim = new ScaleAnimation(startProgress,
				endProgress, 1, 1, 0f, 1f);
		progressAnim.setFillAfter(true);
		if (isAnimating) {
			progressAnim.setStartOffset(1700);
		}
		progressAnim.setDuration(isAnimating ? 250 : 10);
		view.startAnimation(progressAnim);

	}
}
