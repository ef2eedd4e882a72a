package com.solrirel.think.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.solrirel.think.R;
import com.solrirel.think.pojo.ThinkPlayer;
import com.solrirel.think.server.ThinkServerStandIn;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.concurrent.Callable;

// Starts the game as a player does: the game's server stand-in, then the launcher screen through to the home screen.
public class ThinkTestSupport
{
	public static HomeScreenActivity startGame() throws Exception
	{
		ThinkServerStandIn.start();
		final VideoActivity splash = Robolectric.buildActivity(VideoActivity.class).setup().get();
		waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				splash.findViewById(R.id.head_phones).performClick();
				return splash.isFinishing();
			}
		});
		return (HomeScreenActivity) open(shadowOf(splash).getNextStartedActivity());
	}

	// Starts the game, once the server's content update is in: applying it reloads the levels from disk, so a test that
	// reads or changes the levels starts here.
	public static HomeScreenActivity startUpdatedGame() throws Exception
	{
		HomeScreenActivity home = startGame();
		waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return ThinkPlayer.getPlayer().HasServerGifts() && ThinkUtils.hasKey("LAST_UPDATE_TIMESTAMP");
			}
		});
		return home;
	}

	// Runs the screen that an Intent names, as Android would once it is started.
	public static Activity open(Intent intent) throws Exception
	{
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return activity;
	}

	// Brings a screen back to the front, as when the screen it started closes.
	public static void resume(Activity activity)
	{
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);
		idle();
	}

	// Signs in to Facebook the way the Free Hints screen does, then back to the screen that was in front.
	public static void signIn(Activity front) throws Exception
	{
		Activity free = open(new Intent(front, FreeHintsActivity.class));
		free.findViewById(R.id.free_hints_login_to_fb_btn).performClick();
		idle();
		resume(free);
		free.finish();
		resume(front);
	}

	// Taps Settings' reset progress, confirms it and waits until the game says it is done.
	public static void resetProgress(Activity settings) throws Exception
	{
		settings.findViewById(R.id.settings_reset_progress_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return "Your Progress has been reset.".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
			}
		});
	}

	// The next screen a screen started, run.
	public static Activity next(Activity activity) throws Exception
	{
		return open(shadowOf(activity).getNextStartedActivity());
	}

	// Runs the Facebook friend picker a screen asked for: ticks the rows, taps Done and hands the result back.
	public static void pick(Activity activity, int... rows) throws Exception
	{
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		Activity picker = open(request.intent);
		ListView list = (ListView) picker.findViewById(com.solrirel.faceebook.library.R.id.friend_picker_fragment);
		for (int row : rows)
			list.performItemClick(null, row, row);
		picker.findViewById(com.solrirel.faceebook.library.R.id.com_facebook_picker_done_button).performClick();
		shadowOf(activity).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		resume(activity);
	}

	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Idles the main looper until the condition holds, for at most five seconds of background work.
	public static void waitFor(Callable<Boolean> condition) throws Exception
	{
		long end = System.currentTimeMillis() + 5000;
		do
		{
			idle();
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		while (System.currentTimeMillis() < end);
		throw new AssertionError("timed out");
	}

	// The view a list shows at that position (its header rows counted), as its adapter builds it.
	public static View row(ListView list, int position)
	{
		return list.getAdapter().getView(position, null, list);
	}
}
