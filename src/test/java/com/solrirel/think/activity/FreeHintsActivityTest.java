package com.solrirel.think.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ListView;

import com.solrirel.think.R;
import com.solrirel.think.pojo.ThinkPlayer;
import com.solrirel.think.server.ThinkServerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FreeHintsActivityTest
{
	@After
	public void tearDown()
	{
		ThinkServerStandIn.stop();
	}

	private void tap(FreeHintsActivity free, int button)
	{
		free.findViewById(button).performClick();
		ThinkTestSupport.idle();
	}

	private void answer(int button)
	{
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		ThinkTestSupport.idle();
	}

	private String text(FreeHintsActivity free, int button)
	{
		return ((Button) free.findViewById(button)).getText().toString();
	}

	@Test
	public void eachWayGivesItsHintOnceAndTheRowsShowIt() throws Exception
	{
		HomeScreenActivity home = ThinkTestSupport.startGame();
		home.findViewById(R.id.shop_btn).performClick();
		StoreActivity store = (StoreActivity) ThinkTestSupport.open(shadowOf(home).getNextStartedActivity());
		ListView list = (ListView) store.findViewById(R.id.store_list_view);
		Adapter rows = list.getAdapter();
		View freeRow = rows.getView(rows.getCount() - 2, null, list);
		freeRow.findViewById(R.id.store_list_row_btn).performClick();
		FreeHintsActivity free = (FreeHintsActivity) ThinkTestSupport.open(shadowOf(store).getNextStartedActivity());
		ThinkPlayer player = ThinkPlayer.getPlayer();
		int hints = player.getHintsRemaining();

		tap(free, R.id.free_hints_login_to_fb_btn);
		assertEquals(true, free.isLoggedIn());
		assertEquals(hints + 1, player.getHintsRemaining());
		answer(DialogInterface.BUTTON_POSITIVE);

		tap(free, R.id.free_hints_share_fb_btn);
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(hints + 1, player.getHintsRemaining());
		tap(free, R.id.free_hints_share_fb_btn);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(hints + 2, player.getHintsRemaining());

		tap(free, R.id.free_hints_tweet_btn);
		assertEquals("https://twitter.com/intent/tweet", shadowOf(free).getNextStartedActivity().getData().toString().split("\\?")[0]);
		ThinkTestSupport.resume(free);
		assertEquals(hints + 3, player.getHintsRemaining());

		tap(free, R.id.free_hints_rate_btn);
		assertEquals(ThinkUtils.getPlatformBaseUrl() + "com.solrirel.think", shadowOf(free).getNextStartedActivity().getData().toString());
		ThinkTestSupport.resume(free);
		assertEquals(hints + 4, player.getHintsRemaining());

		int[] ways = { R.id.free_hints_login_to_fb_btn, R.id.free_hints_share_fb_btn, R.id.free_hints_tweet_btn, R.id.free_hints_rate_btn };
		for (int way : ways)
		{
			assertEquals("", text(free, way));
			tap(free, way);
			assertEquals("You have already claimed this free hint", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			answer(DialogInterface.BUTTON_POSITIVE);
			ThinkTestSupport.resume(free);
		}
		assertEquals(hints + 4, player.getHintsRemaining());
		FreeHintsActivity again = (FreeHintsActivity) ThinkTestSupport.open(new Intent(home, FreeHintsActivity.class));
		for (int way : ways)
			assertEquals("", text(again, way));

		tap(free, R.id.free_hints_invite_btn);
		assertEquals(InviteFriendsActivity.class.getName(), shadowOf(free).getNextStartedActivity().getComponent().getClassName());
	}
}
