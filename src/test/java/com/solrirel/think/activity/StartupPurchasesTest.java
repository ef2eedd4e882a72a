package com.solrirel.think.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.obvorix.inapphelper_version3.util.IabHelper;
import com.solrirel.think.R;
import com.solrirel.think.pojo.ThinkPlayer;
import com.solrirel.think.purchases.ThinkStoreItem;
import com.solrirel.think.server.ThinkServerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupPurchasesTest
{
	@After
	public void tearDown()
	{
		IabHelper.setOwnedAtStartup();
		ThinkServerStandIn.stop();
	}

	@Test
	public void ownedPurchasesAreProvisionedAtStartUpAndAConsumableOnlyOnce() throws Exception
	{
		IabHelper.setOwnedAtStartup(ThinkStoreItem.BUY_HINTS, ThinkStoreItem.BUY_PREMIUM);
		HomeScreenActivity home = ThinkTestSupport.startGame();
		ThinkPlayer player = ThinkPlayer.getPlayer();
		assertTrue(player.hasPurchasedPremium(home));
		assertEquals(16, player.getHintsRemaining());

		home = (HomeScreenActivity) ThinkTestSupport.open(new Intent(home, HomeScreenActivity.class));
		assertEquals(16, player.getHintsRemaining());
		assertEquals(View.VISIBLE, home.findViewById(R.id.premiun_icon).getVisibility());
	}
}
