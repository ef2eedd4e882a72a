/*
 * Shows the in-app store as a list: the hint products from the store manager, plus two fixed "Go"
 * rows that open the credits and free-hints screens. `init` builds the rows, sorts them and binds
 * `StoreAdapter`. `onCreate` has to run `init` before `onResume` calls `notifyDataSetChanged`,
 * because `adapter` is created there. Taps on paid rows call `buyProduct`, and the result comes
 * back through the `InAppPurchaseListener` callbacks. Those callbacks show a dialog and redraw the
 * rows so already-bought items appear as availed.
 */
package com.solrirel.think.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.solrirel.think.R;
import com.solrirel.think.ThinkEventsManager;
import com.solrirel.think.Typefaces;
import com.solrirel.think.pojo.ThinkPlayer;
import com.solrirel.think.purchases.ThinkStoreActivity;
import com.solrirel.think.purchases.ThinkStoreItem;
import com.solrirel.think.purchases.ThinkStoreManager;
import com.obvorix.inapphelper_version3.GenericStoreItem;
import com.obvorix.inapphelper_version3.InAppPurchaseListener;

import java.util.ArrayList;
import java.util.Collections;

public class StoreActivity extends ThinkStoreActivity implements
		View.OnClickListener, InAppPurchaseListener {

	/**
	 * Screen name given to `ThinkEventsManager.logScreen`.
	 */
	private String TAG = "Store";

	private Typeface mNornalTypeface = null;
	private ListView storeListView = null;
	private ArrayList<ThinkStoreItem> itemsList = null;
	/**
	 * Used both as the title row's data and as the `Comparator` that orders `itemsList`.
	 */
	private ThinkStoreItem header = null;
	private StoreAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.screen_push_from_right, R.anim.dummy);
		setContentView(R.layout.store_layout);
		storeListView = (ListView) findViewById(R.id.store_list_view);
		storeListView.setDivider(null);
		mNornalTypeface = Typefaces.get(this, "fonts/OpenSans-Light.ttf");
		View.OnClickListener backClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		};
		findViewById(R.id.left_arrow).setOnClickListener(backClick);
		findViewById(R.id.think_icon).setOnClickListener(backClick);
		ThinkEventsManager.logScreen(this, TAG);

		// The listener is registered before `init`, so any purchase result goes to
		// `onPurchaseSuccessfull`, which refreshes `adapter`.
		getStoreItemManager().registerPurchaseListener(this);
		init();
	}

	private void init() {
		// Both local rows are put at index 0 here, but the sort below settles their final
		// positions.
		this.itemsList = ((ThinkStoreManager) getStoreItemManager())
				.getAllHintsProducts();
		// Set up the header row
		header = new ThinkStoreItem();
		header.setProductType(GenericStoreItem.STORE_ITEM_ITEM.None);
		header.setName("Store");
		// The sequence id of -1 belongs to the title row, which is drawn as a `ListView` header
		// and never added to `itemsList`.
		header.setSequenceId(-1);

		// Set up the free hints row. this will have a go button.
		ThinkStoreItem freeHintsRow = new ThinkStoreItem();
		freeHintsRow.setProductType(GenericStoreItem.STORE_ITEM_ITEM.None);
		freeHintsRow.setName("Free Hints");
		freeHintsRow.setDescription("Score some free hints here.");
		freeHintsRow.setPrice("Go");
		// Example: with 4 products, this row gets 104; after the insert the size is 5, so the
		// redeem row below gets 106. The row click handler ties the last two positions to these
		// two rows, so the sort has to leave them at the end.
		freeHintsRow.setSequenceId(itemsList.size() + 100);
		itemsList.add(0, freeHintsRow);

		// Set up the earn credits row. this will have a go button.
		ThinkStoreItem redeemRow = new ThinkStoreItem();
		redeemRow.setProductType(GenericStoreItem.STORE_ITEM_ITEM.None);
		redeemRow.setName("Earn & Redeem Credits");
		redeemRow.setDescription("Earn and Redeem credits.");
		redeemRow.setPrice("Go");
		redeemRow.setSequenceId(itemsList.size() + 101);
		itemsList.add(0, redeemRow);

		// The sort must keep the redeem row last and the free-hints row second to last, because
		// `rowClicked` picks its action by position.
		Collections.sort(itemsList, header);

		View headerView = getLayoutInflater().inflate(
				R.layout.store_list_header, null);
		TextView tv = ((TextView) headerView
				.findViewById(R.id.store_list_row_header));
		tv.setTypeface(mNornalTypeface);
		tv.setText(header.getName());
		headerView.findViewById(R.id.store_list_row_btn).setVisibility(View.GONE);
		// The header is added before `setAdapter`, which older `ListView` versions require.
		// Positions passed to `StoreAdapter` do not count the header.
		storeListView.addHeaderView(headerView);

		adapter = new StoreAdapter();
		storeListView.setAdapter(adapter);

	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		ThinkUtils.startBackgroundMusic(this);
		// Redraws the rows so purchase state changed elsewhere, such as platinum or premium bought
		// on another screen, is shown on return.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		overridePendingTransition(R.anim.dummy, R.anim.push_right_out);
		ThinkUtils.playSecondarySounds(this, R.raw.woosh);
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
		FlurryAgent.onStartSession(this, getString(R.string.FLURRY_APP_ID));
	}

	@Override
	public void onStop() {
		super.onStop();
		ThinkUtils.checkForAudioPlayback(this);
		EasyTracker.getInstance(this).activityStop(this);
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Binds each `ThinkStoreItem` to a row with a title, a description and a button. Local rows
	 * (type `None`) use the large button, and products use the small price button.
	 */
	class StoreAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// `getCount` counts only `itemsList`; the header view is counted separately by
			// `ListView`.
			return itemsList.size();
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
		public View getView(final int position, View v, ViewGroup parent) {
			// The adapter position indexes `itemsList` directly, so `itemsList` must not change
			// size without a `notifyDataSetChanged` call.
			final ThinkStoreItem item = itemsList.get(position);
			if (v == null) {
				v = getLayoutInflater().inflate(
						R.layout.store_layout_list_row_layout, null);
			}

			// can be a free button or a buy button
			View.OnClickListener rowClicked = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Position checks stand in for row identity: the last index opens
					// `CreditsStoreActivity`, the one before it opens `FreeHintsActivity`, and any
					// other index starts a purchase.
					if(position == itemsList.size() - 1){
						ThinkEventsManager.logEvent(StoreActivity.this, "Store-Earn&RedeemCreditsTap");
						Intent intent = new Intent(StoreActivity.this,
								CreditsStoreActivity.class);
						startActivity(intent);
						
					}else if(position == itemsList.size() - 2){
						ThinkEventsManager.logEvent(StoreActivity.this, "Store-FreeHintsTap");
						Intent intent = new Intent(StoreActivity.this,
								FreeHintsActivity.class);
						startActivity(intent);
					}else{
						buyProduct(item);
					}
				}
			};

			TextView tv = ((TextView) v
					.findViewById(R.id.store_list_row_header));
			tv.setTypeface(mNornalTypeface);
			tv.setText(item.getName());

			tv = ((TextView) v.findViewById(R.id.store_list_row_subtext));
			tv.setTypeface(mNornalTypeface);
			tv.setText(item.getDescription());
			
			Button btn;
			// Products show the small button, which `checkForAvailiblity` fills with the price or
			// the availed look. Local rows show the large button, whose "Go" text comes from the
			// layout.
			if(item.getProductType() != GenericStoreItem.STORE_ITEM_ITEM.None){
				v.findViewById(R.id.store_list_row_btn).setVisibility(View.GONE);
				btn = ((Button) v.findViewById(R.id.store_list_row_small_btn));
			}else{
				v.findViewById(R.id.store_list_row_small_btn).setVisibility(View.GONE);
				btn = ((Button) v.findViewById(R.id.store_list_row_btn));
			}

			
			if(item.getProductType() != GenericStoreItem.STORE_ITEM_ITEM.None){
					// The purchase listener is attached only when the item can still be bought.
					if(checkForAvailiblity(item, v)){
						btn.setOnClickListener(rowClicked);
					}
			} else if(item.getProductType() == GenericStoreItem.STORE_ITEM_ITEM.None){
				btn.setOnClickListener(rowClicked);
			}
			btn.setTypeface(mNornalTypeface);
			
			if (item.isOnSale()) {
				v.findViewById(R.id.store_row_discount_icon).setVisibility(View.VISIBLE);
			} else {
				v.findViewById(R.id.store_row_discount_icon).setVisibility(View.GONE);
			}
			// The tag holds the product type.
			v.setTag(item.getProductType());
			return v;
		}
		
		/**
		 * Sets the small button's text and state and returns whether the item can be bought. Once
		 * platinum is owned, every product shows as availed and is not clickable. The premium SKU
		 * shows as availed once premium is owned. Otherwise the button shows the price and the
		 * method returns true.
		 */
		private boolean checkForAvailiblity(ThinkStoreItem item, View convertView){
			final ThinkPlayer player = ThinkPlayer.getPlayer();
			final Button btn = (Button) convertView.findViewById(R.id.store_list_row_small_btn);
			if(player.hasPurchasedPlatinum(StoreActivity.this)){
				btn.setText("");
				btn.setBackgroundResource(R.drawable.option_availed_btn);
				btn.setClickable(false);
				return false;
			}else if (item.getProductSKU().equalsIgnoreCase(
					ThinkStoreItem.BUY_PREMIUM)) {
				if (player.hasPurchasedPremium(StoreActivity.this)) {
					btn.setText("");
					btn.setBackgroundResource(R.drawable.option_availed_btn);
					btn.setClickable(false);
					return false;
				} else {
					btn.setText(item.getPrice());
					return true;
				}
			} else {
				btn.setText(item.getPrice());
				return true;
			}
		
		}

	}

	@Override
	public void onPurchaseSuccessfull(GenericStoreItem item) {
		ThinkUtils.getAlertBuilder(this, ((ThinkStoreItem)item).getPurchaseMessage(),
				"Congratulations", null, "Ok", null).show();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onPurchaseFailed(GenericStoreItem item) {
		
	}
}
