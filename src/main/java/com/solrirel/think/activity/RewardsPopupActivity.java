/*
 * Shows the daily reward popup, taking an optional ThinkRewards from the intent extra
 * CLAIMABLE_REWARD. onCreate styles the views and picks the greeting from game progress; onResume
 * either offers the reward on the claim button or turns that button into a countdown to the next
 * claim. Claiming asks the server first and credits hints or credits only after it succeeds. Every
 * close path goes through onBackPressed, and onStop cancels the countdown and fetches server time
 * to update the daily open count.
 */
package com.solrirel.think.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.solrirel.think.R;
import com.solrirel.think.ThinkEventsManager;
import com.solrirel.think.Typefaces;
import com.solrirel.think.network.IAsyncResponse;
import com.solrirel.think.network.ThinkSocial;
import com.solrirel.think.pojo.JuneBaseActivity;
import com.solrirel.think.pojo.ThinkGame;
import com.solrirel.think.pojo.ThinkPlayer;
import com.solrirel.think.pojo.ThinkRewards;

import java.util.Calendar;

import org.json.JSONObject;

public class RewardsPopupActivity extends JuneBaseActivity  implements View.OnClickListener{
	/**
	 * Null when the intent carries no CLAIMABLE_REWARD extra, which switches the popup to
	 * countdown mode.
	 */
	ThinkRewards reward = null;
	
