/*
 * Lists every credit redemption item with a button whose label and state reflect what the player
 * already owns, and redeems an item after a confirmation dialog. onCreate wires the back controls,
 * loads the items into MyAdapter and shows the remaining credit balance. Each getView call decides
 * clickability through checkForAvailiblity and attaches dialogs that log Tap, Success or Cancel
 * events under the item's event name. A successful redemption refreshes the balance and redraws
 * the list, so availability is recomputed.
 */
package com.solrirel.think.activity;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.solrirel.think.R;
import com.solrirel.think.ThinkEventsManager;
import com.solrirel.think.Typefaces;
import com.solrirel.think.pojo.JuneBaseActivity;
import com.solrirel.think.pojo.ThinkCreditRedemptionItem;
import com.solrirel.think.pojo.ThinkPlayer;

import java.text.NumberFormat;
import java.util.ArrayList;

public class RedeemCreditsActivity extends JuneBaseActivity {
	private static final String TAG = "RedeemCreditsActivity";
	private int[] text_view_ids = { R.id.redeem_credits_heading,
			R.id.redeem_credits_count_header };
	private Typeface mTypeface = null;
	private ListView redeemListView = null;
	private ArrayList<ThinkCreditRedemptionItem> mList = null;
	private MyAdapter mAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.redeem_credits_layout);
		redeemListView = (ListView) findViewById(R.id.redeem_credit_list_view);
		redeemListView.setDivider(null);
		mTypeface = Typefaces.get(this, "fonts/OpenSans-Light.ttf");
		// Both the back arrow and the app icon leave through onBackPressed.
		View.OnClickListener backClick = new View.OnClickListener(){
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
			((TextView) findViewById(id)).setTypeface(mTypeface);
		}
		init();
		setCreditsCountTextView();
	}
	
	private void setCreditsCountTextView() {
		TextView tv = (TextView) findViewById(R.id.redeem_credits_count_header);
		// Formats the balance with the default locale's grouping, so 12345 credits appear as
		// 12,345 in a US locale, inside the credits_header_text format string.
		tv.setText(String.format(getString(R.string.credits_header_text), NumberFormat.getInstance().format(ThinkPlayer.getPlayer().getCreditsRemaining())));	
	}

	private void init() {
		mList = ThinkCreditRedemptionItem.getAllItems();
		mAdapter = new MyAdapter();
		redeemListView.setAdapter(mAdapter);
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
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.redeem_list_row_layout, null);
			}
			final ThinkCreditRedemptionItem item = mList.get(position);
			TextView tv = (TextView) convertView.findViewById(R.id.redeem_credits_header);
			tv.setTypeface(mTypeface);
			tv.setText(item.getName());
			tv = (TextView) convertView.findViewById(R.id.redeem_credits_subheader);
			tv.setTypeface(mTypeface);
			tv.setText(item.getDescription());
			Button btn = (Button) convertView.findViewById(R.id.redeem_credits_btn);
			btn.setTypeface(mTypeface);
			// Built per row so that it captures this row's item. The positive button redeems, and
			// any other button, including negative, logs a Cancel event.
			final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
				@Override
			    public void onClick(DialogInterface dialog, int which) {
			        switch (which){
			        case DialogInterface.BUTTON_POSITIVE:
			        	dialog.cancel();
			            item.redeem(RedeemCreditsActivity.this);
			            // Refreshes the balance and redraws all rows, since a redemption can
			            // change which items checkForAvailiblity reports as owned.
			            setCreditsCountTextView();
			           	mAdapter.notifyDataSetChanged();
			           	ThinkEventsManager.logEvent(RedeemCreditsActivity.this, new StringBuilder().append(item.getEventName()).append("Success").toString());
			            break;

			        default:
			        	ThinkEventsManager.logEvent(RedeemCreditsActivity.this, new StringBuilder().append(item.getEventName()).append("Cancel").toString());
			            break;
			        }
			    }
			};
			
			// Clears any listener left on a recycled row, so a row that is not clickable now
			// cannot fire the previous item's handler.
			btn.setOnClickListener(null);
			if(checkForAvailiblity(item, convertView)) {
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// canRedeem decides between the confirmation dialog and the shortfall
						// notice; the Tap event is logged in both cases.
						if (item.canRedeem()) {
							ThinkUtils.getAlertBuilder(
									RedeemCreditsActivity.this,
									item.getConfirmationMessage(),
									"Redeem Credits",
									onClickListener, "Ok", "Cancel").show();
						} else {
							// For example, an item needing 500 credits shows "You need atleast 500
							// credits to redeem" followed by its name.
							ThinkUtils.getAlertBuilder(
									RedeemCreditsActivity.this,
									String.format("You need atleast %d credits to redeem %s", item.getCreditPointsRequired(), item.getName()),
									"Not Enough Credits",
									null, "Ok", "Cancel").show();
						}
						ThinkEventsManager.logEvent(RedeemCreditsActivity.this, new StringBuilder().append(item.getEventName()).append("Tap").toString());
					}
				});
			}
			return convertView;
		}
		
		/**
		 * Decides in priority order. Platinum marks every item as availed and none as clickable.
		 * Premium marks premium and ad-free items as availed and leaves the rest clickable.
		 * Removed ads marks only ad-free items as availed. Otherwise the item is clickable.
		 * Availed items get an empty label and the availed background.
		 */
		private boolean checkForAvailiblity(ThinkCreditRedemptionItem item, View convertView) {
			boolean clickable = false;
			ThinkPlayer player = ThinkPlayer.getPlayer();
			Button btn = (Button) convertView.findViewById(R.id.redeem_credits_btn);
			if(player.hasPurchasedPlatinum(RedeemCreditsActivity.this)) {
				btn.setText("");
				btn.setBackgroundResource(R.drawable.option_availed_btn);
			} else if(player.hasPurchasedPremium(RedeemCreditsActivity.this)) {
				if(item.isPremium() || item.isAdFree()) {
					btn.setText("");
					btn.setBackgroundResource(R.drawable.option_availed_btn);		
				} else {
					clickable = true;
					btn.setText(NumberFormat.getInstance().format(item.getCreditPointsRequired()));
				}
			} else if(player.hasAdRemoved(RedeemCreditsActivity.this) && item.isAdFree()) {
				btn.setText("");
				btn.setBackgroundResource(R.drawable.option_availed_btn);
			} else {
				clickable = true;
				// Premium players see the plain formatted price, while this fallback appends "
				// cr", so 1500 becomes "1,500 cr" in a US locale.
				btn.setText(new StringBuilder().append(NumberFormat.getInstance().format(item.getCreditPointsRequired())).append(" cr").toString());
			}
			return clickable;
		}
	}
}
