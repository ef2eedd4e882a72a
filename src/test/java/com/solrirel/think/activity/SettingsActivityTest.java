package com.solrirel.think.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.solrirel.think.GCMIntentService;
import com.solrirel.think.R;
import com.solrirel.think.ThinkSoundManager;
import com.solrirel.think.pojo.ThinkGame;
import com.solrirel.think.pojo.ThinkPlayer;
import com.solrirel.think.pojo.ThinkQuestion;
import com.solrirel.think.server.ThinkServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.Callable;

// Settings reached from the home screen: the switches, Facebook and reset progress.
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest
{
	private static final int[] SWITCHES = {R.id.settings_sound_checkbox, R.id.settings_music_checkbox, R.id.settings_notifications_checkbox,
			R.id.settings_news_updates_checkbox};

	// the game's sounds are silent placeholders that Robolectric's media player only plays when told their length
	@Before
	public void setUp()
	{
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider()
		{
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source)
			{
				return new ShadowMediaPlayer.MediaInfo(1000, 0);
			}
		});
	}

	@After
	public void tearDown()
	{
		ThinkServerStandIn.stop();
	}

	@Test
	public void switchesTurnOffAndOnShowTheirStateAndAreObeyedAfterARestart() throws Exception
	{
		SettingsActivity settings = openSettings(ThinkTestSupport.startGame());
		for (int id : SWITCHES)
		{
			assertEquals("On", text(settings, id));
			settings.findViewById(id).performClick();
		}
		settings.findViewById(R.id.left_arrow).performClick();
		ThinkServerStandIn.stop();

		final HomeScreenActivity home = ThinkTestSupport.startGame();
		ThinkTestSupport.waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return !ThinkServerStandIn.received("getServerTime").isEmpty();
			}
		});
		assertTrue(ThinkServerStandIn.received("getNewsUpdatesWithLastFetchedId").isEmpty());
		assertEquals(View.GONE, home.findViewById(R.id.homescreen_news_btn).getVisibility());
		assertFalse(musicPlays() || soundEffectPlays(home) || notifiesOnPush(home));
		settings = openSettings(home);
		for (int id : SWITCHES)
		{
			assertEquals("Off", text(settings, id));
			settings.findViewById(id).performClick();
			assertEquals("On", text(settings, id));
		}
		assertTrue(musicPlays() && soundEffectPlays(home) && notifiesOnPush(home));
	}

	@Test
	public void facebookLogInShowsTheNameAndLogOutClearsIt() throws Exception
	{
		SettingsActivity settings = openSettings(ThinkTestSupport.startGame());
		assertEquals(settings.getString(R.string.setting_fb_sub_text), text(settings, R.id.settings_fb_subtext));
		assertEquals("Login", text(settings, R.id.settings_fb_login_btn));
		settings.findViewById(R.id.settings_fb_login_btn).performClick();
		ThinkTestSupport.idle();
		assertEquals("Logged in as June Player", text(settings, R.id.settings_fb_subtext));
		assertEquals("Logout", text(settings, R.id.settings_fb_login_btn));
		assertEquals("100000000000001", ThinkPlayer.getPlayer().getFacebookId());

		settings.findViewById(R.id.settings_fb_login_btn).performClick();
		ThinkTestSupport.idle();
		assertEquals(settings.getString(R.string.setting_fb_sub_text), text(settings, R.id.settings_fb_subtext));
		assertEquals("Login", text(settings, R.id.settings_fb_login_btn));
		assertEquals("", ThinkPlayer.getPlayer().getFacebookId());
	}

	@Test
	public void resetProgressAfterTheConfirmationOnly() throws Exception
	{
		SettingsActivity settings = openSettings(ThinkTestSupport.startUpdatedGame());
		ThinkQuestion first = ThinkGame.getAllQuestions().get(0);
		first.checkAnswer("pumpkin", false);
		first.checkAnswer("sunflower", false);

		settings.findViewById(R.id.settings_reset_progress_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ThinkTestSupport.idle();
		assertTrue(first.isAnswered());
		assertEquals(2, ThinkPlayer.getPlayer().getTotalAttempts());

		ThinkTestSupport.resetProgress(settings);
		for (ThinkQuestion question : ThinkGame.getAllQuestions())
			assertFalse(question.isAnswered());
		assertEquals(0, ThinkPlayer.getPlayer().getTotalAttempts());
		assertNull(ThinkPlayer.getPlayer().getToughestQuestion());
	}

	private static SettingsActivity openSettings(HomeScreenActivity home) throws Exception
	{
		home.findViewById(R.id.settings_btn).performClick();
		return (SettingsActivity) ThinkTestSupport.open(shadowOf(home).getNextStartedActivity());
	}

	private static String text(SettingsActivity settings, int id)
	{
		return ((TextView) settings.findViewById(id)).getText().toString();
	}

	private static boolean musicPlays() throws Exception
	{
		Field field = ThinkUtils.class.getDeclaredField("sMusicPlayer");
		field.setAccessible(true);
		MediaPlayer music = (MediaPlayer) field.get(null);
		return music != null && music.isPlaying();
	}

	// The game's effect for a right answer, as the game plays it.
	private static boolean soundEffectPlays(Context context) throws Exception
	{
		ThinkSoundManager sounds = new ThinkSoundManager(context);
		sounds.playSound(R.raw.correct);
		Field pool = ThinkSoundManager.class.getDeclaredField("mSoundPool");
		pool.setAccessible(true);
		return shadowOf((SoundPool) pool.get(sounds)).wasResourcePlayed(R.raw.correct);
	}

	// A push message while another app is in front.
	private static boolean notifiesOnPush(Context context)
	{
		ActivityManager.RunningTaskInfo otherApp = new ActivityManager.RunningTaskInfo();
		otherApp.topActivity = new ComponentName("com.example.other", "com.example.other.Main");
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(otherApp));
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notifications.cancelAll();
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "New pictures to solve");
		Robolectric.buildService(GCMIntentService.class, push).create().startCommand(0, 1);
		for (Looper looper : ShadowLooper.getAllLoopers())
			shadowOf(looper).idle();
		return shadowOf(notifications).size() > 0;
	}
}
