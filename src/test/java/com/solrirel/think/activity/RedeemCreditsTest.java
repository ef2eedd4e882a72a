package com.solrirel.think.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
public class RedeemCreditsTest
{
	@After
	public void tearDown()
	{
		IabHelper.setBoughtForTest();
		ThinkServerStandIn.stop();
	}

	@Test
	public void creditsBuyWhatEachItemNamesOnce() throws Exception
	{
		CreditsStoreActivity credits = CreditsStoreTest.openCreditsStore();
		ListView creditList = (ListView) credits.findViewById(R.id.credits_list_view);
		ThinkTestSupport.row(creditList, 1).findViewById(R.id.store_list_row_btn).performClick();
		RedeemCreditsActivity redeem = (RedeemCreditsActivity) ThinkTestSupport.open(shadowOf(credits).getNextStartedActivity());
		ListView list = (ListView) redeem.findViewById(R.id.redeem_credit_list_view);
		ThinkPlayer player = ThinkPlayer.getPlayer();
		tap(list, 0);
		assertEquals("You need atleast 100 credits to redeem 1 Hint", message());
		assertEquals(0, player.getCreditsRemaining());
		assertEquals(3, player.getHintsRemaining());

		redeem.finish();
		IabHelper.setBoughtForTest("com.solrirel.think.inapp.credits5000");
		ThinkTestSupport.row(creditList, 4).findViewById(R.id.store_list_row_small_btn).performClick();
		ThinkTestSupport.idle();
		ThinkTestSupport.row(creditList, 1).findViewById(R.id.store_list_row_btn).performClick();
		redeem = (RedeemCreditsActivity) ThinkTestSupport.open(shadowOf(credits).getNextStartedActivity());
		list = (ListView) redeem.findViewById(R.id.redeem_credit_list_view);
		assertEquals("You have 5,000 credits", ((TextView) redeem.findViewById(R.id.redeem_credits_count_header)).getText().toString());

		confirm(list, 0, "Redeem 100 credits for 1 hint?");
		confirm(list, 1, "Redeem 250 credits for 3 hints?");
		assertEquals(7, player.getHintsRemaining());
		confirm(list, 2, "Redeem 500 credits to have an ad-free experience?");
		assertTrue(player.hasAdRemoved(redeem));
		confirm(list, 3, "Redeem 1000 credits to upgrade to Premium (ad-free and 10 hints)?");
		assertTrue(player.hasPurchasedPremium(redeem));
		assertEquals(17, player.getHintsRemaining());
		assertEquals(3150, player.getCreditsRemaining());
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		tap(list, 3);
		assertTrue(message(), last == ShadowAlertDialog.getLatestAlertDialog());
		confirm(list, 4, "Redeem 3000 credits to upgrade to Platinum (ad-free and Unlimited hints)?");
		assertTrue(player.hasPurchasedPlatinum(redeem));
		assertEquals(999, player.getHintsRemaining());
		assertEquals(150, player.getCreditsRemaining());
		assertEquals("You have 150 credits", ((TextView) redeem.findViewById(R.id.redeem_credits_count_header)).getText().toString());
	}

	// Taps the row's button as the list shows it now.
	private static void tap(ListView list, int position)
	{
		ThinkTestSupport.idle();
		list.getChildAt(position).findViewById(R.id.redeem_credits_btn).performClick();
	}

	private static void confirm(ListView list, int position, String question)
	{
		tap(list, position);
		assertEquals(question, message());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ThinkTestSupport.idle();
	}

	private static String message()
	{
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
