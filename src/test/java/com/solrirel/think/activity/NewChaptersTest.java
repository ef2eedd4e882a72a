package com.solrirel.think.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solrirel.think.R;
import com.solrirel.think.pojo.ThinkGame;
import com.solrirel.think.pojo.ThinkLevel;
import com.solrirel.think.pojo.ThinkNewLevels;
import com.solrirel.think.pojo.ThinkQuestion;
import com.solrirel.think.server.ThinkServerStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;

import java.util.ArrayList;
import java.util.concurrent.Callable;

// A new chapter from the game's server, found in Settings (its own class: the downloaded level stays in the game's levels).
@RunWith(RobolectricTestRunner.class)
public class NewChaptersTest
{
	@After
	public void tearDown()
	{
		ThinkServerStandIn.stop();
	}

	@Test
	public void aNewChapterIsListedDownloadedAndPlayableAfterTheLastLevel() throws Exception
	{
		HomeScreenActivity home = ThinkTestSupport.startUpdatedGame();
		home.findViewById(R.id.settings_btn).performClick();
		final SettingsActivity settings = (SettingsActivity) ThinkTestSupport.open(shadowOf(home).getNextStartedActivity());
		settings.findViewById(R.id.settings_new_chapters_btn).performClick();
		ThinkTestSupport.waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return shadowOf(settings).peekNextStartedActivity() != null;
			}
		});
		DownloadNewLevels download = (DownloadNewLevels) ThinkTestSupport.open(shadowOf(settings).getNextStartedActivity());
		final ListView rows = (ListView) download.findViewById(R.id.new_levels_list_view);
		shadowOf(rows).populateItems();
		View row = rows.getChildAt(0);
		assertEquals("Chapter 5", ((TextView) row.findViewById(R.id.new_level_list_row_header)).getText().toString());
		row.findViewById(R.id.new_level_list_btn).performClick();
		ThinkTestSupport.waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return rows.getAdapter().getCount() == 0;
			}
		});

		ThinkLevel chapter = ThinkGame.getLevels().get(4);
		assertEquals(5, chapter.getId());
		assertEquals("Chapter 5", chapter.getName());
		ThinkGame.getInstance().jumpToLevel(5, 0);
		ThinkQuestion first = ThinkGame.getInstance().getCurrentLevel().getCurrentUnAnsweredQuestion();
		assertEquals(chapter, first.getLevel());
		assertEquals("moonlight", first.getAnswer());
		for (int i = 0; i < first.getImages().size(); i++)
			assertNotNull(ThinkUtils.getDownSampledBitmap(home, first.getImages().get(i).getFileName(), null));
	}

	@Test
	public void theChapterListIsLaidOutWhileAChapterDownloads() throws Exception
	{
		ListView rows = list(ThinkTestSupport.startUpdatedGame(), 5);
		final int levels = ThinkGame.getLevels().size();
		rows.getChildAt(0).findViewById(R.id.new_level_list_btn).performClick();
		ThinkTestSupport.waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return "Downloading Image ...".equals(String.valueOf(shadowOf(ShadowProgressDialog.getLatestDialog()).getTitle()));
			}
		});
		for (int i = 0; i < 250 && ThinkGame.getLevels().size() == levels; i++)
			Thread.sleep(20);
		// the chapter is in, its end not yet handed to the screen, when a touch puts the screen in touch mode and the list is laid out again
		rows.onTouchModeChanged(true);
		ThinkTestSupport.idle();
		assertEquals(0, rows.getAdapter().getCount());
	}

	@Test
	public void aChapterOfItsLevelFileAloneIsAddedAndOneCutShortIsNot() throws Exception
	{
		HomeScreenActivity home = ThinkTestSupport.startUpdatedGame();
		int levels = ThinkGame.getLevels().size();
		download(home, 6);
		assertEquals(6, ThinkGame.getLevels().get(levels).getId());
		assertEquals("sunflower", ThinkGame.getLevels().get(levels).getQuestions().get(0).getAnswer());
		download(home, 7);
		assertEquals(levels + 1, ThinkGame.getLevels().size());
	}

	// Lists the chapter as the server's new chapters check lists it.
	private static ListView list(HomeScreenActivity home, int chapter) throws Exception
	{
		ArrayList<ThinkNewLevels> listed = ThinkNewLevels.getAllNewsLevelsFromJSON(new JSONObject("{'l':[{'nm':'Chapter " + chapter + "','lvl':" + chapter + "}]}"));
		DownloadNewLevels download = (DownloadNewLevels) ThinkTestSupport.open(new Intent(home, DownloadNewLevels.class).putExtra("NEW_LEVEL_LIST", listed));
		ListView rows = (ListView) download.findViewById(R.id.new_levels_list_view);
		shadowOf(rows).populateItems();
		return rows;
	}

	// Lists the chapter, taps its download and waits for the download's end.
	private static void download(HomeScreenActivity home, int chapter) throws Exception
	{
		list(home, chapter).getChildAt(0).findViewById(R.id.new_level_list_btn).performClick();
		ThinkTestSupport.waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				Dialog bar = ShadowDialog.getLatestDialog();
				return "Downloading Image ...".equals(String.valueOf(shadowOf(bar).getTitle())) && !bar.isShowing();
			}
		});
	}
}
