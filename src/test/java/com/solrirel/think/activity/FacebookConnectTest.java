package com.solrirel.think.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.solrirel.think.R;
import com.solrirel.think.pojo.ThinkPlayer;
import com.solrirel.think.server.ThinkServerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class FacebookConnectTest
{
	@After
	public void tearDown()
	{
		ThinkServerStandIn.stop();
	}

	// Play with the server's gifts waiting and no Facebook sign-in: the gifts screen, then FacebookConnect
	private FacebookConnect playToFacebookConnect(final HomeScreenActivity home) throws Exception
	{
		ThinkTestSupport.waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return ThinkPlayer.getPlayer().HasServerGifts();
			}
		});
		home.findViewById(R.id.play_btn).performClick();
		ThinkTestSupport.open(shadowOf(home).getNextStartedActivity()).onBackPressed();
		ThinkTestSupport.waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return !ThinkServerStandIn.received("acceptServerGifts").isEmpty();
			}
		});
		ThinkTestSupport.resume(home);
		return (FacebookConnect) ThinkTestSupport.open(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void connectingSignsInGivesOneHintAndGoesOnToPlay() throws Exception
	{
		HomeScreenActivity home = ThinkTestSupport.startGame();
		FacebookConnect connect = playToFacebookConnect(home);
		int hints = ThinkPlayer.getPlayer().getHintsRemaining();
		connect.findViewById(R.id.facebook_connect_btn).performClick();
		ThinkTestSupport.idle();
		assertEquals("100000000000001", ThinkUtils.getString("Player_FB_id"));
		assertEquals("June Player", ThinkUtils.getString("PLayer_FB_NAME"));
		assertEquals(connect.getAccessToken(), ThinkUtils.getString("Player_FB_TOKEN"));
		ThinkTestSupport.resume(connect);
		assertEquals(hints + 1, ThinkPlayer.getPlayer().getHintsRemaining());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ThinkTestSupport.idle();
		assertEquals(true, connect.isFinishing());
		ThinkTestSupport.resume(home);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(GamePlayAcitivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void skipGoesOnToPlayWithoutSigningIn() throws Exception
	{
		HomeScreenActivity home = ThinkTestSupport.startGame();
		FacebookConnect connect = playToFacebookConnect(home);
		int hints = ThinkPlayer.getPlayer().getHintsRemaining();
		connect.findViewById(R.id.facebook_connect_skip).performClick();
		ThinkTestSupport.idle();
		assertEquals(true, connect.isFinishing());
		assertEquals(hints, ThinkPlayer.getPlayer().getHintsRemaining());
		assertNull(ThinkUtils.getString("Player_FB_id"));
		ThinkTestSupport.resume(home);
		assertEquals(GamePlayAcitivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
