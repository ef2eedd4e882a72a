package com.solrirel.think.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.solrirel.think.R;
import com.solrirel.think.pojo.ThinkGame;
import com.solrirel.think.pojo.ThinkPlayer;
import com.solrirel.think.pojo.ThinkRewards;
import com.solrirel.think.server.ThinkServerStandIn;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DailyRewardsTest
{
	@After
	public void tearDown()
	{
		ThinkServerStandIn.stop();
	}

	@Test
	public void todaysRewardIsClaimedOnceAndTheDaysAreListed() throws Exception
	{
		final HomeScreenActivity home = ThinkTestSupport.startGame();
		RewardsPopupActivity popup = openGift(home);
		assertEquals("You have received a reward for playing Think.", text(popup, R.id.credit_info_subheader_txt));
		assertEquals("Claim 10 CREDITS", text(popup, R.id.credit_info_tahnks_btn));
		popup.findViewById(R.id.credit_info_tahnks_btn).performClick();
		ThinkTestSupport.waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return ThinkPlayer.getPlayer().getCreditsRemaining() == 10;
			}
		});
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(popup.isFinishing());
		assertEquals("0", ThinkServerStandIn.received("claimDailyReward").get(0).get("day"));

		popup = openGift(home);
		assertEquals("There are no rewards at this time.\n Try again in", text(popup, R.id.credit_info_subheader_txt));
		assertTrue(text(popup, R.id.credit_info_tahnks_btn), text(popup, R.id.credit_info_tahnks_btn).matches("2[0-3]h \\d\\dm \\d\\ds"));
		popup.findViewById(R.id.credit_info_tahnks_btn).performClick();
		assertEquals(10, ThinkPlayer.getPlayer().getCreditsRemaining());

		DailyRewardsActivity days = (DailyRewardsActivity) ThinkTestSupport.open(new Intent(home, DailyRewardsActivity.class));
		GridView grid = (GridView) days.findViewById(R.id.daily_rewards_grid_view);
		assertEquals(10, grid.getAdapter().getCount());
	}

	// Taps the home screen's gift button and opens the reward popup it brings once the server has answered.
	private static RewardsPopupActivity openGift(final HomeScreenActivity home) throws Exception
	{
		home.findViewById(R.id.share_btn).performClick();
		ThinkTestSupport.waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return shadowOf(home).peekNextStartedActivity() != null;
			}
		});
		return (RewardsPopupActivity) ThinkTestSupport.open(shadowOf(home).getNextStartedActivity());
	}

	private static String text(RewardsPopupActivity popup, int id)
	{
		return ((TextView) popup.findViewById(id)).getText().toString();
	}

	@Test
	public void aHintsRewardIsSavedAndOfferedAsHints() throws Exception
	{
		final HomeScreenActivity home = ThinkTestSupport.startGame();
		ThinkTestSupport.waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return ThinkGame.getLastOpenedTimeStamp() != 0;
			}
		});
		// the server's rewards list, saved as the daily rewards call saves it, then today's reward offered as the home screen offers it
		ThinkRewards.saveRewards(ThinkRewards.getDailyRewardsMapFromJSONArray(new JSONArray("[{'d':0,'v':3,'rt':'Hints','cs':false}]")));
		RewardsPopupActivity popup = (RewardsPopupActivity) ThinkTestSupport.open(new Intent(home, RewardsPopupActivity.class)
				.putExtra("CLAIMABLE_REWARD", ThinkRewards.getTodaysReward(null)));
		assertEquals("Claim 3 HINTS", text(popup, R.id.credit_info_tahnks_btn));
		final int hints = ThinkPlayer.getPlayer().getHintsRemaining();
		popup.findViewById(R.id.credit_info_tahnks_btn).performClick();
		ThinkTestSupport.waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return ThinkPlayer.getPlayer().getHintsRemaining() == hints + 3;
			}
		});
		assertEquals(0, ThinkPlayer.getPlayer().getCreditsRemaining());
	}
}