	private Typeface normalTypeface;
	private TextView header = null;
	private TextView subHeader = null;
	private Button claimBtn = null;
	private Typeface lightTypeface = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.credits_info_popup_layout);
		this.overridePendingTransition(R.anim.popup_fade_in, R.anim.dummy);
		reward = (ThinkRewards)this.getIntent().getSerializableExtra("CLAIMABLE_REWARD");
		normalTypeface = Typefaces.get(this, "fonts/OpenSans-Regular.ttf");
		lightTypeface = Typefaces.get(this, "fonts/OpenSans-Light.ttf");
		
		header = (TextView)findViewById(R.id.credit_info_header);
		header.setTypeface(normalTypeface);
		subHeader = (TextView)findViewById(R.id.credit_info_subheader_txt);
		subHeader.setTypeface(lightTypeface);
		claimBtn = (Button)findViewById(R.id.credit_info_tahnks_btn);
		claimBtn.setTypeface(normalTypeface);
		claimBtn.setOnClickListener(this);
		try {
		 // The greeting is "Welcome back!" only when the unanswered question id parses above 0 and
		 // the level id is above 1; a question id of "5" on level 1 gives "Welcome!", and any
		 // exception along the chain, such as a non-numeric id, also gives "Welcome!".
		 if(Integer.parseInt(ThinkGame.getInstance().getCurrentLevel().getCurrentUnAnsweredQuestion().getId()) > 0
				 && ThinkGame.getInstance().getCurrentLevel().getId() > 1 ) {
			 header.setText("Welcome back!");
		 } else {
			 header.setText("Welcome!");
		 }
		} catch(Exception ex) {
			ex.printStackTrace();
			header.setText("Welcome!");
		}
		// Taps on the backdrop reach the else branch of onClick and close the popup.
		findViewById(R.id.credit_info_top_parent_layout).setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the countdown is rebuilt each time the popup comes back to the
		// front.
		if(reward == null) {
			subHeader.setText("There are no rewards at this time.\n Try again in");
			claimBtn.setText("OK");
			initDailyBonus(claimBtn);
		} else {
			subHeader.setText("You have received a reward for playing Think.");
			// With a value of 3 and a type string of Hints the button reads "Claim 3 Hints".
			claimBtn.setText(String.format("Claim %d %s", reward.getValue(), reward.getTypeString()));
		}
	}
	
	@Override
	public void onClick(View v){
		if(v.getId() == claimBtn.getId()){
			if(reward != null) {
				ThinkUtils.showProgress(this);
				ThinkSocial.claimDailyReward(reward.getDayOffset(), new IAsyncResponse() {
					@Override
					public void onSuccess(Object response) {
						// Crediting and the claim event happen only when markAsClaimed returns
						// true; otherwise the popup still closes without adding anything.
						if(reward.markAsClaimed()) {
							if(reward.getType() == ThinkRewards.DailyRewardType.DailyRewardTypeHints)
								ThinkPlayer.getPlayer().incrementHints(RewardsPopupActivity.this, reward.getValue());
							else
								ThinkPlayer.getPlayer().incrementCreditsCount(RewardsPopupActivity.this, reward.getValue());
							// The day number is the offset plus one, so an offset of 0 logs
							// DailyRewardsClaimedD1.
							ThinkEventsManager.logEvent(RewardsPopupActivity.this, String.format("DailyRewardsClaimedD%d",reward.getDayOffset()+1));
						}
						ThinkUtils.cancelProgress();
						onBackPressed();
					}

					@Override
					public void onError() {
						// On failure the popup stays open with an alert, so the user can tap claim
						// again.
						ThinkUtils.getAlertBuilder(RewardsPopupActivity.this, 
								"Can't claim reward at this time. Try again later.", 
								null, null, "Ok", null).show();
						ThinkUtils.cancelProgress();
					}
				});
			} else { 
				onBackPressed();
			}
		} else {
			onBackPressed();
		}
	}
	
	@Override
	public void onBackPressed(){
		// Logged on every close, including after a successful claim and taps on the backdrop.
		ThinkEventsManager.logEvent(this, "DailyRewardsBackTap");
		Animation animation = AnimationUtils.loadAnimation(RewardsPopupActivity.this, R.anim.pull_from_bottom);
		animation.setDuration(250);
		animation.setFillBefore(true);
		animation.setAnimationListener(new Animation.AnimationListener() {
            @Override 
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation)  {}
            @Override
            public void onAnimationEnd(Animation animation) {
        		finish();
            }
       });
       findViewById(R.id.credit_info_top_parent_layout).startAnimation(animation); 
       overridePendingTransition(R.anim.dummy, R.anim.pull_from_bottom);
	   ThinkUtils.playSecondarySounds(this, R.raw.woosh);
	}
	
	/**
	 * Shared by each onTick and the debug log below, which both overwrite them.
	 */
	CountDownTimer countDownTimer = null;
	int minutes;
	int seconds;
	int hours;
	/**
	 * The last claimed time stamp is multiplied by 1000 as seconds, so a value of 1000 gives a
	 * next time of 1,000,000 + 86,400,000 = 87,400,000 ms.
	 */
	public void initDailyBonus(final TextView countDownView) {
		// the next reward becomes available one day after the last claim
		final long nextTime = (ThinkRewards.getLastClaimedTimeStamp() * 1000)
				+ (86400 * 1000);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(ThinkGame.getLastOpenedTimeStamp());
		// The comparison uses the last opened time stamp rather than the device clock, and the
		// countdown length is taken from that same value.
		if (cal.getTimeInMillis() > nextTime) {
			ThinkUtils.debugLog("FREE COINS AVAILABLE", "VAILABALE*********");
			if(countDownView != null)
				countDownView.setText("Claim 50 coins");
		} else {
			// A previous timer is cancelled because each resume calls this again, which would
			// otherwise leave two timers writing the same button.
			if(countDownTimer != null)
				countDownTimer.cancel();
			countDownTimer = new CountDownTimer((nextTime - cal.getTimeInMillis()), 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					// seconds holds the leftover milliseconds and is divided by 1000 only when
					// formatted; 3,725,000 ms gives minutes 62, leftover 5,000, hours 1, minutes
					// 2, shown as 01h 02m 05s.
					minutes = (int) (millisUntilFinished / 60000);
					seconds = (int) (millisUntilFinished % 60000);
					hours = minutes / 60;
					minutes = minutes % 60;
					if(countDownView != null) {
						countDownView.setText(String.format("%02dh %02dm %02ds",hours,minutes,seconds/1000));
						countDownView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
						countDownView.setTextColor(getResources().getColor(R.color.txt_black));
					}
				}

				@Override
				public void onFinish() {
					
					subHeader.setText("You have received a reward for playing Think.");
					countDownView.setText("Claim 50 coins");
				}
			};
			countDownTimer.start();

			// Recomputes hours and minutes from the full remaining time only for the debug log.
			minutes = (int) ((nextTime - cal.getTimeInMillis()) / 60000);
			hours = minutes / 60;
			minutes = minutes % 60;
			ThinkUtils.debugLog("FREE COINS WILL BE AVAILABLE AFTER",
					"VAILABALE*********" + hours + " :: " + minutes);
		}
	}
	@Override
	public void onStop(){
		super.onStop();
		if(countDownTimer != null)
			countDownTimer.cancel();
		// The server reply's ts field goes to calculateDailyOpenCount; optLong yields 0 when ts is
		// missing, and an error does nothing.
		ThinkSocial.getServerTime(new IAsyncResponse() {
			
			@Override
			public void onSuccess(Object response) {
				ThinkGame.calculateDailyOpenCount(((JSONObject)response).optLong("ts"));
			}
			
			@Override
			public void onError() {
			}
		});
	}
}
