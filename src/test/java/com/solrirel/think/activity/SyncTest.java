package com.solrirel.think.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;

import com.solrirel.think.R;
import com.solrirel.think.network.ThinkApi;
import com.solrirel.think.pojo.ThinkGame;
import com.solrirel.think.pojo.ThinkQuestion;
import com.solrirel.think.server.ThinkServerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

// Sync in Settings, with the same Facebook user playing on another device too.
@RunWith(RobolectricTestRunner.class)
public class SyncTest
{
	private static final String FB_ID = "100000000000001";

	@After
	public void tearDown()
	{
		ThinkServerStandIn.stop();
	}

	@Test
	public void syncSendsTheProgressOrRestoresItFromTheServerOrAsksForAnUpgrade() throws Exception
	{
		HomeScreenActivity home = ThinkTestSupport.startUpdatedGame();
		ThinkGame.getAllQuestions().get(0).checkAnswer("sunflower", false);
		home.findViewById(R.id.settings_btn).performClick();
		SettingsActivity settings = (SettingsActivity) ThinkTestSupport.open(shadowOf(home).getNextStartedActivity());

		// signing in syncs: the server has never seen this player, so the game sends its own progress
		settings.findViewById(R.id.settings_fb_login_btn).performClick();
		assertEquals("Your progress was synced to our servers.", syncMessage());
		List<Map<String, String>> synced = ThinkServerStandIn.received("profileSync");
		Map<String, String> last = synced.get(synced.size() - 1);
		assertEquals(FB_ID + " 1 1", last.get("fbid") + " " + last.get("l") + " " + last.get("q"));

		syncOnOtherDevice(3, 1, 2);
		settings.findViewById(R.id.settings_sync_btn).performClick();
		assertEquals("We restored your progress from our servers", syncMessage());
		assertEquals(3, ThinkGame.getInstance().getCurrentLevel().getId());
		assertEquals("1", ThinkGame.getInstance().getCurrentLevel().getCurrentUnAnsweredQuestion().getSequence());

		// a finished game has no question to send, the server in its last chapter too: the sync ends in a dialog
		for (ThinkQuestion question : ThinkGame.getAllQuestions())
			question.setAsAnsweredWithoutSync();
		syncOnOtherDevice(ThinkGame.getLevels().size(), 1, 2);
		settings.findViewById(R.id.settings_sync_btn).performClick();
		assertEquals("Your progress was synced to our servers.", syncMessage());

		syncOnOtherDevice(3, 1, 3);
		settings.findViewById(R.id.settings_sync_btn).performClick();
		assertEquals("Upgrade to latest version to sync progress", syncMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ThinkTestSupport.idle();
		Intent store = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " " + ThinkUtils.getPlatformBaseUrl() + "com.solrirel.think", store.getAction() + " " + store.getDataString());
	}

	// The same Facebook user's game on another device syncs its progress and data version.
	private static void syncOnOtherDevice(int level, int question, int dataVersion)
	{
		ThinkApi.profileSync("other-device", "android", FB_ID, "other-token", "", 3, level, question, 1, new ArrayList<String>(), dataVersion, 0);
	}

	// Waits for the dialog that the sync ends with and gives its message.
	private static String syncMessage() throws Exception
	{
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		ThinkTestSupport.waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
				return latest != before && !(latest instanceof ProgressDialog);
			}
		});
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
