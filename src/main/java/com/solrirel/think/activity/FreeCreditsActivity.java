/*
 * Lists the ways to earn free credits and shows the player's credit balance. Earnable items are
 * sorted, and a centered separator row is inserted before the first item that can't be acted on.
 * Each actionable row has a button labelled with its credits. Tapping it first tries an
 * incentivized video ad, then a native interactive ad if the player's ad-question state and
 * interaction counts allow it, and otherwise shows an "unavailable" alert. The balance refreshes
 * on every resume, and ad results are passed to the ad manager through onActivityResult.
 */
package com.solrirel.think.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrirel.think.IncentivizedVideosManager;
import com.solrirel.think.R;
import com.solrirel.think.ThinkEventsManager;
import com.solrirel.think.Typefaces;
import com.solrirel.think.pojo.JuneBaseActivity;
import com.solrirel.think.pojo.ThinkFreeCreditsItem;
import com.solrirel.think.pojo.ThinkPlayer;
import com.obvorix.junefyberlibrary.FyberAdManager;
import com.obvorix.navtiveinteractiveads.NativeInteractiveAdHelper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;

public class FreeCreditsActivity extends JuneBaseActivity implements OnClickListener {

	private static final String TAG = "FreeCreditsActivity";
	private int[] text_view_ids = {R.id.free_credits_heading, R.id.free_credits_count_header};

