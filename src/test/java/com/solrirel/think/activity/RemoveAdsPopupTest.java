package com.solrirel.think.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import com.solrirel.think.R;
import com.solrirel.think.pojo.ThinkPlayer;
import com.solrirel.think.server.ThinkServerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RemoveAdsPopupTest
{
	@After
	public void tearDown()
	{
		ThinkServerStandIn.stop();
	}

	@Test
	public void premiumGoesThroughThePurchaseAndTheOtherButtonsClose() throws Exception
	{
		HomeScreenActivity home = ThinkTestSupport.startGame();
		RemoveAdsPopup popup = (RemoveAdsPopup) ThinkTestSupport.open(new Intent(home, RemoveAdsPopup.class));
		popup.findViewById(R.id.let_get_premium_btn).performClick();
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait instanceof ProgressDialog && wait.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(wait.isShowing());
		assertTrue(popup.isFinishing());
		assertFalse(ThinkPlayer.getPlayer().hasPurchasedPremium(popup));

		for (int button : new int[] {R.id.remove_ads_later, R.id.remove_ads_dont_remind})
		{
			popup = (RemoveAdsPopup) ThinkTestSupport.open(new Intent(home, RemoveAdsPopup.class));
			popup.findViewById(button).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertTrue(popup.isFinishing());
		}
	}
}
