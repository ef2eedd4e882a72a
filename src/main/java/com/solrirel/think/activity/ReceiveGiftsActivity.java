/*
 * Shows the gifts passed in the GIFTS_LIST intent extra and lets the player claim them all at
 * once. The first gift's sender fixes the mode for the whole screen: server gifts get fixed
 * per-type messages and a gift icon, while friend gifts show the sender's name and a profile
 * picture fetched through ImageLoader. Claiming, by the button or by back, sends every gift id to
 * ThinkSocial. The gifts are credited to the player only on success, and the activity finishes
 * either way.
 */
package com.solrirel.think.activity;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.solrirel.think.Constants;
import com.solrirel.think.R;
import com.solrirel.think.ThinkEventsManager;
import com.solrirel.think.Typefaces;
import com.solrirel.think.network.IAsyncResponse;
import com.solrirel.think.network.ThinkSocial;
import com.solrirel.think.network.lazyloader.ImageLoader;
import com.solrirel.think.pojo.ThinkGame;
import com.solrirel.think.pojo.ThinkGift;
import com.solrirel.think.pojo.ThinkPlayer;

import java.util.ArrayList;
import java.util.List;

public class ReceiveGiftsActivity extends Activity implements View.OnClickListener {
	/**
	 * 0 for server gifts and 1 for friend gifts, set once in onCreate from the first gift; both
	 * onClick and the adapter branch on it.
	 */
	private int giftType = -1;
	private ArrayList<ThinkGift> giftList = null;
	private Typeface mNormalTypeface = null, mBoldTypeface = null;
	/**
	 * Created only in friend mode, the only mode in which the adapter calls it.
	 */
	private ImageLoader imageLoader = null;
	private String TAG = "ReceiveGifts";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_received_layout);
		mNormalTypeface = Typefaces.get(this, "fonts/OpenSans-Light.ttf");
		mBoldTypeface = Typefaces.get(this, "fonts/OpenSans-Regular.ttf");
		giftList = (ArrayList<ThinkGift>) getIntent().getSerializableExtra(
				"GIFTS_LIST");
		TextView header = (TextView) findViewById(R.id.gift_layout_header);
		header.setTypeface(mBoldTypeface);
		TextView subHeader = (TextView) findViewById(R.id.gift_layout_sub_header);
		subHeader.setTypeface(mNormalTypeface);
		// The list must be non-empty, because get(0) throws otherwise. Only the first gift is
		// inspected, so a mixed list is handled entirely in that gift's mode.
		if (giftList.get(0).getSender() == ThinkGift.GiftSender.GiftSenderServer) {
			header.setText(getString(R.string.you_have_gifts));
			subHeader.setText(getString(R.string.gift_sub_header));
			giftType = 0;
		} else {
			imageLoader = new ImageLoader(this);
			subHeader.setText(getString(R.string.gift_sub_header_friends));
			giftType = 1;
		}
		Button claim = (Button) findViewById(R.id.receive_gift_claim_btn);
		claim.setTypeface(mNormalTypeface);
		claim.setOnClickListener(this);
		ListView giftView = (ListView) findViewById(R.id.gift_listview);
		giftView.setAdapter(new CustomGiftAdapter());
		giftView.setDivider(null);
		giftView.setDividerHeight(0);
		ThinkEventsManager.logScreen(this, TAG);
	}

	@Override
	public void onBackPressed() {
		// Back runs the same claim as the button, so backing out also claims every listed gift.
		onClick(findViewById(R.id.receive_gift_claim_btn));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.receive_gift_claim_btn) {
			List<String> giftIds = new ArrayList<String>();
			// Collects the ids in list order; duplicates are passed on as they are.
			for (int i = 0; i < giftList.size(); i++) {
				giftIds.add(giftList.get(i).getId());
			}
			// The same event name is logged in both modes.
			ThinkEventsManager.logEvent(this, "ClaimFriendsGifts");
			if (giftType == 0) {
				ThinkUtils.showProgress(this);
				ThinkSocial.acceptServerGifts(giftIds, new IAsyncResponse() {
					@Override
					public void onSuccess(Object response) {
						// Gifts are credited locally only after the server accepts them; on error
						// the activity still closes, but nothing is credited.
						ThinkPlayer.getPlayer().claimServerGifts(
								ReceiveGiftsActivity.this, giftList);
						ThinkUtils.cancelProgress();
						ThinkUtils.playSecondarySounds(
								ReceiveGiftsActivity.this, R.raw.woosh);
						finish();
					}

					@Override
					public void onError() {
						ThinkUtils.cancelProgress();
						ThinkUtils.playSecondarySounds(
								ReceiveGiftsActivity.this, R.raw.woosh);
						finish();
					}
				});
			} else {
				ThinkUtils.showProgress(this);
				// Friend gifts go through acceptFriendsGifts with an empty first list and the ids
				// second. Unlike the server branch, neither callback plays the woosh sound.
				ThinkSocial.acceptFriendsGifts(new ArrayList<String>(),
						giftIds, new IAsyncResponse() {
							@Override
							public void onSuccess(Object response) {
								ThinkPlayer.getPlayer()
										.claimFriendsGifts(
												ReceiveGiftsActivity.this,
												giftList);
								ThinkUtils.cancelProgress();
								finish();
							}

							@Override
							public void onError() {
								ThinkUtils.cancelProgress();
								finish();
							}
						});
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ThinkUtils.startBackgroundMusic(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
		FlurryAgent.onStartSession(ReceiveGiftsActivity.this,getString(R.string.FLURRY_APP_ID));
	}
	
	@Override
	public void onStop() {
		super.onStop();
		ThinkUtils.checkForAudioPlayback(this);
		EasyTracker.getInstance(this).activityStop(this);
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Adapter over giftList. getItem and getItemId return placeholders, so rows are reached only
	 * by position through getView.
	 */
	class CustomGiftAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return giftList.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ThinkGift gift = giftList.get(position);
			// Reuses a recycled row when one is offered. Visibility is reset just below because a
			// recycled row may have been hidden for a lapsed question gift.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.gift_list_row, null);
			}
			convertView.setVisibility(View.VISIBLE);
			TextView rowHeader = (TextView) convertView
					.findViewById(R.id.gift_row_header_text);
			rowHeader.setTypeface(mBoldTypeface);
			TextView rowSubHeader = (TextView) convertView
					.findViewById(R.id.gift_row_sub_header_text);
			rowSubHeader.setTypeface(mNormalTypeface);
			ImageView icon = (ImageView) convertView
					.findViewById(R.id.gift_icon);
			if (giftType == 0) {
				if (gift.getGiftType().equalsIgnoreCase(Constants.GIFT_TYPE_HINT)) {
					// For example, a value of 1 gives "You have received 1 hint" and 3 gives "You
					// have received 3 hints"; Integer.valueOf requires the value to be numeric.
					rowHeader
							.setText(new StringBuilder()
									.append("You have received ")
									.append(gift.getGiftValue())
									.append(" hint")
									.append(  // Singular or plural.
											Integer.valueOf(gift.getGiftValue()) == 1 ? ""
													: "s").toString());
				} else if (gift.getGiftType().equalsIgnoreCase(Constants.GIFT_TYPE_QUESTION)) {
					/**
					 * gift.getGiftValue() has the format <levelId>.<question sequence>;
					 * a single-digit sequence is padded with a trailing "0".
					 * 
					 * Computes how many questions the gift unlocks relative to the
					 * player's current level and unanswered question, or -1 when the
					 * gift's level is behind the current one (the row is then hidden).
					 */
					String[] attStr = gift.getGiftValue().split("\\.");
					int glv = Integer.valueOf(attStr[0]);
					// Worked example: the value "4.5" pads to sequence 50. With the player on
					// level 4 at sequence 20, the gift unlocks 50 - 20 = 30. With the player on
					// level 3 at sequence 20 and 100 questions per level, it unlocks (4 - 3) * 100
					// - 20 + 50 = 130, using the current level's question count for every level in
					// between.
					int gv = Integer.valueOf(attStr[1].length() == 1 ? attStr[1] + "0" : attStr[1]);
					int cgv = Integer.valueOf(ThinkGame.getInstance().getCurrentLevel().getCurrentUnAnsweredQuestion().getSequence());
					int cglv = ThinkGame.getInstance().getCurrentLevel().getId();
					int value;	
					
					if (glv == cglv) {
						value = (gv - cgv);
					} else if (glv > cglv) {
						value = (glv - cglv) * ThinkGame.getInstance().getCurrentLevel().getQuestionsInLevel() - cgv + gv;
					} else {
						value = -1;
					}
					rowHeader.setText(String.format("%d %s%s unlocked for you.",
							value,
							gift.getGiftType(),
							value == 1 ? "" : "s"));
					
					// Only the exact value -1 hides the row; the early return also skips the
					// sub-header and icon setup below.
					if (value == -1) {
						convertView.setVisibility(View.GONE);
						return convertView;
					} else
						convertView.setVisibility(View.VISIBLE);
				} else if (gift.getGiftType().equalsIgnoreCase(Constants.GIFT_TYPE_NEXT_QUESTION)) {
					rowHeader.setText("Next question will be unlocked for you.");
				} else if (gift.getGiftType().equalsIgnoreCase(Constants.GIFT_TYPE_PREMIUM)) {
					rowHeader
							.setText("Premium features will be unlocked for you! With 10 free hints!");
				} else if (gift.getGiftType().equalsIgnoreCase(
						Constants.GIFT_TYPE_PREMIUM_UNLIMITED)) {
					rowHeader
							.setText("Premium features will be unlocked for you! With unlimited hints!");
				} else if (gift.getGiftType().equalsIgnoreCase(Constants.GIFT_TYPE_REMOVE_ADS)) {
					rowHeader
							.setText("Remove Ads: You will not see any more ads.");
				}
				// Every server row hides the sub-header and shows the same server gift icon on a
				// transparent background.
				rowSubHeader.setVisibility(View.GONE);
				icon.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				icon.setImageResource(R.drawable.server_gift);
			} else {
				// Friend rows name the sender, describe the gift by value and type, and load the
				// sender's profile picture into the icon from the Facebook image URL pattern.
				rowHeader.setText(gift.getSenderName());
				rowSubHeader.setVisibility(View.VISIBLE);
				rowSubHeader.setText(String.format("Sent you %s %s.",
						gift.getGiftValue(), gift.getGiftType()));
				imageLoader.DisplayImage(String.format(
						Constants.FACEBOOK_IMAGE_URL,
						gift.getSenderFacebookId()), icon);
			}
			return convertView;
		}
	}
}
