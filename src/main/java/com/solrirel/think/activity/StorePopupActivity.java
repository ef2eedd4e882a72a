/*
 * Shows a popup offering hints, premium and platinum. It slides a panel up on entry and down
 * before closing. `onCreate` fonts the views, wires the four tappable ids to `onClick`, registers
 * for purchase results and fills labels in `init`. Each purchase row maps to one SKU looked up in
 * the store manager and passed to `buyProduct`. Closing always goes through `onBackPressed`, which
 * finishes only after the exit animation ends.
 */
package com.solrirel.think.activity;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.solrirel.think.R;
import com.solrirel.think.Typefaces;
import com.solrirel.think.pojo.ThinkGame;
import com.solrirel.think.pojo.ThinkPlayer;
import com.solrirel.think.purchases.ThinkStoreActivity;
import com.solrirel.think.purchases.ThinkStoreItem;
import com.obvorix.inapphelper_version3.GenericStoreItem;
import com.obvorix.inapphelper_version3.InAppPurchaseListener;

public class StorePopupActivity extends ThinkStoreActivity implements
		View.OnClickListener, InAppPurchaseListener {

	private Typeface mTypeface = null;
	/**
	 * Every id here routes to `onClick`, which tells them apart by id: three purchase rows plus
	 * the cancel button.
	 */
	private int clickables[] = { R.id.store_popup_buy_hints_row,
			R.id.store_popup_buy_platinum_row,
			R.id.store_popup_buy_premium_row, R.id.store_popup_cancel };
	/**
	 * Views that get the light typeface; it includes the popup's header as well as the row labels.
	 */
	private int text_view_ids[] = { R.id.store_popup_buy_hints_header,

			R.id.store_popup_header, R.id.store_popup_buy_hints_sub_header,
			R.id.store_popup_buy_platinum_header,
			R.id.store_popup_buy_platinum_sub_header,
			R.id.store_popup_buy_premium_header,
			R.id.store_popup_buy_premium_sub_header,

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_popup_layout);
		mTypeface = Typefaces.get(this, "fonts/OpenSans-Light.ttf");
		Button btn =((Button) findViewById(R.id.store_popup_cancel));
		btn.setTypeface(mTypeface);
		
		for (int i : clickables) {
			findViewById(i).setOnClickListener(this);
		}
		for (int i : text_view_ids) {
			((TextView) findViewById(i)).setTypeface(mTypeface);
		}
		// Registering before the user can tap ensures the purchase result reaches
		// `onPurchaseSuccessfull`.
		getStoreItemManager().registerPurchaseListener(this);
		init();
		
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.push_from_bottom);
		// The panel waits 250 ms, then slides in over 250 ms. `setFillBefore` holds it at the
		// first frame during the wait.
		animation.setDuration(250);
		animation.setFillBefore(true);
		animation.setStartOffset(250);
		findViewById(R.id.popup_item_list).startAnimation(animation);
	}

	private void init() {
		// The premium row is hidden for premium owners, but platinum and hints stay on offer.
		if (ThinkPlayer.getPlayer().hasPurchasedPremium(this)) {
			findViewById(R.id.store_popup_buy_premium_row).setVisibility(
					View.GONE);
		}
		TextView tv = ((TextView) findViewById(R.id.store_popup_buy_hints_header));
		// Prices come from the store manager's item for each SKU, so they are read when the popup
		// opens, not hard-coded.
		tv.setText("Purchase 3 hints for "
				+ getStoreItemManager().getStoreItem(
						ThinkStoreItem.BUY_HINTS).getPrice());
		tv = ((TextView) findViewById(R.id.store_popup_buy_premium_header));
		tv.setText("Premium for "
				+ getStoreItemManager().getStoreItem(
						ThinkStoreItem.BUY_PREMIUM).getPrice());
		tv = ((TextView) findViewById(R.id.store_popup_buy_platinum_header));
		tv.setText("Platinum for "
				+ getStoreItemManager().getStoreItem(
						ThinkStoreItem.BUY_PREMIUM_UNLIMITED).getPrice());

		tv = ((TextView) findViewById(R.id.store_popup_buy_premium_sub_header));
		tv.setText("No Ads + 10 Hints");
		tv = ((TextView) findViewById(R.id.store_popup_buy_platinum_sub_header));
		// The puzzle count is read at display time from `ThinkGame`. For example, 120 questions
		// gives "...help you with 120 puzzles."
		tv.setText(String.format(
				"No Ads. Unlimited hints to help you with %d puzzles.",
				ThinkGame.getAllQuestions().size()));
	}

	@Override
	public void onClick(View v) {
		// can be a hint buy, premium buy, platinum buy or a cancel

		if (v.getId() == R.id.store_popup_buy_hints_row) {
			buyProduct(getStoreItemManager().getStoreItem(ThinkStoreItem.BUY_HINTS));
		} else if (v.getId() == R.id.store_popup_buy_premium_row) {
			buyProduct(getStoreItemManager().getStoreItem(ThinkStoreItem.BUY_PREMIUM));
		} else if (v.getId() == R.id.store_popup_buy_platinum_row) {
			buyProduct(getStoreItemManager().getStoreItem(ThinkStoreItem.BUY_PREMIUM_UNLIMITED));
		} else if (v.getId() == R.id.store_popup_cancel) {
			onBackPressed();
		}
	}

	@Override
	public void onPurchaseSuccessfull(GenericStoreItem item) {
		// Tapping "Ok" on the success dialog closes the popup through the same animated exit as
		// cancel.
		ThinkUtils.getAlertBuilder(this, ((ThinkStoreItem)item).getPurchaseMessage(),
				"Congratulations", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						onBackPressed();
					}
				}, "Ok", null).show();
	}

	@Override
	public void onPurchaseFailed(GenericStoreItem item) {
	}

	/**
	 * `super.onBackPressed` is not called, so the activity stays open until the slide-out finishes
	 * and `onAnimationEnd` calls `finish`.
	 */
	@Override
	public void onBackPressed() {
		// Slide the popup out and finish once the animation ends
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.pull_from_bottom);
		animation.setDuration(250);
		animation.setFillBefore(true);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				finish();
			}
		});

		findViewById(R.id.popup_item_list).startAnimation(animation);
		overridePendingTransition(R.anim.dummy, R.anim.pull_from_bottom);
		ThinkUtils.playSecondarySounds(this, R.raw.woosh);
	}
}
