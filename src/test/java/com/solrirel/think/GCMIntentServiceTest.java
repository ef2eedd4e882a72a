package com.solrirel.think;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.solrirel.think.activity.HomeScreenActivity;
import com.solrirel.think.activity.ReceiveGiftsActivity;
import com.solrirel.think.activity.ThinkTestSupport;
import com.solrirel.think.activity.ThinkUtils;
import com.solrirel.think.activity.VideoActivity;
import com.solrirel.think.pojo.ThinkGift;
import com.solrirel.think.server.ThinkServerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest
{
	private final Application mApp = RuntimeEnvironment.getApplication();

	@After
	public void tearDown()
	{
		ThinkServerStandIn.stop();
	}

	private void deliver(final Intent intent) throws Exception
	{
		final GCMIntentService service = Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1).get();
		ThinkTestSupport.waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return shadowOf(service).isStoppedBySelf();
			}
		});
	}

	// the task in front, as the system reports it
	private void inFront(String packageName)
	{
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(packageName, packageName + ".Main");
		shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
	}

	private Intent message()
	{
		return new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(mApp, GCMIntentService.class).putExtra("message", "New gifts for you");
	}

	@Test
	public void registrationAndMessagesInFrontOrNot() throws Exception
	{
		HomeScreenActivity home = ThinkTestSupport.startGame();
		deliver(shadowOf(mApp).getNextStartedService());
		final String token = ThinkUtils.getString(Constants.PLAYER_GCM_TOKEN);
		ThinkTestSupport.open(new Intent(mApp, HomeScreenActivity.class));
		ThinkTestSupport.waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				List<Map<String, String>> syncs = ThinkServerStandIn.received("profileSync");
				return token.startsWith("APA91") && token.equals(syncs.get(syncs.size() - 1).get("tk"));
			}
		});

		inFront(mApp.getPackageName());
		deliver(message());
		ThinkTestSupport.waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return shadowOf(mApp).peekNextStartedActivity() != null;
			}
		});
		Intent gifts = shadowOf(mApp).getNextStartedActivity();
		assertEquals(ReceiveGiftsActivity.class.getName(), gifts.getComponent().getClassName());
		assertEquals(2, ((ArrayList<ThinkGift>) gifts.getSerializableExtra("GIFTS_LIST")).size());

		NotificationManager notifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		inFront("com.android.launcher");
		deliver(message());
		List<Notification> shown = shadowOf(notifications).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals(VideoActivity.class.getName(), shadowOf(shown.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
		notifications.cancelAll();
		ThinkUtils.setNotificationsOff();
		deliver(message());
		assertEquals(0, shadowOf(notifications).getAllNotifications().size());
	}
}