	private Typeface mTypeface = null;
	private ListView creditListView = null;
	/**
	 * A copy of the full credit list, so inserting the separator leaves the source collection
	 * unchanged.
	 */
	private ArrayList<ThinkFreeCreditsItem> mList = null;
	/**
	 * Counts taps that launched a video ad while this activity instance lives.
	 */
	private int adCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.free_credits_layout);

		mTypeface = Typefaces.get(this, "fonts/OpenSans-Light.ttf");
		creditListView = (ListView) findViewById(R.id.free_credit_list_view);
		creditListView.setDivider(null);

		OnClickListener backClick = new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		};
		findViewById(R.id.left_arrow).setOnClickListener(backClick);
		findViewById(R.id.think_icon).setOnClickListener(backClick);

		ThinkUtils.setTopBarHomeListener(this);
		ThinkEventsManager.logScreen(this, TAG);
				
		for (int id : text_view_ids) {
			View v = findViewById(id);
			((TextView) v).setTypeface(mTypeface);
		}	
		init();
	}

	private void setCreditsCountTextView() {
		TextView tv = (TextView) findViewById(R.id.free_credits_count_header);
		// The number is formatted with the locale's grouping, so 1500 shows as "1,500" in a US
		// locale.
		tv.setText(String.format(getString(R.string.credits_header_text), NumberFormat.getInstance().format(ThinkPlayer.getPlayer().getCreditsRemaining())));
	}

	private void init() {
		mList = new ArrayList<ThinkFreeCreditsItem>(ThinkFreeCreditsItem.getAllFreeCredits());
		// The first element serves as the Comparator, so the list must not be empty, or get(0)
		// throws.
		Collections.sort(mList, mList.get(0));
		// Runs after sorting, so the separator falls at the first non-actionable item in sorted
		// order.
		addCreditsSeperator();
		creditListView.setAdapter(new MyAdapter());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The balance is re-read on every resume because an ad shown from this screen may have
		// changed it.
		setCreditsCountTextView();
		// The flag is cleared after the alert, so the reward message shows only once.
		if (ThinkUtils.isRewardAlert(this)) {
			ThinkUtils.getAlertBuilder(this, "You've received 25 credits.", null, null, "Ok", null).show();
			ThinkUtils.setRewardAlert(this, false);
		}
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.redeem_list_row_layout, null);
			}
			final ThinkFreeCreditsItem item = mList.get(position);
			TextView tv = (TextView) convertView.findViewById(R.id.redeem_credits_header);
			tv.setTypeface(mTypeface);
			tv.setText(item.getName());
			// A row counts as the separator when its name matches the separator text, ignoring
			// case.
			if (item.getName().equalsIgnoreCase(getString(R.string.free_credits_list_seperator_text))) {
				// Both rules are set explicitly in each branch because a recycled row may still
				// carry the other layout.
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tv.getLayoutParams();
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				tv.setLayoutParams(layoutParams);
				convertView.findViewById(R.id.redeem_credits_subheader).setVisibility(View.GONE);
				convertView.findViewById(R.id.redeem_credits_btn).setVisibility(View.GONE);
				convertView.findViewById(R.id.free_credits_list_row_seperator_view).setVisibility(View.GONE);
			} else {
				convertView.findViewById(R.id.redeem_credits_subheader).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.redeem_credits_btn).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.free_credits_list_row_seperator_view).setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tv.getLayoutParams();
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				tv.setLayoutParams(layoutParams);
				TextView subheaderText = (TextView) convertView.findViewById(R.id.redeem_credits_subheader);
				subheaderText.setTypeface(mTypeface);
				subheaderText.setText(item.getDescription());
				Button btn = (Button) convertView.findViewById(R.id.redeem_credits_btn);
				if (item.isActionable()) {
					btn.setTypeface(mTypeface);
					btn.setText((new StringBuilder(NumberFormat.getInstance().format(item.getCreditsEarned())).append(" cr")).toString());
					btn.setVisibility(View.VISIBLE);
					btn.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Order of preference: a video ad, then the native ad. When the ad
							// question was answered, or was marked wrong, the native ad needs an
							// interaction count below 2. When it was neither answered nor wrong,
							// the no-interaction count must be below 3. For example, if the player
							// answered correctly and the interaction count is already 2, the alert
							// is shown. Every native branch also needs an ad to be available.
							if (IncentivizedVideosManager.isIncentivedAdAvailable(FreeCreditsActivity.this)) {
								watchFeaturedAd();
								adCount++;
								ThinkEventsManager.logEvent(FreeCreditsActivity.this, "WatchAdTap");
							}
							else if (ThinkUtils.isAdQuestionAnswered(FreeCreditsActivity.this)
									&& ThinkUtils.isAnweredWrong(FreeCreditsActivity.this)
									&& ThinkUtils.getIncentiveNativeAdIntractionCount(FreeCreditsActivity.this) < 2
									&& NativeInteractiveAdHelper.isInteractiveAdAvailable(FreeCreditsActivity.this)) {
								NativeInteractiveAdHelper.showNativeInteractiveAd(FreeCreditsActivity.this, NativeInteractiveAdHelper.NativeInteractivAds.GuessTheMovie,
										GtmNativeAdsActivity.class);
							} else if (ThinkUtils.isAdQuestionAnswered(FreeCreditsActivity.this)
									&& !ThinkUtils.isAnweredWrong(FreeCreditsActivity.this)
									&& ThinkUtils.getIncentiveNativeAdIntractionCount(FreeCreditsActivity.this) < 2
									&& NativeInteractiveAdHelper.isInteractiveAdAvailable(FreeCreditsActivity.this)) {
								NativeInteractiveAdHelper.showNativeInteractiveAd(FreeCreditsActivity.this, NativeInteractiveAdHelper.NativeInteractivAds.GuessTheMovie,
										GtmNativeAdsActivity.class);
							} else if (!ThinkUtils.isAdQuestionAnswered(FreeCreditsActivity.this)
									&& ThinkUtils.isAnweredWrong(FreeCreditsActivity.this)
									&& ThinkUtils.getIncentiveNativeAdIntractionCount(FreeCreditsActivity.this) < 2
									&& NativeInteractiveAdHelper.isInteractiveAdAvailable(FreeCreditsActivity.this)) {
								NativeInteractiveAdHelper.showNativeInteractiveAd(FreeCreditsActivity.this, NativeInteractiveAdHelper.NativeInteractivAds.GuessTheMovie,
										GtmNativeAdsActivity.class);
							} else if (!ThinkUtils.isAdQuestionAnswered(FreeCreditsActivity.this)
									&& !ThinkUtils.isAnweredWrong(FreeCreditsActivity.this)
									&& ThinkUtils.getIncentiveNativeAdNoIntractionCount(FreeCreditsActivity.this) < 3
									&& NativeInteractiveAdHelper.isInteractiveAdAvailable(FreeCreditsActivity.this)) {
								NativeInteractiveAdHelper.showNativeInteractiveAd(FreeCreditsActivity.this, NativeInteractiveAdHelper.NativeInteractivAds.GuessTheMovie,
										GtmNativeAdsActivity.class);
							} else {
								ThinkUtils.getIncentiveNativeAdIntractionCount(FreeCreditsActivity.this);
								ThinkUtils.getIncentiveNativeAdNoIntractionCount(FreeCreditsActivity.this);

								ThinkUtils.getAlertBuilder(FreeCreditsActivity.this, " Sorry the deal is not available at the moment.",
										"Please check back later.", null, "Ok", null).show();
							}
						}
					});
				} else {
					btn.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
	}

	/**
	 * Checks availability again because the state may have changed since the tap. Background music
	 * stops before the ad plays, and the ad uses the free-coins reward id.
	 */
	public void watchFeaturedAd() {
		if (IncentivizedVideosManager.isIncentivedAdAvailable(this)) {
			ThinkUtils.showProgress(this, "Advertising");
			ThinkUtils.stoptBackgroundMusic();
			IncentivizedVideosManager.showInGameIncentiveAd(this, IncentivizedVideosManager.FREE_COINS_REWARDS_FOR_AD);			
		} else {
			ThinkUtils.getAlertBuilder(this, " Sorry the deal is not available at the moment.", "Please check back later.", null, "Ok", null).show();
		}
	}

	/**
	 * Rows set their own button listeners, so this handler does nothing.
	 */
	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ad activities return their results here, and these are passed to the ad manager so it
		// can process the outcome.
		FyberAdManager.consumeAdsCallback(this, requestCode, resultCode, data);
	}

	/**
	 * Inserts the separator before the first non-actionable item. For example, [A, B, C] with only
	 * C not actionable becomes [A, B, separator, C]. If every item is actionable, no separator is
	 * added.
	 */
	private void addCreditsSeperator() {
		ThinkFreeCreditsItem item = new ThinkFreeCreditsItem();
		item.setName(getString(R.string.free_credits_list_seperator_text));
		for (int i = 0; i < mList.size(); i++) {
			if (!mList.get(i).isActionable()) {
				// The break is needed because the insert shifts later items, and the loop would
				// otherwise go on checking the list it just changed.
				mList.add(i, item);
				break;
			}
		}
	}
}
