package com.solrirel.think.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrirel.think.R;
import com.solrirel.think.pojo.ThinkPlayer;
import com.solrirel.think.server.ThinkServerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FreeCreditsTest
{
	private ActivityController<FreeCreditsActivity> mFree;

	@After
	public void tearDown()
	{
		ThinkServerStandIn.stop();
	}

	@Test
	public void videosAndTheNativeAdEarnCreditsWhileTheyAreOnOffer() throws Exception
	{
		CreditsStoreActivity credits = CreditsStoreTest.openCreditsStore();
		ThinkTestSupport.row((ListView) credits.findViewById(R.id.credits_list_view), 2).findViewById(R.id.store_list_row_btn).performClick();
		mFree = Robolectric.buildActivity(FreeCreditsActivity.class, shadowOf(credits).getNextStartedActivity()).setup();
		ThinkPlayer player = ThinkPlayer.getPlayer();

		// no video fetched yet: the native ad, answered right
		Activity ad = watch();
		assertEquals(GtmNativeAdsActivity.class, ad.getClass());
		assertTrue(ad.findViewById(R.id.native_header_layout).isShown() && ad.findViewById(R.id.question_layout).isShown());
		// the image and the options stay INVISIBLE but keep their ended fill-after fade-in, which Android draws and lets be tapped
		for (int id : new int[] {R.id.question_image_layout, R.id.option_one, R.id.option_two, R.id.option_three})
			assertTrue(ad.findViewById(id).getVisibility() == View.VISIBLE || ad.findViewById(id).getAnimation().hasEnded());
		assertNotNull(((ImageView) ad.findViewById(R.id.movie_icon)).getDrawable());
		assertEquals("Mission Impossible The Matrix Die Hard", text(ad, R.id.option_one) + " " + text(ad, R.id.option_two) + " " + text(ad, R.id.option_three));
		ad.findViewById(R.id.option_one).performClick();
		assertEquals(ad.getResources().getColor(R.color.green), ((ColorDrawable) ad.findViewById(R.id.option_one).getBackground()).getColor());
		assertEquals(25, player.getCreditsRemaining());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(ad.findViewById(R.id.app_download_layout).isShown());
		ad.findViewById(R.id.download_btn).performClick();
		Intent store = shadowOf(ad).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/details?id=com.solrirel.guessthemovie"));
		ad.findViewById(R.id.close_image).performClick();
		assertTrue(ad.isFinishing());
		mFree.pause().resume();
		assertEquals("You've received 25 credits.", alert());

		// the video, finished
		ad = watch();
		ad.findViewById(android.R.id.button1).performClick();
		returnFrom(ad);
		assertEquals(50, player.getCreditsRemaining());
		assertEquals("You've received 25 credits.", alert());

		// the next video not fetched yet: the native ad again, answered wrong
		ad = watch();
		ad.findViewById(R.id.option_two).performClick();
		assertEquals(ad.getResources().getColor(R.color.red), ((ColorDrawable) ad.findViewById(R.id.option_two).getBackground()).getColor());
		assertEquals(ad.getResources().getColor(R.color.green), ((ColorDrawable) ad.findViewById(R.id.option_one).getBackground()).getColor());
		ad.findViewById(R.id.close_image).performClick();
		assertTrue(ad.isFinishing());

		// the video, closed early
		ThinkTestSupport.idle();
		ad = watch();
		ad.findViewById(android.R.id.button2).performClick();
		returnFrom(ad);
		assertEquals(50, player.getCreditsRemaining());

		// no video, and the native ad used up
		tapWatch();
		assertEquals(" Sorry the deal is not available at the moment.", alert());
	}

	private void tapWatch()
	{
		ThinkTestSupport.row((ListView) mFree.get().findViewById(R.id.free_credit_list_view), 0).findViewById(R.id.redeem_credits_btn).performClick();
	}

	// Taps "Watch a Video Ad" and runs the screen it starts.
	private Activity watch() throws Exception
	{
		FreeCreditsActivity free = mFree.get();
		tapWatch();
		ShadowActivity.IntentForResult video = shadowOf(free).peekNextStartedActivityForResult();
		Intent next = video != null ? shadowOf(free).getNextStartedActivityForResult().intent : shadowOf(free).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return screen;
	}

	private void returnFrom(Activity video)
	{
		assertTrue(video.isFinishing());
		shadowOf(mFree.get()).receiveResult(video.getIntent(), shadowOf(video).getResultCode(), shadowOf(video).getResultIntent());
	}

	private static String text(Activity screen, int id)
	{
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String alert()
	{
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
