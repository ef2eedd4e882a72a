package com.solrirel.think.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.solrirel.think.R;
import com.solrirel.think.server.ThinkServerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenActivityTest
{
	@After
	public void tearDown()
	{
		ThinkServerStandIn.stop();
	}

	@Test
	public void startsFromTheSplashToTheHomeScreen() throws Exception
	{
		final HomeScreenActivity home = ThinkTestSupport.startGame();
		System.out.println("Home: " + ((TextView) home.findViewById(R.id.play_btn)).getText() + ", answered "
				+ ((TextView) home.findViewById(R.id.home_total_question_answered_txt_view)).getText());
		assertEquals("Play", ((TextView) home.findViewById(R.id.play_btn)).getText().toString());
		ThinkTestSupport.waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return !ThinkServerStandIn.received("profileSync").isEmpty() && !ThinkServerStandIn.received("getServerTime").isEmpty()
						&& !ThinkServerStandIn.received("getServerGifts").isEmpty()
						&& !ThinkServerStandIn.received("getNewsUpdatesWithLastFetchedId").isEmpty();
			}
		});
	}
}
