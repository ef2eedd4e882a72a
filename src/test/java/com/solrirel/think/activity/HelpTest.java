package com.solrirel.think.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrirel.think.R;
import com.solrirel.think.pojo.ThinkGame;
import com.solrirel.think.pojo.ThinkQuestion;
import com.solrirel.think.server.ThinkServerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

// Help, rate us and game over, from the home screen.
@RunWith(RobolectricTestRunner.class)
public class HelpTest
{
	@After
	public void tearDown()
	{
		ThinkServerStandIn.stop();
	}

	@Test
	public void helpOpensCreditsInstructionsTutorialAndTheMails() throws Exception
	{
		HomeScreenActivity home = ThinkTestSupport.startGame();
		home.findViewById(R.id.help_btn).performClick();
		final HelpAndAboutActivity help = (HelpAndAboutActivity) ThinkTestSupport.open(shadowOf(home).getNextStartedActivity());

		help.findViewById(R.id.help_credits_btn).performClick();
		final CreditsActivity credits = (CreditsActivity) ThinkTestSupport.open(shadowOf(help).getNextStartedActivity());
		ThinkTestSupport.waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return ((TextView) credits.findViewById(R.id.credits_symbols_text)).getText().toString().equals(ThinkUtils.getLicenceText());
			}
		});

		help.findViewById(R.id.help_special_images_btn).performClick();
		assertEquals(8, pagesShown(ThinkTestSupport.open(shadowOf(help).getNextStartedActivity()), R.id.instructions_image_view));
		help.findViewById(R.id.tutorial_btn).performClick();
		assertEquals(9, pagesShown(ThinkTestSupport.open(shadowOf(help).getNextStartedActivity()), R.id.tutorial_image_view));

		int[] mails = {R.id.help_support_btn, R.id.ideas_for_puzzles_btn};
		String[] addresses = {"feedback@contact.example", "ideas@contact.example"};
		for (int i = 0; i < mails.length; i++)
		{
			help.findViewById(mails[i]).performClick();
			Intent chooser = shadowOf(help).getNextStartedActivity();
			Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			String text = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			assertEquals(addresses[i], mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
			assertTrue(text.contains("Player ID: " + ThinkUtils.getDeviceId()) && text.contains("Device Type: android") && text.contains("Version: 1.0")
					&& text.contains("DV.SN: 2.1"));
		}
	}

	@Test
	public void rateUsOpensTheStoreSharesOrCloses() throws Exception
	{
		HomeScreenActivity home = ThinkTestSupport.startGame();
		home.findViewById(R.id.home_screen_heart_btn).performClick();
		RateUsActivity rate = (RateUsActivity) ThinkTestSupport.open(shadowOf(home).getNextStartedActivity());
		rate.findViewById(R.id.rate_us_share).performClick();
		Intent chooser = shadowOf(rate).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(rate.getString(R.string.fb_share_text), share.getStringExtra(Intent.EXTRA_TEXT));
		rate.findViewById(R.id.rate_us_btn).performClick();
		assertEquals(ThinkUtils.getPlatformBaseUrl() + "com.solrirel.think", shadowOf(rate).getNextStartedActivity().getDataString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(rate.isFinishing());

		home.findViewById(R.id.home_screen_heart_btn).performClick();
		rate = (RateUsActivity) ThinkTestSupport.open(shadowOf(home).getNextStartedActivity());
		rate.findViewById(R.id.rate_us_later).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(rate.isFinishing());
		assertNull(shadowOf(rate).getNextStartedActivity());
	}

	@Test
	public void gameOverShowsTheStatsTheToughestQuestionAndRateUs() throws Exception
	{
		HomeScreenActivity home = ThinkTestSupport.startUpdatedGame();
		ArrayList<ThinkQuestion> questions = new ArrayList<ThinkQuestion>(ThinkGame.getAllQuestions());
		questions.get(1).checkAnswer("rain cloud", false);
		for (ThinkQuestion question : questions)
		{
			final int synced = ThinkServerStandIn.received("profileSync").size();
			question.checkAnswer("pumpkin", false);
			question.checkAnswer(question.getAnswer(), false);
			ThinkTestSupport.waitFor(new Callable<Boolean>()
			{
				@Override
				public Boolean call()
				{
					return ThinkGame.isGameOver() || ThinkServerStandIn.received("profileSync").size() > synced;
				}
			});
		}
		home.findViewById(R.id.play_btn).performClick();
		GameOverActivity over = (GameOverActivity) ThinkTestSupport.open(shadowOf(home).getNextStartedActivity());
		String stats = ((TextView) over.findViewById(R.id.game_over_stats)).getText().toString();
		String tough = ((TextView) over.findViewById(R.id.game_over_tough_question)).getText().toString();
		assertTrue(stats, stats.startsWith("11 questions, 0 solved with hints, 23 attempts in "));
		assertEquals("\"rainbow\" (weather) (2 attempts)", tough);
		over.findViewById(R.id.game_over_rate_us).performClick();
		assertEquals(ThinkUtils.getPlatformBaseUrl() + "com.solrirel.think", shadowOf(over).getNextStartedActivity().getDataString());
	}

	// Taps through a slideshow screen until it closes; gives the number of pages it showed.
	private int pagesShown(Activity slides, int imageId)
	{
		ImageView image = (ImageView) slides.findViewById(imageId);
		Object shown = null;
		int pages = 0;
		while (!slides.isFinishing() && pages < 20)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			pages += image.getDrawable() != shown ? 1 : 0;
			shown = image.getDrawable();
			image.performClick();
		}
		return pages;
	}
}
