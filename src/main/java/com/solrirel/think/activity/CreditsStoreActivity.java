/*
 * Lists the credit packs sold by the store manager. Two in-app rows for redeeming and for free
 * credits come first, under a header whose button opens an animated info popup. The activity
 * registers as the purchase listener in onCreate, and after each successful purchase and on every
 * resume it rewrites the redeem row's balance text and refreshes the adapter. StoreAdapter picks
 * each row's button and tap action, and EinsteinPopupManager with AnimationHandler reveals the
 * popup shortly after its icon animation starts.
 */
package com.solrirel.think.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrirel.think.R;
import com.solrirel.think.ThinkEventsManager;
import com.solrirel.think.Typefaces;
import com.solrirel.think.pojo.ThinkPlayer;
import com.solrirel.think.purchases.ThinkStoreActivity;
import com.solrirel.think.purchases.ThinkStoreItem;
import com.solrirel.think.purchases.ThinkStoreManager;
import com.solrirel.think.viewmanagers.IViewManagerCallback;
import com.obvorix.inapphelper_version3.GenericStoreItem;
import com.obvorix.inapphelper_version3.InAppPurchaseListener;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;

public class CreditsStoreActivity extends ThinkStoreActivity implements
		InAppPurchaseListener {

	private ListView creditListView = null;
	private Typeface mNornalTypeface = null;
	private static final String TAG = "CreditsStoreActivity";
	private ArrayList<ThinkStoreItem> itemsList = null;
	private ThinkStoreItem header = null;
	/**
	 * Kept as a field so that onResume and onPurchaseSuccessfull can update its balance text in
	 * place.
	 */
	ThinkStoreItem redeemRow = null;
	StoreAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.credits_store_activity);
		this.overridePendingTransition(R.anim.pull_right_out,
				R.anim.pull_right_in);
		creditListView = (ListView) this.findViewById(R.id.credits_list_view);
		creditListView.setDivider(null);

		mNornalTypeface = Typefaces.get(this, "fonts/OpenSans-Light.ttf");
		View.OnClickListener backClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		};

		View tempView = this.findViewById(R.id.left_arrow);
		tempView.setOnClickListener(backClick);

		tempView = this.findViewById(R.id.think_icon);
		tempView.setOnClickListener(backClick);
		ThinkEventsManager.logScreen(this, TAG);

		this.getStoreItemManager().registerPurchaseListener(this);

		ThinkUtils.setTopBarHomeListener(this);
		// init must run here because onResume, which always follows onCreate, dereferences
		// redeemRow and adapter.
		init();
	}

	private void init() 

	{
		ThinkPlayer player=ThinkPlayer.getPlayer();
		this.itemsList = ((ThinkStoreManager) this.getStoreItemManager())
				.getAllCreditsProducts();
		// The header is never added to itemsList; it supplies the header title and is the
		// Comparator passed to Collections.sort below.
		header = new ThinkStoreItem();
		header.setProductType(GenericStoreItem.STORE_ITEM_ITEM.None);
		
		header.setName("Credits");
		header.setSequenceId(-1);
		
		ThinkStoreItem freeRow = new ThinkStoreItem();
		freeRow.setProductType(GenericStoreItem.STORE_ITEM_ITEM.None);
		freeRow.setName("Free Credits");
		freeRow.setDescription("Score free credits here.");
		freeRow.setPrice("Go");
		freeRow.setSequenceId(-100);
		// Both in-app rows use the None product type, which makes getView give them the wide
		// button and always attach the tap handler.
		this.itemsList.add(0, freeRow);
		
		redeemRow = new ThinkStoreItem();
		redeemRow.setProductType(GenericStoreItem.STORE_ITEM_ITEM.None);
		redeemRow.setName("Redeem Credits");
		// Formats the balance with the device locale's grouping and passes a plural suffix as the
		// second argument: 2500 credits gives "2,500" and "s" in an English locale, while exactly
		// 1 gives "1" and an empty string.
		redeemRow.setDescription(String.format(getString(R.string.redeem_credits_text),NumberFormat.getInstance().format(player.getCreditsRemaining()),(player.getCreditsRemaining()==1?"":"s")));
		redeemRow.setPrice("Go");
		redeemRow.setSequenceId(-101);
		
		this.itemsList.add(0, redeemRow);

		// The tap handler sends position 0 to redeeming and position 1 to free credits, so the
		// comparator's ordering of sequence ids -101 and -100 must leave those rows in the first
		// two slots.
		Collections.sort(itemsList, header);

		View headerView = this.getLayoutInflater().inflate(
				R.layout.store_list_header, null);

		TextView tv = (TextView) headerView
				.findViewById(R.id.store_list_row_header);
		tv.setTypeface(mNornalTypeface);
		tv.setText(header.getName());
		headerView.findViewById(R.id.store_list_row_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						EinsteinPopupManager popupManger = new EinsteinPopupManager(
								(CreditsStoreActivity.this
										.findViewById(R.id.credits_info_parent_layout)),
								null);
						popupManger.showPopup();

					}
				});

		// Header views take no adapter position, so StoreAdapter's positions still start at the
		// first itemsList entry.
		creditListView.addHeaderView(headerView);
		adapter = new StoreAdapter();
		creditListView.setAdapter(adapter);
	}

	@Override
	public void onPurchaseSuccessfull(GenericStoreItem item) {
		try {
			// A failed cast or any other exception is printed and swallowed, which leaves the
			// balance text unrefreshed.
			ThinkStoreItem sItem = (ThinkStoreItem) item;
			ThinkUtils.getAlertBuilder(this, sItem.getPurchaseMessage(),
					"Congratulations", null, "Ok", null).show();
			redeemRow.setDescription(String.format(getString(R.string.redeem_credits_text),NumberFormat.getInstance().format(ThinkPlayer.getPlayer().getCreditsRemaining()),(ThinkPlayer.getPlayer().getCreditsRemaining()==1?"":"s")));
			adapter.notifyDataSetChanged();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing on every resume picks up balance changes made while another screen, such as
		// redeem or free credits, was in front.
		redeemRow.setDescription(String.format(getString(R.string.redeem_credits_text),NumberFormat.getInstance().format(ThinkPlayer.getPlayer().getCreditsRemaining()),(ThinkPlayer.getPlayer().getCreditsRemaining()==1?"":"s")));
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onPurchaseFailed(GenericStoreItem item) {

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
		this.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
		ThinkUtils.playSecondarySounds(this, R.raw.woosh);
	}

	class StoreAdapter extends BaseAdapter {

		@Override
		public int getCount() {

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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Recycled row views may still hold the previous row's state, so every button and icon
			// is set again below.
			final ThinkStoreItem item = itemsList.get(position);

			if (convertView == null) {
				convertView = CreditsStoreActivity.this.getLayoutInflater()
						.inflate(R.layout.store_layout_list_row_layout, null);
			}

			// Rows 0 and 1 are the redeem and free credits rows after sorting.
			View.OnClickListener rowClicked = new View.OnClickListener() {

				@Override
				public void onClick(View arg0) { 
					
				
					if(position==0)
					{
						ThinkEventsManager.logEvent(CreditsStoreActivity.this, "RedeemCreditsTap");
						Intent intent=new Intent(CreditsStoreActivity.this,RedeemCreditsActivity.class);
						startActivity(intent);
					}
					else if(position==1)
					{
						ThinkEventsManager.logEvent(CreditsStoreActivity.this, "FreeCreditsTap");
						Intent intent=new Intent(CreditsStoreActivity.this,FreeCreditsActivity.class);
						
						startActivity(intent);
					}
					else
					{
						// Every other row is a credit pack and goes through the store base class's
						// purchase flow.
						buyProduct(item);			
					}
					
					
				}
			};

			TextView tv = (TextView) convertView
					.findViewById(R.id.store_list_row_header);
			tv.setTypeface(mNornalTypeface);
			tv.setText(item.getName());

			tv = (TextView) convertView.findViewById(R.id.store_list_row_subtext);
			tv.setTypeface(mNornalTypeface);
			tv.setText(item.getDescription());
			
		
			Button btn=null;
			
			// Packs use the small price button and hide the wide one, and the in-app rows do the
			// reverse. Both are set every time because the recycled view may come from the other
			// kind of row.
			if(item.getProductType() !=GenericStoreItem.STORE_ITEM_ITEM.None)
			{
				convertView.findViewById(R.id.store_list_row_btn).setVisibility(View.GONE);
				btn=((Button) convertView.findViewById(R.id.store_list_row_small_btn));
			}
			else
			{
				convertView.findViewById(R.id.store_list_row_small_btn).setVisibility(View.GONE);
				btn=((Button) convertView.findViewById(R.id.store_list_row_btn));
			}
			btn.setVisibility(View.VISIBLE);
			
			// checkForAvailiblity runs first for every row, so it also rewrites the small button
			// on in-app rows, where that button is hidden. A pack gets a tap handler only when the
			// player has not bought platinum, and the in-app rows always get one.
			if (checkForAvailiblity(item, convertView)&&item.getProductType() !=GenericStoreItem.STORE_ITEM_ITEM.None) 
			{
				btn.setOnClickListener(rowClicked);
			}
			else if (item.getProductType() ==GenericStoreItem.STORE_ITEM_ITEM.None)
			{
				btn.setOnClickListener(rowClicked);
			}
		

			btn.setTypeface(mNornalTypeface);

			if (item.isOnSale()) {
				convertView.findViewById(R.id.store_row_discount_icon)
						.setVisibility(View.VISIBLE);
			} else {
				convertView.findViewById(R.id.store_row_discount_icon)
						.setVisibility(View.GONE);
			}

			convertView.setTag(item.getProductType());

			return convertView;
		}

		/**
		 * Returns true and shows the item's price when the player has not bought platinum.
		 * Otherwise it blanks the small button, gives it the availed background and returns false.
		 */
		private boolean checkForAvailiblity(ThinkStoreItem item,
				View convertView) {
			ThinkPlayer player = ThinkPlayer.getPlayer();
			boolean canBuy = false;
			Button btn = (Button) convertView
					.findViewById(R.id.store_list_row_small_btn);
			if (player.hasPurchasedPlatinum(CreditsStoreActivity.this)) {
				btn.setText("");
				btn.setBackgroundResource(R.drawable.option_availed_btn);
			} else {
				canBuy = true;
				btn.setText(item.getPrice());

			}
			return canBuy;
		}

	}

	/**
	 * Drives the credits info popup. The constructor looks up its views and makes the dimmed
	 * backdrop, the popup body and the thanks button each close it. showPopup starts the icon's
	 * frame animation, and 100 ms later AnimationHandler scales the popup in.
	 */
	public class EinsteinPopupManager implements Animation.AnimationListener,
			View.OnClickListener {

		private View popupBG = null;
		private TextView msgView;
		private ImageView iconView;
		private Animation popupBGAnim = null;
		private AnimationHandler animationHandler = null;
		private AnimationDrawable drawable;
		private View translucentBG;

		public EinsteinPopupManager(View parentLayout,
				IViewManagerCallback callBack) {

			msgView = (TextView) parentLayout
					.findViewById(R.id.credit_info_subheader_txt);
			((TextView) parentLayout.findViewById(R.id.credit_info_header))
					.setTypeface(Typefaces.get(msgView.getContext()
							.getApplicationContext(), "fonts/hooterall_jam.ttf"));

			// Setup the image view
			iconView = (ImageView) parentLayout
					.findViewById(R.id.einstein_icon);
			drawable = (AnimationDrawable) iconView.getDrawable();

			popupBG = parentLayout.findViewById(R.id.credit_info_popup_layout);

			// The popup's direct parent is used as the translucent backdrop and is shown and
			// hidden together with it.
			translucentBG = (View) popupBG.getParent();
			translucentBG.setOnClickListener(this);
			popupBG.setOnClickListener(this);

			// Thanks ok button.
			parentLayout.findViewById(R.id.credit_info_tahnks_btn)
					.setOnClickListener(this);

			((Button) parentLayout.findViewById(R.id.credit_info_tahnks_btn))
					.setTypeface(mNornalTypeface);
			

		}

		public void showPopup(String msg, GamePlayAcitivity.OnCompleteState callbackState,
				boolean isAnimating) {

			ThinkUtils.debugLog(TAG, "SHOW EINSTIEN POPUP WITH ANIMATION"
					+ isAnimating);
			msgView.setText(msg);
			msgView.setTypeface(Typefaces.get(msgView.getContext()
					.getApplicationContext(), "fonts/hooterall_jam.ttf"));

			// Start the animation.
			drawable.start();
			if (animationHandler == null) {
				animationHandler = new AnimationHandler(this);

			}
			// Message 1 reaches AnimationHandler, which calls startAnimation on the UI thread
			// after the delay; each call queues one more reveal.
			animationHandler.sendEmptyMessageDelayed(1, 100);



		}


		public void showPopup() {

			msgView.setTypeface(Typefaces.get(msgView.getContext()
					.getApplicationContext(), "fonts/hooterall_jam.ttf"));

			// Start the animation.
			drawable.start();
			if (animationHandler == null) {
				animationHandler = new AnimationHandler(this);

			}
			animationHandler.sendEmptyMessageDelayed(1, 100);
		}

		private void startAnimation() {
			translucentBG.setVisibility(View.VISIBLE);
			// The scale animation is loaded and attached once, then reset and restarted on later
			// shows so the same instance is reused.
			if (popupBGAnim == null) {
				popupBGAnim = AnimationUtils.loadAnimation(
						translucentBG.getContext(),
						R.anim.einstien_bg_scale_anim);
				popupBG.setAnimation(popupBGAnim);
			} else {
				popupBGAnim.reset();
			}
			popupBGAnim.start();
			popupBG.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAnimationEnd(Animation arg0) {

		}

		@Override
		public void onAnimationRepeat(Animation arg0) {

		}

		@Override
		public void onAnimationStart(Animation arg0) {
			popupBG.setVisibility(View.VISIBLE);
		}

		@Override
		public void onClick(View v) {

			hidePopup();
		}

		private void hidePopup() {

			popupBG.setVisibility(View.GONE);
			translucentBG.setVisibility(View.GONE);
		}

	}

	/**
	 * Static, with a weak reference, so pending delayed messages do not keep the popup manager,
	 * and through it the activity, from being collected.
	 */
	static class AnimationHandler extends Handler {
		private WeakReference<EinsteinPopupManager> ref = null;

		public AnimationHandler(EinsteinPopupManager obj) {
			ref = new WeakReference<EinsteinPopupManager>(obj);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ref.get().startAnimation();
		}

	}

}
