package com.solrirel.think.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.Button;

import com.obvorix.inapphelper_version3.util.IabHelper;
import com.solrirel.think.R;
import com.solrirel.think.pojo.ThinkPlayer;
import com.solrirel.think.purchases.ThinkStoreItem;
import com.solrirel.think.server.ThinkServerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RestoreInAppPurchasesTest
{
	@After
	public void tearDown()
	{
		IabHelper.setBoughtForTest();
		ThinkServerStandIn.stop();
	}

	@Test
	public void restoringBuysWhatIsNotOwnedAndShowsWhatIs() throws Exception
	{
		HomeScreenActivity home = ThinkTestSupport.startGame();
		home.findViewById(R.id.settings_btn).performClick();
		SettingsActivity settings = (SettingsActivity) ThinkTestSupport.open(shadowOf(home).getNextStartedActivity());
		settings.findViewById(R.id.settings_restore_btn).performClick();
		ActivityController<RestoreInAppPurchases> screen = Robolectric.buildActivity(RestoreInAppPurchases.class, shadowOf(settings).getNextStartedActivity()).setup();
		RestoreInAppPurchases restore = screen.get();
		Button premium = (Button) restore.findViewById(R.id.store_premium_restore_btn);
		Button platinum = (Button) restore.findViewById(R.id.store_premium_unlimited_restore_btn);

		premium.performClick();
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait instanceof ProgressDialog && wait.isShowing());
		ThinkTestSupport.idle();
		assertFalse(wait.isShowing());
		assertFalse(ThinkPlayer.getPlayer().hasPurchasedPremium(restore));

		// paid: the restore screen says so and shows the row availed at once
		IabHelper.setBoughtForTest(ThinkStoreItem.BUY_PREMIUM);
		premium.performClick();
		ThinkTestSupport.idle();
		assertTrue(ThinkPlayer.getPlayer().hasPurchasedPremium(restore));
		assertEquals("Congratulations", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals("", premium.getText().toString());
		assertEquals(shadowOf(restore.getResources().getDrawable(R.drawable.option_availed_btn)).getCreatedFromResId(),
				shadowOf(premium.getBackground()).getCreatedFromResId());
		premium.performClick();
		assertEquals("You have already purchased Premium", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(platinum.getText().toString().isEmpty());
	}
}
