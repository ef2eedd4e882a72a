package com.solrirel.think.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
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

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StorePopupTest
{
	@After
	public void tearDown()
	{
		IabHelper.setBoughtForTest();
		ThinkServerStandIn.stop();
	}

	@Test
	public void outOfHintsTheGameOffersHintsPremiumAndPlatinum() throws Exception
	{
		HomeScreenActivity home = ThinkTestSupport.startGame();
		ThinkPlayer player = ThinkPlayer.getPlayer();
		// a player who has used up every hint
		player.incrementHints(home, -player.getHintsRemaining());
		GamePlayAcitivity game = (GamePlayAcitivity) ThinkTestSupport.open(new Intent(home, GamePlayAcitivity.class));
		game.findViewById(R.id.help_button).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		game.findViewById(R.id.use_hint).performClick();
		Intent out = shadowOf(game).getNextStartedActivity();
		StorePopupActivity popup = (StorePopupActivity) ThinkTestSupport.open(out);
		assertEquals("Purchase 3 hints for $1.99 Premium for $4.99 Platinum for $39.99", text(popup, R.id.store_popup_buy_hints_header) + " "
				+ text(popup, R.id.store_popup_buy_premium_header) + " " + text(popup, R.id.store_popup_buy_platinum_header));
		assertEquals(View.VISIBLE, popup.findViewById(R.id.store_popup_buy_premium_row).getVisibility());

		popup.findViewById(R.id.store_popup_buy_hints_row).performClick();
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait instanceof ProgressDialog && wait.isShowing());
		ThinkTestSupport.idle();
		assertFalse(wait.isShowing());
		assertEquals(0, player.getHintsRemaining());

		IabHelper.setBoughtForTest(ThinkStoreItem.BUY_PREMIUM);
		popup.findViewById(R.id.store_popup_buy_premium_row).performClick();
		ThinkTestSupport.idle();
		assertEquals(10, player.getHintsRemaining());
		assertEquals("You received 10 hints. Ads have now been disabled.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(View.GONE, ThinkTestSupport.open(out).findViewById(R.id.store_popup_buy_premium_row).getVisibility());
	}

	private static String text(StorePopupActivity popup, int id)
	{
		return ((TextView) popup.findViewById(id)).getText().toString();
	}
}
