package com.solrirel.think.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.obvorix.inapphelper_version3.util.IabHelper;
import com.solrirel.think.R;
import com.solrirel.think.pojo.ThinkPlayer;
import com.solrirel.think.server.ThinkServerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CreditsStoreTest
{
	@After
	public void tearDown()
	{
		IabHelper.setBoughtForTest();
		ThinkServerStandIn.stop();
	}

	@Test
	public void theCreditsStoreSellsPaidCreditPacks() throws Exception
	{
		CreditsStoreActivity credits = openCreditsStore();
		ListView list = (ListView) credits.findViewById(R.id.credits_list_view);
		String[] rows = {"Credits", "Redeem Credits You have 0 credits to redeem. Go", "Free Credits Score free credits here. Go",
				"1,000 Credits A pack of 1,000 credits. $0.99", "5,000 Credits A pack of 5,000 credits. $3.99"};
		assertEquals(rows.length, list.getAdapter().getCount());
		for (int i = 1; i < rows.length; i++)
			assertEquals(rows[i], (text(list, i, R.id.store_list_row_header) + " " + text(list, i, R.id.store_list_row_subtext) + " "
					+ text(list, i, i < 3 ? R.id.store_list_row_btn : R.id.store_list_row_small_btn)).trim());
		ThinkTestSupport.row(list, 1).findViewById(R.id.store_list_row_btn).performClick();
		assertEquals(RedeemCreditsActivity.class.getName(), shadowOf(credits).getNextStartedActivity().getComponent().getClassName());
		ThinkTestSupport.row(list, 2).findViewById(R.id.store_list_row_btn).performClick();
		assertEquals(FreeCreditsActivity.class.getName(), shadowOf(credits).getNextStartedActivity().getComponent().getClassName());

		IabHelper.setBoughtForTest("com.solrirel.think.inapp.credits1000");
		ThinkTestSupport.row(list, 3).findViewById(R.id.store_list_row_small_btn).performClick();
		ThinkTestSupport.idle();
		assertEquals(1000, ThinkPlayer.getPlayer().getCreditsRemaining());
		assertEquals("You received 1000 Credits.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("You have 1,000 credits to redeem.", text(list, 1, R.id.store_list_row_subtext));

		IabHelper.setBoughtForTest("com.solrirel.think.inapp.credits5000");
		ThinkTestSupport.row(list, 4).findViewById(R.id.store_list_row_small_btn).performClick();
		ThinkTestSupport.idle();
		assertEquals(6000, ThinkPlayer.getPlayer().getCreditsRemaining());
		assertEquals("You received 5000 Credits.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	// Home, Shop, then the store's "Earn & Redeem Credits" row.
	static CreditsStoreActivity openCreditsStore() throws Exception
	{
		HomeScreenActivity home = ThinkTestSupport.startGame();
		home.findViewById(R.id.shop_btn).performClick();
		StoreActivity store = (StoreActivity) ThinkTestSupport.open(shadowOf(home).getNextStartedActivity());
		ThinkTestSupport.row((ListView) store.findViewById(R.id.store_list_view), 5).findViewById(R.id.store_list_row_btn).performClick();
		return (CreditsStoreActivity) ThinkTestSupport.open(shadowOf(store).getNextStartedActivity());
	}

	static String text(ListView list, int position, int id)
	{
		return ((TextView) ThinkTestSupport.row(list, position).findViewById(id)).getText().toString();
	}
}
