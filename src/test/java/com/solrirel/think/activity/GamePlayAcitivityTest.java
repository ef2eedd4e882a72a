package com.solrirel.think.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;


import com.obvorix.inapphelper_version3.util.IabHelper;
import com.solrirel.adnet.AdActivity;
import com.solrirel.adnet.AdDNA;
import com.solrirel.adnet.AdOptions;
import com.solrirel.adnet.AdType;
import com.solrirel.adnet.Utils;
import com.solrirel.adnet.universal.JuneAdManager;
import com.solrirel.adserver.AdServer;
import com.solrirel.think.IncentivizedVideosManager;
import com.solrirel.think.R;
import com.solrirel.think.pojo.ThinkGame;
import com.solrirel.think.pojo.ThinkPlayer;
import com.solrirel.think.server.ThinkServerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class GamePlayAcitivityTest
{
	private HomeScreenActivity mHome;
	private AdServer mAdServer;

	@After
	public void tearDown()
	{
		ThinkServerStandIn.stop();
		if (mAdServer != null)
			mAdServer.stop();
		IabHelper.setOwnedAtStartup();
	}

	@Test
	public void aQuestionShowsAfterTheLevelBannerTheCategoryAndTheBeforeNote() throws Exception
	{
		GamePlayAcitivity game = play();
		ViewGroup overlay = (ViewGroup) game.findViewById(R.id.note_category_parent_layout);
		assertEquals("Chapter 1 / 04", ((TextView) overlay.findViewById(R.id.category_level_name)).getText().toString());
		overlay.performClick();
		ThinkTestSupport.idle();
		assertEquals("Plant", ((TextView) overlay.getChildAt(0)).getText().toString());
		overlay.performClick();
		// the level's "before" note, shown until its lines have slid through
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals("Add the pictures together to make one word.", ((TextView) overlay.getChildAt(0)).getText().toString());
		assertEquals("Chapter 1", ((TextView) overlay.getChildAt(1)).getText().toString());
		ThinkTestSupport.idle();
		assertEquals(View.GONE, overlay.getVisibility());
		ViewGroup canvas = (ViewGroup) game.findViewById(R.id.think_canvas_parent_layout);
		// each picture shows, decoded from its image at its frame's size rather than a blank pixel
		for (int id = 1; id <= 2; id++)
			assertTrue(((BitmapDrawable) ((ImageView) canvas.findViewById(id)).getDrawable()).getBitmap().getWidth() > 1);
		assertEquals("", answerBox(game).getText().toString());
	}

	@Test
	public void theExactAnswerAnswersTheQuestionSyncsAndShowsTheNext() throws Exception
	{
		GamePlayAcitivity game = toQuestion(play());
		answer(game, "sunflower");
		ImageView state = (ImageView) game.findViewById(R.id.answer_staus_indicator);
		assertEquals(View.VISIBLE, state.getVisibility());
		assertEquals(0, state.getDrawable().getLevel());
		assertTrue(shadowOf((SoundPool) field(field(game, "soundManager"), "mSoundPool")).wasResourcePlayed(R.raw.correct));
		assertEquals("sunflower", answerBox(game).getText().toString());
		ThinkTestSupport.waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				for (Map<String, String> sync : ThinkServerStandIn.received("profileSync"))
					if ("1".equals(sync.get("l")) && "1".equals(sync.get("q")))
						return true;
				return false;
			}
		});
		next();
		assertEquals("q2_rainbow.json", currentQuestion().getFileName());
		assertEquals("Weather", ((TextView) ((ViewGroup) game.findViewById(R.id.note_category_parent_layout)).getChildAt(0)).getText().toString());
	}

	@Test
	public void wrongAnswersShowTheirStatePromptsAndAreLogged() throws Exception
	{
		GamePlayAcitivity game = toQuestion(play());
		ImageView state = (ImageView) game.findViewById(R.id.answer_staus_indicator);
		TextView einstein = (TextView) game.findViewById(R.id.einstein_message);
		answer(game, "moon");
		assertEquals(2, state.getDrawable().getLevel());
		ThinkTestSupport.waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				for (Map<String, String> log : ThinkServerStandIn.received("logIncorrectWord"))
					if ("moon".equals(log.get("t")) && "q1_sunflower.json".equals(log.get("q")))
						return true;
				return false;
			}
		});
		answer(game, "sun");
		assertEquals("Yes, the sun! Now add the other picture.", einstein.getText().toString());
		closePrompt(game);
		// the third wrong try
		answer(game, "tree");
		assertEquals("Not quite. Think again!", einstein.getText().toString());
		closePrompt(game);
		answer(game, "sunflow");
		assertEquals(1, state.getDrawable().getLevel());
		assertFalse(currentQuestion().isAnswered());
		answer(game, "sun flower");
		assertEquals("Right! Write it as one word.", einstein.getText().toString());
		assertEquals(0, state.getDrawable().getLevel());
		closePrompt(game);
		assertTrue(ThinkGame.getLevels().get(0).getQuestions().get(0).isAnswered());
	}

	@Test
	public void anEmptyAnswerIsNotChecked() throws Exception
	{
		GamePlayAcitivity game = toQuestion(play());
		answer(game, "   ");
		assertEquals(View.GONE, game.findViewById(R.id.answer_staus_indicator).getVisibility());
		assertEquals(0, ThinkPlayer.getPlayer().getTotalAttempts());
		assertFalse(currentQuestion().isAnswered());
	}

	@Test
	public void aHintAsksForEachPictureWordAndIsPaidForOnce() throws Exception
	{
		GamePlayAcitivity game = toQuestion(play());
		int hints = ThinkPlayer.getPlayer().getHintsRemaining();
		game.findViewById(R.id.help_button).performClick();
		ThinkTestSupport.idle();
		assertTrue(((TextView) game.findViewById(R.id.hint_label)).getText().toString().contains("You have " + hints + " hints remaining."));
		game.findViewById(R.id.use_hint).performClick();
		next();
		assertEquals(hints - 1, ThinkPlayer.getPlayer().getHintsRemaining());
		assertEquals("Look again at this picture.", ((TextView) game.findViewById(R.id.einstein_message)).getText().toString());
		answer(game, "sun");
		assertFalse(currentQuestion().isAnswered());
		assertEquals("flower", currentQuestion().getCurrentHintImage().getAnswer());

		// back home and Play again: the hint already used on this question costs nothing
		game.findViewById(R.id.left_arrow).performClick();
		game = toQuestion(playFromHome());
		game.findViewById(R.id.help_button).performClick();
		ThinkTestSupport.idle();
		assertEquals("Next step", ((TextView) game.findViewById(R.id.use_hint)).getText().toString());
		game.findViewById(R.id.use_hint).performClick();
		next();
		assertEquals(hints - 1, ThinkPlayer.getPlayer().getHintsRemaining());
		answer(game, "sun");
		answer(game, "flower");
		assertTrue(ThinkGame.getLevels().get(0).getQuestions().get(0).isAnswered());

		// with no hints left the store popup opens
		next();
		toQuestion(game);
		ThinkPlayer.getPlayer().incrementHints(game, -ThinkPlayer.getPlayer().getHintsRemaining());
		game.findViewById(R.id.help_button).performClick();
		ThinkTestSupport.idle();
		game.findViewById(R.id.use_hint).performClick();
		assertEquals(StorePopupActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theLastQuestionOfALevelShowsItsNoteAwardsCreditsAndOpensTheNextLevel() throws Exception
	{
		mHome = ThinkTestSupport.startUpdatedGame();
		// as after a synced profile: the first two questions of chapter 1 are answered
		ThinkGame.getInstance().jumpToLevel(1, 2);
		GamePlayAcitivity game = toQuestion(playFromHome());
		int credits = ThinkPlayer.getPlayer().getCreditsRemaining();
		answer(game, "firefly");
		next();
		ViewGroup overlay = (ViewGroup) game.findViewById(R.id.note_category_parent_layout);
		assertEquals("Well done!\nChapter 1 is complete.", ((TextView) overlay.findViewById(R.id.note_button)).getText().toString());
		overlay.findViewById(R.id.note_button).performClick();
		assertEquals("Chapter 2 / 04", ((TextView) overlay.findViewById(R.id.category_level_name)).getText().toString());
		assertEquals(credits + 5 + 100, ThinkPlayer.getPlayer().getCreditsRemaining());
		assertEquals("q4_starfish.json", currentQuestion().getFileName());
	}

	@Test
	public void theLastQuestionOfTheLastLevelEndsTheGameWithItsStats() throws Exception
	{
		mHome = ThinkTestSupport.startUpdatedGame();
		// as after a synced profile: everything up to the last question of the last chapter is answered
		ThinkGame.getInstance().jumpToLevel(4, 2);
		GamePlayAcitivity game = toQuestion(playFromHome());
		assertEquals("q11_toothbrush.json", currentQuestion().getFileName());
		for (int i = 0; i < 11; i++)
			answer(game, "wrong");
		answer(game, "toothbrush");
		next();
		game.findViewById(R.id.note_button).performClick();
		Activity over = ThinkTestSupport.open(shadowOf(game).getNextStartedActivity());
		assertTrue(over instanceof GameOverActivity);
		String stats = ((TextView) over.findViewById(R.id.game_over_stats)).getText().toString();
		assertTrue(stats, stats.startsWith("11 questions, 0 solved with hints, 12 attempts in "));
		assertEquals("\"toothbrush\" (bathroom) (11 attempts)", ((TextView) over.findViewById(R.id.game_over_tough_question)).getText().toString());
	}

	@Test
	public void answeredQuestionsEarnTheirCreditsOnce() throws Exception
	{
		GamePlayAcitivity game = toQuestion(play());
		int credits = ThinkPlayer.getPlayer().getCreditsRemaining();
		for (String word : new String[] {"sunflower", "rainbow", "firefly", "starfish", "football"})
		{
			answer(game, word);
			answer(game, word);
			next();
			if (game.findViewById(R.id.note_button) != null)
				game.findViewById(R.id.note_button).performClick();
			toQuestion(game);
		}
		// 5 for each question, 50 for the fifth today, 100 for chapter 1
		assertEquals(credits + 5 * 5 + 50 + 100, ThinkPlayer.getPlayer().getCreditsRemaining());
	}

	@Test
	public void askFriendsSharesAScreenshotOfTheQuestion() throws Exception
	{
		GamePlayAcitivity game = toQuestion(play());
		game.findViewById(R.id.help_button).performClick();
		ThinkTestSupport.idle();
		game.findViewById(R.id.ask_friends).performClick();
		Intent chooser = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		String category = ThinkGame.getInstance().getCurrentLevel().getCurrentUnAnsweredQuestion().getCategory();
		String message = String.format(game.getString(R.string.facebook_ask_friend), category, category);
		assertEquals(message, send.getStringExtra(Intent.EXTRA_TEXT));
		ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(message, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(file.getPath(), file.getPath().endsWith("ThinkApp/screenshot.jpeg"));
		assertTrue(BitmapFactory.decodeFile(file.getPath()).getWidth() > 0);
	}

	@Test
	public void fromChapter4OnAnInterstitialFromTheAdServerShowsBetweenQuestions() throws Exception
	{
		GamePlayAcitivity game = playChapter4WithAds();
		Intent ad = shadowOf(game).getNextStartedActivity();
		// the network's weighted pick draws nothing 1 time in 501: then the ad comes on the game's next turns between questions
		if (ad == null)
			assertEquals(2, Utils.getAdShownCount(game, AdType.ANAdNetAdTypeInterstitial));
		for (int i = 0; i < 10 && ad == null; i++)
		{
			IncentivizedVideosManager.showInGameInterstitialAd(game);
			ad = shadowOf(game).getNextStartedActivity();
		}
		assertEquals(AdActivity.class.getName(), ad.getComponent().getClassName());
		final String adId = ((AdOptions) ad.getSerializableExtra("AD_NAME")).getAdId();
		ThinkTestSupport.waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return mAdServer.impressions.contains(adId);
			}
		});
	}

	@Test
	public void aPremiumPlayerGetsNoAds() throws Exception
	{
		IabHelper.setOwnedAtStartup("com.solrirel.think.inapp.premium");
		GamePlayAcitivity game = playChapter4WithAds();
		assertTrue(ThinkPlayer.getPlayer().hasPurchasedPremium(game));
		assertNull(shadowOf(game).getNextStartedActivity());
		assertTrue(mAdServer.impressions.isEmpty());
	}

	// with the ad server stand-in up, starts the game, jumps as a synced profile would to chapter 4 and answers its first two
	// questions (the interstitial frequency is one in two)
	private GamePlayAcitivity playChapter4WithAds() throws Exception
	{
		Field dna = AdDNA.class.getDeclaredField("instance");
		dna.setAccessible(true);
		dna.set(null, null);
		Field manager = JuneAdManager.class.getDeclaredField("instance");
		manager.setAccessible(true);
		manager.set(null, null);
		mAdServer = AdServer.start(RuntimeEnvironment.getApplication().getString(com.solrirel.adnet.R.string.adnet_server_url));
		mHome = ThinkTestSupport.startUpdatedGame();
		ThinkTestSupport.waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return AdDNA.getInstance() != null;
			}
		});
		ThinkGame.getInstance().jumpToLevel(4, 0);
		GamePlayAcitivity game = toQuestion(playFromHome());
		answer(game, "cupcake");
		next();
		toQuestion(game);
		answer(game, "butterfly");
		next();
		return game;
	}

	// types the text into the answer box and submits it with the keyboard's Done key
	private static void answer(GamePlayAcitivity game, String text)
	{
		answerBox(game).setText(text);
		answerBox(game).onEditorAction(EditorInfo.IME_ACTION_DONE);
		ThinkTestSupport.idle();
	}

	private static EditText answerBox(Activity game)
	{
		return (EditText) game.findViewById(R.id.answer_edit_text);
	}

	private static com.solrirel.think.pojo.ThinkQuestion currentQuestion()
	{
		return ThinkGame.getInstance().getCurrentLevel().getCurrentUnAnsweredQuestion();
	}

	// lets the game's delayed steps (next question, hint focus) run
	private static void next()
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
	}

	// taps through the level banner, the category and the notes until the question is on screen
	private static void closePrompt(GamePlayAcitivity game)
	{
		game.findViewById(R.id.einstein_layout).performClick();
		ThinkTestSupport.idle();
	}

	private static GamePlayAcitivity toQuestion(GamePlayAcitivity game)
	{
		View overlay = game.findViewById(R.id.note_category_parent_layout);
		for (int i = 0; i < 5 && overlay.getVisibility() == View.VISIBLE; i++)
		{
			overlay.performClick();
			ThinkTestSupport.idle();
		}
		return game;
	}

	// starts the game and taps the home screen's Play, through the steps its chain opens first, as a player goes through them
	private GamePlayAcitivity play() throws Exception
	{
		mHome = ThinkTestSupport.startUpdatedGame();
		return playFromHome();
	}

	private GamePlayAcitivity playFromHome() throws Exception
	{
		mHome.findViewById(R.id.play_btn).performClick();
		ThinkTestSupport.idle();
		Intent next = shadowOf(mHome).getNextStartedActivity();
		while (!next.getComponent().getClassName().equals(GamePlayAcitivity.class.getName()))
		{
			final Activity step = ThinkTestSupport.open(next);
			if (step instanceof FacebookConnect)
				step.findViewById(R.id.facebook_connect_skip).performClick();
			else
				step.findViewById(R.id.receive_gift_claim_btn).performClick();
			ThinkTestSupport.waitFor(new Callable<Boolean>()
			{
				@Override
				public Boolean call()
				{
					return step.isFinishing();
				}
			});
			new Instrumentation().callActivityOnResume(mHome);
			ThinkTestSupport.idle();
			next = shadowOf(mHome).getNextStartedActivity();
		}
		return (GamePlayAcitivity) ThinkTestSupport.open(next);
	}

	private static Object field(Object owner, String name) throws Exception
	{
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	@Test
	public void leavingRightAfterARightAnswerKeepsItWithoutACrash() throws Exception
	{
		GamePlayAcitivity game = toQuestion(play());
		answer(game, "sunflower");
		game.findViewById(R.id.left_arrow).performClick();
		Instrumentation android = new Instrumentation();
		android.callActivityOnPause(game);
		android.callActivityOnStop(game);
		android.callActivityOnDestroy(game);
		next();
		assertTrue(ThinkGame.getLevels().get(0).getQuestions().get(0).isAnswered());
	}

	@Test
	public void aPromptMatchedExactlyBeforeAResetDoesNotWinALooseMatchAfterIt() throws Exception
	{
		GamePlayAcitivity game = toQuestion(play());
		answer(game, "sun flower");
		closePrompt(game);
		game.findViewById(R.id.left_arrow).performClick();
		mHome.findViewById(R.id.settings_btn).performClick();
		SettingsActivity settings = (SettingsActivity) ThinkTestSupport.open(shadowOf(mHome).getNextStartedActivity());
		ThinkTestSupport.resetProgress(settings);
		game = toQuestion(playFromHome());
		// one letter off the answer, two off "sun flower"
		answer(game, "sunflowr");
		assertEquals(0, ((ImageView) game.findViewById(R.id.answer_staus_indicator)).getDrawable().getLevel());
		assertNotEquals("Right! Write it as one word.", ((TextView) game.findViewById(R.id.einstein_message)).getText().toString());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void theLevelPercentileAndCategoryTextsAreScaledOnceOnADenseScreen() throws Exception
	{
		mHome = ThinkTestSupport.startUpdatedGame();
		ThinkTestSupport.waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return ThinkGame.getInstance().getCurrentLevel().getLevelPercentile() > 0;
			}
		});
		GamePlayAcitivity game = playFromHome();
		float size = game.getResources().getDimension(R.dimen.category_text_size);
		ViewGroup overlay = (ViewGroup) game.findViewById(R.id.note_category_parent_layout);
		assertEquals(size, ((TextView) overlay.findViewById(R.id.category_level_name)).getTextSize(), 0.01f);
		assertEquals(size * .65f, ((TextView) overlay.findViewById(R.id.home_progress_percentile_txt_view)).getTextSize(), 0.01f);
		overlay.performClick();
		ThinkTestSupport.idle();
		assertEquals(size, ((TextView) overlay.getChildAt(0)).getTextSize(), 0.01f);
	}
}
