/*
 * Shows the end-of-game screen: a badge for a platinum or premium purchase, and the stats line and
 * toughest question only when the player's total attempts exceed the number of questions.
 * Otherwise the stats header is made invisible and the stats and toughness views are removed. Done
 * leaves through onBackPressed with the exit animation and sound, and rate us opens the store page
 * for this package.
 */
package com.solrirel.think.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.solrirel.think.R;
import com.solrirel.think.Typefaces;
import com.solrirel.think.pojo.JuneBaseActivity;
import com.solrirel.think.pojo.ThinkGame;
import com.solrirel.think.pojo.ThinkPlayer;

public class GameOverActivity extends JuneBaseActivity implements
		OnClickListener {

	private int[] text_view_ids = { R.id.game_over_Congrats,
			R.id.game_over_header, R.id.game_over_header1,
			R.id.game_over_header_stats_header, R.id.game_over_stats,
			R.id.game_over_tough_header, R.id.game_over_tough_question };

	/**
	 * Done and rate-us views are cast to TextView, so both must be TextView or a subclass in
	 * game_over_layout.
	 */
	private int[] clickables = { R.id.game_over_done, R.id.game_over_rate_us };
	private ImageView premiumIcon = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.pull_right_out, R.anim.pull_right_in);
		setContentView(R.layout.game_over_layout);

		ThinkPlayer player = ThinkPlayer.getPlayer();
		premiumIcon = ((ImageView) findViewById(R.id.game_over_premium));
		// Platinum is checked first, so a player who has both purchases shows only the platinum
		// badge.
		if (player.hasPurchasedPlatinum(this)) {
			premiumIcon.setVisibility(View.VISIBLE);
			premiumIcon.setImageResource(R.drawable.platinum);
		} else if (player.hasPurchasedPremium(this)) {
			premiumIcon.setVisibility(View.VISIBLE);
			premiumIcon.setImageResource(R.drawable.premium);
		} else {
			premiumIcon.setVisibility(View.GONE);
		}

		Typeface mNornalTypeface = Typefaces.get(this,
				"fonts/OpenSans-Light.ttf");

		for (int id : text_view_ids) {
			((TextView) findViewById(id)).setTypeface(mNornalTypeface);
		}
		for (int id : clickables) {
			((TextView) findViewById(id)).setTypeface(mNornalTypeface);
			((TextView) findViewById(id)).setOnClickListener(this);
		}

		// Stats appear only when attempts are strictly greater than the question count: with 50
		// questions, 50 attempts hide them and 51 show them.
		if (player.getTotalAttempts() > ThinkGame.getAllQuestions()
				.size()) {

			// Format arguments in order: question count, questions solved with hints (0 when that
			// list is null), total attempts and days since install.
			String stats = String
					.format(getString(R.string.game_over_stats), ThinkGame
							.getAllQuestions().size(),
							player.getQuestionsSolvedWithHints() == null ? 0
									: player.getQuestionsSolvedWithHints()
											.size(), player.getTotalAttempts(),
							player.getDaysSinceInstall());

			((TextView) findViewById(R.id.game_over_stats)).setText(stats);

			// The string is built before the null check; with a null toughest question it is never
			// shown, because the else branch is the only place it is used.
			String tough = String.format(
					getString(R.string.toughest_question_label),
					player.getToughestQuestion(),
					player.getToughestQuestionAttempts());

			if (player.getToughestQuestion() == null) {
				findViewById(R.id.game_over_tough_question).setVisibility(
						View.GONE);
				findViewById(R.id.game_over_tough_header).setVisibility(
						View.GONE);
			} else {
				((TextView) findViewById(R.id.game_over_tough_question))
						.setText(tough);
			}
		} else {
			// INVISIBLE keeps the header's space in the layout, while the GONE views below
			// collapse.
			findViewById(R.id.game_over_header_stats_header).setVisibility(
					View.INVISIBLE);
			((TextView) findViewById(R.id.game_over_stats))
					.setVisibility(View.GONE);
			findViewById(R.id.game_over_tough_question).setVisibility(
					View.GONE);
			findViewById(R.id.game_over_tough_header).setVisibility(View.GONE);
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		ThinkUtils.playSecondarySounds(this, R.raw.woosh);
	}

	@Override
	public void onStop() {
		super.onStop();
		ThinkUtils.checkForAudioPlayback(this);
	
		EasyTracker.getInstance(this).activityStop(this);
		FlurryAgent.onEndSession(this);

	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
		FlurryAgent.onStartSession(this, getString(R.string.FLURRY_APP_ID));

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.game_over_rate_us) {
			startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse(ThinkUtils.getPlatformBaseUrl() + getPackageName())));
		} else if (v.getId() == R.id.game_over_done) {
			onBackPressed();
		}
	}
}
