package com.solrirel.think.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.view.View;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrirel.think.R;
import com.solrirel.think.pojo.ThinkGame;
import com.solrirel.think.pojo.ThinkPlayer;
import com.solrirel.think.server.ThinkServerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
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
		System.out.println("Home: " + ((TextView) home.findViewById(R.id.play_btn)).getText() + ", questions "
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

	@Test
	public void homeButtonsOpenTheirScreens() throws Exception
	{
		final HomeScreenActivity home = ThinkTestSupport.startGame();
		int[] buttons = { R.id.shop_btn, R.id.settings_btn, R.id.help_btn, R.id.home_screen_heart_btn, R.id.homescreen_news_btn, R.id.share_btn };
		Class<?>[] screens = { StoreActivity.class, SettingsActivity.class, HelpAndAboutActivity.class, RateUsActivity.class, NewsListActivity.class, RewardsPopupActivity.class };
		for (int i = 0; i < buttons.length; i++)
		{
			home.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), openNext(home).getClass().getName());
		}
		assertEquals(1, ThinkServerStandIn.received("getDailyRewardsList").size());
		// Play: the server's gifts first, then the Facebook step, then the game, one step each time home comes back
		ThinkTestSupport.waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return ThinkPlayer.getPlayer().HasServerGifts();
			}
		});
		home.findViewById(R.id.play_btn).performClick();
		Class<?>[] steps = { ReceiveGiftsActivity.class, FacebookConnect.class, GamePlayAcitivity.class };
		for (Class<?> step : steps)
		{
			assertEquals(step.getName(), openNext(home).getClass().getName());
			backHome(home);
		}
	}

	@Test
	public void restartingKeepsProgress() throws Exception
	{
		GamePlayAcitivity game = play(ThinkTestSupport.startUpdatedGame());
		assertTrue(answer(game, "sunflower"));
		restart();
		HomeScreenActivity home = ThinkTestSupport.startGame();
		assertEquals(1f / 11, shownProgress(home), 0.001f);
		assertTrue(answer(play(home), "rainbow"));
	}

	// Waits for the screen the home screen starts next and runs it.
	private static Activity openNext(final HomeScreenActivity home) throws Exception
	{
		final Intent[] started = new Intent[1];
		ThinkTestSupport.waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				started[0] = shadowOf(home).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return ThinkTestSupport.open(started[0]);
	}

	// Runs the Play chain from the home screen, coming back home after each step, until the game opens.
	private static GamePlayAcitivity play(HomeScreenActivity home) throws Exception
	{
		home.findViewById(R.id.play_btn).performClick();
		Activity next = openNext(home);
		while (!(next instanceof GamePlayAcitivity))
		{
			backHome(home);
			next = openNext(home);
		}
		return (GamePlayAcitivity) next;
	}

	// The screen on top closes and the home screen comes back.
	private static void backHome(HomeScreenActivity home)
	{
		Instrumentation android = new Instrumentation();
		android.callActivityOnPause(home);
		android.callActivityOnStop(home);
		android.callActivityOnRestart(home);
		android.callActivityOnStart(home);
		android.callActivityOnResume(home);
	}

	// Taps away the banners and notes on top of the question, types a word in the answer box and sends it; true when the box shows it right.
	private static boolean answer(GamePlayAcitivity game, String word)
	{
		while (game.findViewById(R.id.note_category_parent_layout).getVisibility() == View.VISIBLE)
			game.findViewById(R.id.note_category_parent_layout).performClick();
		EditText box = (EditText) game.findViewById(R.id.answer_edit_text);
		box.setText(word);
		box.onEditorAction(EditorInfo.IME_ACTION_DONE);
		ImageView status = (ImageView) game.findViewById(R.id.answer_staus_indicator);
		boolean right = status.getVisibility() == View.VISIBLE && status.getDrawable().getLevel() == 0;
		ThinkTestSupport.idle();
		return right;
	}

	// A new start: the process's memory is gone, what the game saved stays.
	private static void restart() throws Exception
	{
		ThinkServerStandIn.stop();
		Field game = ThinkGame.class.getDeclaredField("_instance");
		game.setAccessible(true);
		game.set(null, null);
		ThinkGame.isLoadingLevels = true;
	}

	// The share of all questions the home screen's progress bar is filled to.
	private static float shownProgress(HomeScreenActivity home)
	{
		Transformation t = new Transformation();
		home.findViewById(R.id.home_current_progress_view).getAnimation().getTransformation(0, t);
		float[] m = new float[9];
		t.getMatrix().getValues(m);
		return m[Matrix.MSCALE_X];
	}

	@Test
	public void theSplashIsLeftByATapBeforeItsVideoIsPrepared() throws Exception
	{
		strictMediaPlayers();
		HomeScreenActivity home = ThinkTestSupport.startGame();
		assertEquals("Play", ((TextView) home.findViewById(R.id.play_btn)).getText().toString());
	}

	@Test
	public void theSplashIsLeftByBackBeforeItsVideoIsPrepared() throws Exception
	{
		strictMediaPlayers();
		VideoActivity splash = Robolectric.buildActivity(VideoActivity.class).setup().get();
		splash.onBackPressed();
		assertTrue(splash.isFinishing());
	}

	// The splash's video player, the first media player the game makes, throws as a device's does when called in a state that
	// does not allow the call.
	private static void strictMediaPlayers()
	{
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener()
		{
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow)
			{
				shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
				ShadowMediaPlayer.setCreateListener(null);
			}
		});
	}

	@Test
	public void aStartKeepsThePlayersCreditsInBothStores() throws Exception
	{
		ThinkTestSupport.startGame();
		assertEquals(ThinkPlayer.getPlayer().getCreditsRemaining(), ThinkUtils.getInteger("CreditsRemaining"));
	}

	@Test
	public void aHomeScreenMadeAgainInANewProcessLoadsTheLevelsAndStartsUp() throws Exception
	{
		ThinkServerStandIn.start();
		// as Android brings the home screen back in a new process: the splash has not run and the levels are not loaded
		ThinkGame.isLoadingLevels = true;
		Robolectric.buildActivity(HomeScreenActivity.class).setup();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		ThinkTestSupport.waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return !ThinkServerStandIn.received("getServerTime").isEmpty();
			}
		});
	}
}
