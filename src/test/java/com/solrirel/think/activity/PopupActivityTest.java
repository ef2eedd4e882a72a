package com.solrirel.think.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.solrirel.think.R;
import com.solrirel.think.pojo.ThinkGame;
import com.solrirel.think.pojo.ThinkPlayer;
import com.solrirel.think.server.ThinkServerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PopupActivityTest
{
	@After
	public void tearDown()
	{
		ThinkServerStandIn.stop();
	}

	private PopupActivity open(HomeScreenActivity home, PopupActivity.PopupType type) throws Exception
	{
		return (PopupActivity) ThinkTestSupport.open(new Intent(home, PopupActivity.class).putExtra("POPUP_TYPE", type));
	}

	// taps a row below the popup's header
	private void tap(PopupActivity popup, int row)
	{
		ListView list = (ListView) popup.findViewById(R.id.popup_item_list);
		list.performItemClick(null, row, row);
		ThinkTestSupport.idle();
	}

	@Test
	public void eachKindOfPopupDoesItsJob() throws Exception
	{
		HomeScreenActivity home = ThinkTestSupport.startUpdatedGame();
		PopupActivity ask = open(home, PopupActivity.PopupType.ASK_A_FRIEND_POPUP);
		tap(ask, 1);
		ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
		String category = ThinkGame.getInstance().getCurrentLevel().getCurrentUnAnsweredQuestion().getCategory();
		assertEquals(String.format(home.getString(R.string.facebook_ask_friend), category, category), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("Facebook share success", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		ask = open(home, PopupActivity.PopupType.ASK_A_FRIEND_POPUP);
		tap(ask, 2);
		Intent send = shadowOf(ask).getNextStartedActivity();
		assertEquals(clipboard.getPrimaryClip().getItemAt(0).getText().toString(), send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("ThinkApp/screenshot.jpeg"));

		PopupActivity share = open(home, PopupActivity.PopupType.SHARE_POPUP);
		tap(share, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ThinkTestSupport.idle();
		assertEquals("FB", ThinkGame.getViaScreen());
		tap(share, 2);
		assertTrue(shadowOf(share).getNextStartedActivity().getData().toString().startsWith("https://twitter.com/intent/tweet"));

		PopupActivity buy = open(home, PopupActivity.PopupType.BUY_HINTS_POPUP);
		ListView list = (ListView) buy.findViewById(R.id.popup_item_list);
		assertEquals("Purchase 3 hints for $1.99", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.popup_row_btn)).getText().toString());
		assertEquals("Platinum for $39.99", ((TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.popup_row_btn)).getText().toString());
		int hints = ThinkPlayer.getPlayer().getHintsRemaining();
		tap(buy, 1);
		assertEquals(hints, ThinkPlayer.getPlayer().getHintsRemaining());
		assertFalse(buy.isFinishing());
	}
}
