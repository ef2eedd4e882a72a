package com.solrirel.think.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;

import com.solrirel.think.R;
import com.solrirel.think.network.ThinkApi;
import com.solrirel.think.pojo.ThinkPlayer;
import com.solrirel.think.server.ThinkServerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class InviteFriendsActivityTest
{
	private static final String ME = "100000000000001";

	@After
	public void tearDown()
	{
		ThinkServerStandIn.stop();
	}

	// the player's invites sent from another device, and invited friends joining (their first profile sync)
	private void inviteAndJoin(List<String> invited, List<String> joined)
	{
		ThinkApi.SendInvites(ME, invited);
		for (String friend : joined)
			ThinkApi.profileSync("device-" + friend, "android", friend, "token", "", 0, 1, 0, 1, new ArrayList<String>(), 2, 0);
	}

	// the screen's text once its invite status check came back
	private String button(InviteFriendsActivity invite, int checks) throws Exception
	{
		while (ThinkServerStandIn.received("checkInvitesStatus").size() < checks)
			Thread.sleep(20);
		Thread.sleep(200);
		ThinkTestSupport.idle();
		return button(invite);
	}

	private String button(InviteFriendsActivity invite)
	{
		return ((Button) invite.findViewById(R.id.invite_friends_ask_btn)).getText().toString();
	}

	@Test
	public void invitesReachTheServerAndFiveJoinedGiveThreeHintsOnce() throws Exception
	{
		HomeScreenActivity home = ThinkTestSupport.startGame();
		FreeHintsActivity free = (FreeHintsActivity) ThinkTestSupport.open(new Intent(home, FreeHintsActivity.class));
		free.findViewById(R.id.free_hints_invite_btn).performClick();
		final InviteFriendsActivity invite = (InviteFriendsActivity) ThinkTestSupport.open(shadowOf(free).getNextStartedActivity());
		invite.findViewById(R.id.invite_friends_ask_btn).performClick();
		ThinkTestSupport.idle();
		ThinkTestSupport.pick(invite, 0, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ThinkTestSupport.waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return !ThinkServerStandIn.received("SendInvites").isEmpty();
			}
		});
		assertEquals(ME, ThinkServerStandIn.received("SendInvites").get(0).get("fbid"));
		assertEquals("[\"100000000000004\",\"100000000000005\"]", ThinkServerStandIn.received("SendInvites").get(0).get("friends"));

		List<String> more = Arrays.asList("100000000000006", "100000000000007", "100000000000008");
		inviteAndJoin(more, new ArrayList<String>());
		ThinkTestSupport.resume(invite);
		assertEquals(invite.getString(R.string.ask_friends), button(invite, 3));
		inviteAndJoin(new ArrayList<String>(), Arrays.asList("100000000000004", "100000000000005", "100000000000006", "100000000000007", "100000000000008"));
		ThinkTestSupport.resume(invite);
		ThinkTestSupport.waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return invite.getString(R.string.claim_your_gift).equals(button(invite));
			}
		});
		final int hints = ThinkPlayer.getPlayer().getHintsRemaining();
		invite.findViewById(R.id.invite_friends_ask_btn).performClick();
		ThinkTestSupport.waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return ThinkPlayer.getPlayer().getHintsRemaining() == hints + 3;
			}
		});
		assertEquals(5, new org.json.JSONArray(ThinkServerStandIn.received("claimInvites").get(0).get("invites")).length());

		List<String> later = Arrays.asList("100000000000009", "100000000000010", "100000000000011", "100000000000012", "100000000000013");
		inviteAndJoin(later, later);
		InviteFriendsActivity again = (InviteFriendsActivity) ThinkTestSupport.open(new Intent(home, InviteFriendsActivity.class));
		assertEquals(invite.getString(R.string.ask_friends), button(again, 5));
	}

	@Test
	public void joinedInvitesAreClaimedByTheServersIds() throws Exception
	{
		HomeScreenActivity home = ThinkTestSupport.startGame();
		ThinkTestSupport.signIn(home);
		List<String> friends = Arrays.asList("100000000000009", "100000000000010", "100000000000011", "100000000000012", "100000000000013");
		inviteAndJoin(friends, friends);
		final InviteFriendsActivity invite = (InviteFriendsActivity) ThinkTestSupport.open(new Intent(home, InviteFriendsActivity.class));
		ThinkTestSupport.waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return invite.getString(R.string.claim_your_gift).equals(button(invite));
			}
		});
		invite.findViewById(R.id.invite_friends_ask_btn).performClick();
		ThinkTestSupport.waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return !ThinkServerStandIn.received("claimInvites").isEmpty();
			}
		});
		assertEquals("[\"inv0-0\",\"inv0-1\",\"inv0-2\",\"inv0-3\",\"inv0-4\"]", ThinkServerStandIn.received("claimInvites").get(0).get("invites"));
	}
}
