package com.solrirel.think.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrirel.think.R;
import com.solrirel.think.network.IAsyncResponse;
import com.solrirel.think.network.ThinkApi;
import com.solrirel.think.pojo.ThinkGame;
import com.solrirel.think.server.ThinkServerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

// What the home screen takes from the game's server: content updates, news and the version check.
@RunWith(RobolectricTestRunner.class)
public class ContentTest
{
	@After
	public void tearDown()
	{
		ThinkGame.addProgressListner(null);
		ThinkServerStandIn.stop();
	}

	@Test
	public void updatedFilesReplaceTheShippedOnesAndTheLevelsReload() throws Exception
	{
		final int[] loads = {0};
		ThinkGame.addProgressListner(new IAsyncResponse()
		{
			@Override
			public void onSuccess(Object response)
			{
				loads[0]++;
			}

			@Override
			public void onError()
			{
			}
		});
		final HomeScreenActivity home = ThinkTestSupport.startGame();
		ThinkTestSupport.waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return loads[0] == 2;
			}
		});
		assertTrue(new File(home.getFilesDir(), "Postcard.png").exists());
		assertEquals(1, ThinkUtils.getUpdateNo());
	}

	@Test
	public void newsIsFetchedListedReadAndTheBadgeGoes() throws Exception
	{
		final HomeScreenActivity home = ThinkTestSupport.startGame();
		ThinkTestSupport.waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return new File(home.getFilesDir(), "news2.html").exists() && badge(home) == R.drawable.news_available_selector;
			}
		});
		home.findViewById(R.id.homescreen_news_btn).performClick();
		final NewsListActivity list = (NewsListActivity) ThinkTestSupport.open(shadowOf(home).getNextStartedActivity());
		final ListView rows = rows(list);
		assertEquals(2, rows.getChildCount());
		for (int i = 0; i < 2; i++)
		{
			View row = rows.getChildAt(i);
			String heading = ((TextView) row.findViewById(R.id.news_update_list_row_header)).getText().toString();
			row.findViewById(R.id.news_update_list_row_btn).performClick();
			Intent read = shadowOf(list).getNextStartedActivity();
			ActivityController<NewsDetailActivity> opening = Robolectric.buildActivity(NewsDetailActivity.class, read).create();
			final WebView page = (WebView) opening.get().findViewById(R.id.news_detail_webview);
			// the page loads without an error, as a WebView would tell its client
			shadowOf(page).performSuccessfulPageLoadClientCallbacks();
			NewsDetailActivity detail = opening.start().resume().visible().get();
			ThinkTestSupport.waitFor(new Callable<Boolean>()
			{
				@Override
				public Boolean call()
				{
					return shadowOf(page).getLastLoadData() != null;
				}
			});
			assertTrue(shadowOf(page).getLastLoadData().data.contains("<h1>" + heading + "</h1>"));
			final int id = i + 1;
			ThinkTestSupport.waitFor(new Callable<Boolean>()
			{
				@Override
				public Boolean call()
				{
					return ThinkServerStandIn.received("readNews").size() == id && ThinkServerStandIn.received("readNews").get(id - 1).get("id").equals("" + id);
				}
			});
			detail.findViewById(R.id.left_arrow).performClick();
			shadowOf(list).receiveResult(read, shadowOf(detail).getResultCode(), null);
			assertEquals("", ((TextView) row.findViewById(R.id.news_update_list_row_btn)).getText().toString());
		}
		returnTo(home);
		assertEquals(R.drawable.news_default_selector, badge(home));
	}

	@Test
	public void aNewerDataVersionOnTheServerOffersTheStorePage() throws Exception
	{
		HomeScreenActivity home = ThinkTestSupport.startGame();
		ThinkTestSupport.waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return !ThinkServerStandIn.received("checkLatestVersionFromServer").isEmpty();
			}
		});
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// the same Facebook user's game on another device runs data version 3
		ThinkApi.profileSync("other-device", "android", "100000000000001", "other-token", "", 3, 1, 0, 1, new ArrayList<String>(), 3, 0);
		for (int i = 0; i < 5; i++)
			returnTo(home);
		ThinkTestSupport.waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog().isShowing();
			}
		});
		assertEquals(2, ThinkServerStandIn.received("checkLatestVersionFromServer").size());
		assertEquals("Need upgrade", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ThinkTestSupport.idle();
		Intent store = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " " + ThinkUtils.getPlatformBaseUrl() + "com.solrirel.think", store.getAction() + " " + store.getDataString());
	}

	@Test
	public void newsReadWhileTheListIsRecreatedShowsReadInTheNewList() throws Exception
	{
		final HomeScreenActivity home = ThinkTestSupport.startGame();
		ThinkTestSupport.waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return new File(home.getFilesDir(), "news2.html").exists();
			}
		});
		home.findViewById(R.id.homescreen_news_btn).performClick();
		ActivityController<NewsListActivity> list = Robolectric.buildActivity(NewsListActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		View row = rows(list.get()).getChildAt(0);
		String heading = ((TextView) row.findViewById(R.id.news_update_list_row_header)).getText().toString();
		row.findViewById(R.id.news_update_list_row_btn).performClick();
		Intent read = shadowOf(list.get()).getNextStartedActivity();
		ActivityController<NewsDetailActivity> opening = Robolectric.buildActivity(NewsDetailActivity.class, read).create();
		shadowOf((WebView) opening.get().findViewById(R.id.news_detail_webview)).performSuccessfulPageLoadClientCallbacks();
		NewsDetailActivity detail = opening.start().resume().visible().get();
		ThinkTestSupport.waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return ThinkServerStandIn.received("readNews").size() == 1;
			}
		});
		// the list screen is made again while the news page is open, as when the device turns
		list.recreate();
		detail.findViewById(R.id.left_arrow).performClick();
		shadowOf(list.get()).receiveResult(read, shadowOf(detail).getResultCode(), null);
		ListView rows = rows(list.get());
		int shownRead = 0;
		for (int i = 0; i < rows.getChildCount(); i++)
			if (heading.equals(((TextView) rows.getChildAt(i).findViewById(R.id.news_update_list_row_header)).getText().toString())
					&& "".equals(((TextView) rows.getChildAt(i).findViewById(R.id.news_update_list_row_btn)).getText().toString()))
				shownRead++;
		assertEquals(1, shownRead);
	}

	// The news list's rows, once the screen has listed them.
	private static ListView rows(NewsListActivity list) throws Exception
	{
		final ListView rows = (ListView) list.findViewById(R.id.new_list_view);
		ThinkTestSupport.waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return rows.getAdapter() != null;
			}
		});
		shadowOf(rows).populateItems();
		return rows;
	}

	private static int badge(HomeScreenActivity home)
	{
		return shadowOf(home.findViewById(R.id.homescreen_news_btn).getBackground()).getCreatedFromResId();
	}

	// The player leaves the home screen and comes back to it.
	private static void returnTo(Activity home)
	{
		Instrumentation instrumentation = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		instrumentation.callActivityOnPause(home);
		instrumentation.callActivityOnResume(home);
		ThinkTestSupport.idle();
	}
}
