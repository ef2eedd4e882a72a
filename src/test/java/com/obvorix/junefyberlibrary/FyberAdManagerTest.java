package com.obvorix.junefyberlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FyberAdManagerTest {

	private final StringBuilder mEvents = new StringBuilder();

	@Test
	public void aFinishedVideoRewardsAndAClosedOneDoesNot() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		FyberAdManager.Init(host);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertTrue(FyberAdManager.isAdAvailable());

		watchVideo(host, android.R.id.button1);
		assertEquals("reward closed ", mEvents.toString());

		assertTrue(FyberAdManager.isAdAvailable());
		mEvents.setLength(0);
		watchVideo(host, android.R.id.button2);
		assertEquals("closed ", mEvents.toString());
	}

	private void watchVideo(Activity host, int button) throws Exception {
		FyberAdManager.showAd(host, new FyberAdListener() {
			@Override
			public void adShown() {
				mEvents.append("shown ");
			}

			@Override
			public void adFinishedForReward() {
				mEvents.append("reward ");
			}

			@Override
			public void adClosed() {
				mEvents.append("closed ");
			}
		});
		ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
		Activity video = Robolectric.buildActivity(
				Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class), started.intent).setup().get();
		video.findViewById(button).performClick();
		assertTrue(video.isFinishing());
		assertTrue(FyberAdManager.consumeAdsCallback(host, started.requestCode,
				shadowOf(video).getResultCode(), shadowOf(video).getResultIntent()));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
