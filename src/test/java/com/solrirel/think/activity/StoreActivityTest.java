package com.solrirel.think.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obvorix.inapphelper_version3.util.IabHelper;
import com.solrirel.think.R;
import com.solrirel.think.pojo.ThinkPlayer;
import com.solrirel.think.purchases.ThinkStoreItem;
import com.solrirel.think.server.ThinkServerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest
{
	@After
	public void tearDown()
	{
		IabHelper.setBoughtForTest();
		IabHelper.setOwnedAtStartup();
		ThinkServerStandIn.stop();
	}

	@Test
	public void theHintStoreSellsOnlyWhatIsPaid() throws Exception
	{
		HomeScreenActivity home = ThinkTestSupport.startGame();
		home.findViewById(R.id.shop_btn).performClick();
		StoreActivity store = (StoreActivity) ThinkTestSupport.open(shadowOf(home).getNextStartedActivity());
		ListView list = (ListView) store.findViewById(R.id.store_list_view);
		String[] rows = {"Store", "Pack of 3 Hints $1.99", "Go Premium! $4.99", "Platinum $39.99", "Free Hints Go", "Earn & Redeem Credits Go"};
		assertEquals(rows.length, list.getAdapter().getCount());
		for (int i = 1; i < rows.length; i++)
			assertEquals(rows[i], text(list, i, R.id.store_list_row_header) + " " + text(list, i, i < 4 ? R.id.store_list_row_small_btn : R.id.store_list_row_btn));
		ThinkTestSupport.row(list, 4).findViewById(R.id.store_list_row_btn).performClick();
		assertEquals(FreeHintsActivity.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());
		ThinkTestSupport.row(list, 5).findViewById(R.id.store_list_row_btn).performClick();
		assertEquals(CreditsStoreActivity.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());

		ThinkPlayer player = ThinkPlayer.getPlayer();
		ThinkTestSupport.row(list, 1).findViewById(R.id.store_list_row_small_btn).performClick();
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait instanceof ProgressDialog && wait.isShowing());
		ThinkTestSupport.idle();
		assertFalse(wait.isShowing());
		assertEquals(3, player.getHintsRemaining());

		IabHelper.setBoughtForTest(ThinkStoreItem.BUY_HINTS);
		ThinkTestSupport.row(list, 1).findViewById(R.id.store_list_row_small_btn).performClick();
		ThinkTestSupport.idle();
		assertEquals(6, player.getHintsRemaining());
		assertEquals("You received 3 hints.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		IabHelper.setBoughtForTest(ThinkStoreItem.BUY_PREMIUM);
		ThinkTestSupport.row(list, 2).findViewById(R.id.store_list_row_small_btn).performClick();
		ThinkTestSupport.idle();
		assertTrue(player.hasPurchasedPremium(store));
		assertEquals(16, player.getHintsRemaining());
		assertAvailed(ThinkTestSupport.row(list, 2));
		assertEquals(View.VISIBLE, reopenHome(store).findViewById(R.id.premiun_icon).getVisibility());

		IabHelper.setBoughtForTest(ThinkStoreItem.BUY_PREMIUM_UNLIMITED);
		ThinkTestSupport.row(list, 3).findViewById(R.id.store_list_row_small_btn).performClick();
		ThinkTestSupport.idle();
		assertTrue(player.hasPurchasedPlatinum(store));
		assertEquals(999, player.getHintsRemaining());
		assertAvailed(ThinkTestSupport.row(list, 1));
		assertEquals(View.GONE, reopenHome(store).findViewById(R.id.share_btn).getVisibility());
	}

	private static String text(ListView list, int position, int id)
	{
		return ((TextView) ThinkTestSupport.row(list, position).findViewById(id)).getText().toString();
	}

	private static void assertAvailed(View row)
	{
		Button btn = (Button) row.findViewById(R.id.store_list_row_small_btn);
		assertEquals("", btn.getText().toString());
		assertFalse(btn.isClickable());
	}

	// The home screen as the top bar's home button brings it back.
	private static HomeScreenActivity reopenHome(StoreActivity store) throws Exception
	{
		return (HomeScreenActivity) ThinkTestSupport.open(new Intent(store, HomeScreenActivity.class));
	}
}
