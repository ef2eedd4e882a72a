package com.solrirel.think.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.solrirel.think.R;
import com.solrirel.think.pojo.ThinkPlayer;
import com.solrirel.think.server.ThinkServerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SendGiftsActivityTest
{
	@After
	public void tearDown()
	{
		ThinkServerStandIn.stop();
	}

	private String nextScreen(HomeScreenActivity home)
	{
		return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
	}

	private String row(SendGiftsActivity send)
	{
		ListView list = (ListView) send.findViewById(R.id.send_gift_friends_listview);
		return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.gift_row_header_text)).getText().toString();
	}

	@Test
	public void offeredOnPlayOnceADaySendsToTheChosenFriendsOrSkips() throws Exception
	{
		final HomeScreenActivity home = ThinkTestSupport.startGame();
		ThinkTestSupport.signIn(home);
		ThinkPlayer.getPlayer().setCanSendGifts();
		ThinkTestSupport.waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return ThinkPlayer.getPlayer().HasServerGifts();
			}
		});
		home.findViewById(R.id.play_btn).performClick();
		ThinkTestSupport.next(home).onBackPressed();
		ThinkTestSupport.waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return !ThinkServerStandIn.received("acceptServerGifts").isEmpty();
			}
		});
		ThinkTestSupport.resume(home);
		SendGiftsActivity send = (SendGiftsActivity) ThinkTestSupport.next(home);
		send.findViewById(R.id.send_gift_skip).performClick();
		assertTrue(send.isFinishing());
		ThinkTestSupport.resume(home);
		assertEquals(GamePlayAcitivity.class.getName(), nextScreen(home));

		ThinkPlayer.getPlayer().setCanSendGifts();
		home.findViewById(R.id.play_btn).performClick();
		send = (SendGiftsActivity) ThinkTestSupport.next(home);
		send.findViewById(R.id.send_gift_choose_btn).performClick();
		ThinkTestSupport.pick(send, 0, 1);
		assertEquals("Send Asha a hint.", row(send));
		ListView list = (ListView) send.findViewById(R.id.send_gift_friends_listview);
		list.getAdapter().getView(0, null, list).performClick();
		ThinkTestSupport.pick(send, 1);
		assertEquals("Send Ben a hint.", row(send));
		send.findViewById(R.id.send_gift_choose_btn).performClick();
		ThinkTestSupport.waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return "Gifts was send to your friends.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
			}
		});
		assertEquals("100000000000001", ThinkServerStandIn.received("sendGiftsToFriends").get(0).get("fbid"));
		assertEquals("[\"100000000000003\"]", ThinkServerStandIn.received("sendGiftsToFriends").get(0).get("friends"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ThinkTestSupport.idle();
		assertTrue(send.isFinishing());
		ThinkTestSupport.resume(home);
		assertEquals(GamePlayAcitivity.class.getName(), nextScreen(home));

		home.findViewById(R.id.play_btn).performClick();
		assertEquals(GamePlayAcitivity.class.getName(), nextScreen(home));
		assertEquals(1, ThinkServerStandIn.received("sendGiftsToFriends").size());
	}
}
