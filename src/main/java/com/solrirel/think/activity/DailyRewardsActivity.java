/*
 * Shows every reward from ThinkRewards in a grid and styles each cell by its state: already
 * claimed, claimable today, or still ahead. A cell's look depends only on that reward's flags and
 * on today's reward. The light font goes on the claim button and the three text views of every
 * cell.
 */
package com.solrirel.think.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.solrirel.think.R;
import com.solrirel.think.Typefaces;
import com.solrirel.think.pojo.JuneBaseActivity;
import com.solrirel.think.pojo.ThinkRewards;

import java.util.ArrayList;

public class DailyRewardsActivity extends JuneBaseActivity {

	private GridView gridView = null;

	private RewardAdapter adapter = null;
	private Typeface mTypefaces = null;

	/**
	 * Loaded once in onCreate, and the adapter takes both its count and its cells from this list.
	 */
	private ArrayList<ThinkRewards> rewardList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.daily_rewards_layout);

		mTypefaces = Typefaces.get(this, "fonts/OpenSans-Light.ttf");

		gridView = (GridView) this.findViewById(R.id.daily_rewards_grid_view);

		rewardList = ThinkRewards.getAllRewards();
		adapter = new RewardAdapter();

		gridView.setAdapter(adapter);
	}

	private class RewardAdapter extends BaseAdapter {


		@Override
		public int getCount() {
			return rewardList.size();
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
			final ThinkRewards reward=rewardList.get(position);
			if (convertView == null) {
				convertView = DailyRewardsActivity.this.getLayoutInflater()
						.inflate(R.layout.daily_rewards_grid_row, null);
			}

			

			Button claim = (Button) convertView
					.findViewById(R.id.daily_rewards_claim_button);
			claim.setTypeface(mTypefaces);

			// The claimed check comes first, so today's reward shows as claimed once taken, even
			// while a gift is still reported available.
			if (reward.isClaimed()) 
			{
				convertView.findViewById(R.id.daily_rewards_column_bg).setBackgroundResource(R.drawable.grey_btn);
				claim.setText("");
				claim.setBackgroundResource(R.drawable.daily_bonus_already_claimed_selecto);
			}
			else if (ThinkRewards.isGiftAvailable() && reward.getDayOffset() == ThinkRewards.getTodaysReward(null).getDayOffset())
			{
				// A cell is claimable only when a gift is available and its day offset matches
				// today's reward. With today's offset 3, only the cell whose offset is 3 turns
				// blue and shows the claim text.
				convertView.findViewById(R.id.daily_rewards_column_bg).setBackgroundResource(R.drawable.blue_button_selector);
				claim.setText(R.string.claim);
				claim.setBackgroundResource(R.drawable.blue_button_selector);
			} 
			else {
				 // Every other unclaimed cell gets the future look. Each branch sets both
				 // backgrounds and the button text because grid cells are recycled between
				 // positions.
				 convertView.findViewById(R.id.daily_rewards_column_bg).setBackgroundResource(R.drawable.grey_btn);
				 
				claim.setText("");
				claim.setBackgroundResource(R.drawable.daily_bonus_future_selector);
			}

			TextView tv = (TextView) convertView
					.findViewById(R.id.daily_rewards_credits_count_text_view);
			tv.setTypeface(mTypefaces);

			tv = (TextView) convertView
					.findViewById(R.id.daily_rewards_credits_text_view);
			tv.setTypeface(mTypefaces);

			tv = (TextView) convertView
					.findViewById(R.id.daily_rewards_date_text_view);
			tv.setTypeface(mTypefaces);

			return convertView;
		}


	}
}
