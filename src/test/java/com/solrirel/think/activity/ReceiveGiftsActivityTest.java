package com.solrirel.think.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.solrirel.think.R;
import com.solrirel.think.network.ThinkApi;
import com.solrirel.think.pojo.ThinkGame;
import com.solrirel.think.pojo.ThinkGift;
import com.solrirel.think.pojo.ThinkPlayer;
import com.solrirel.think.server.ThinkServerStandIn;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ReceiveGiftsActivityTest
{
	@After
	public void tearDown()
	{
		ThinkServerStandIn.stop();
	}

	private String row(ReceiveGiftsActivity gifts, int position)
	{
		ListView list = (ListView) gifts.findViewById(R.id.gift_listview);
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.gift_row_header_text)).getText().toString();
	}

	private void claim(final ReceiveGiftsActivity gifts) throws Exception
	{
		gifts.findViewById(R.id.receive_gift_claim_btn).performClick();
		ThinkTestSupport.waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return gifts.isFinishing();
			}
		});
	}

	@Test
	public void giftsFromTheGameAndFromFriendsShowOnPlayAndAreClaimedOnce() throws Exception
	{
		final HomeScreenActivity home = ThinkTestSupport.startGame();
		ThinkTestSupport.signIn(home);
		ThinkApi.sendGiftsToFriends("100000000000002", Arrays.asList("100000000000001"));
		ThinkTestSupport.resume(home);
		ThinkTestSupport.waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return ThinkPlayer.getPlayer().HasServerGifts() && ThinkPlayer.getPlayer().HasGiftsFromFriends();
			}
		});
		int hints = ThinkPlayer.getPlayer().getHintsRemaining();
		home.findViewById(R.id.play_btn).performClick();
		ReceiveGiftsActivity gifts = (ReceiveGiftsActivity) ThinkTestSupport.next(home);
		assertEquals("You have received 3 hints", row(gifts, 0));
		assertEquals("You have received 2 hints", row(gifts, 1));
		claim(gifts);
		assertEquals(hints + 5, ThinkPlayer.getPlayer().getHintsRemaining());
		assertEquals("[\"sg1\",\"sg2\"]", ThinkServerStandIn.received("acceptServerGifts").get(0).get("accepted"));
		ThinkTestSupport.resume(home);
		gifts = (ReceiveGiftsActivity) ThinkTestSupport.next(home);
		assertEquals("100000000000002", row(gifts, 0));
		assertEquals(gifts.getString(R.string.you_have_gifts), ((TextView) gifts.findViewById(R.id.gift_layout_header)).getText().toString());
		claim(gifts);
		assertEquals(hints + 6, ThinkPlayer.getPlayer().getHintsRemaining());
		assertEquals("[\"fg0-0\"]", ThinkServerStandIn.received("acceptFriendsGifts").get(0).get("accepted"));
		ThinkTestSupport.resume(home);
		assertEquals(GamePlayAcitivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		final int asked = ThinkServerStandIn.received("getFriendsGifts").size();
		ThinkTestSupport.resume(home);
		ThinkTestSupport.waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return ThinkServerStandIn.received("getFriendsGifts").size() > asked;
			}
		});
		Thread.sleep(200);
		ThinkTestSupport.idle();
		home.findViewById(R.id.play_btn).performClick();
		assertEquals(GamePlayAcitivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertEquals(hints + 6, ThinkPlayer.getPlayer().getHintsRemaining());
	}

	@Test
	public void eachKindOfGiftGivesItsContent() throws Exception
	{
		HomeScreenActivity home = ThinkTestSupport.startUpdatedGame();
		JSONArray sent = new JSONArray("[{'_id':'g1','gt':'NextQuestion'},{'_id':'g2','gt':'Question','gv':2.02},{'_id':'g3','gt':'Premium'},"
				+ "{'_id':'g4','gt':'PremiumUnlimited'},{'_id':'g5','gt':'RemoveAds'}]");
		Intent intent = new Intent(home, ReceiveGiftsActivity.class).putExtra("GIFTS_LIST", ThinkGift.getGifts(sent, ThinkGift.GiftSender.GiftSenderServer));
		ReceiveGiftsActivity gifts = (ReceiveGiftsActivity) ThinkTestSupport.open(intent);
		assertEquals("Next question will be unlocked for you.", row(gifts, 0));
		claim(gifts);
		ThinkPlayer player = ThinkPlayer.getPlayer();
		assertTrue(ThinkGame.getAllQuestions().get(0).isAnswered());
		assertEquals(2, ThinkGame.getInstance().getCurrentLevel().getId());
		assertEquals("2", ThinkGame.getInstance().getCurrentLevel().getCurrentUnAnsweredQuestion().getSequence());
		assertTrue(player.hasPurchasedPremium(home));
		assertTrue(player.hasPurchasedPlatinum(home));
		assertTrue(player.hasAdRemoved(home));
		assertEquals(999, player.getHintsRemaining());
	}

	@Test
	public void aGiftWhoseIdIsAnObjectIsAcceptedByTheIdItHolds() throws Exception
	{
		HomeScreenActivity home = ThinkTestSupport.startGame();
		JSONArray sent = new JSONArray("[{'_id':{'$oid':'g6'},'gt':'Hint','gv':1}]");
		claim((ReceiveGiftsActivity) ThinkTestSupport.open(new Intent(home, ReceiveGiftsActivity.class)
				.putExtra("GIFTS_LIST", ThinkGift.getGifts(sent, ThinkGift.GiftSender.GiftSenderServer))));
		assertEquals("[\"g6\"]", ThinkServerStandIn.received("acceptServerGifts").get(0).get("accepted"));
	}

	@Test
	public void aQuestionGiftForALaterChapterShowsOnPlay() throws Exception
	{
		HomeScreenActivity home = ThinkTestSupport.startUpdatedGame();
		// on chapter 1's third question, a gift up to chapter 2's second
		ThinkGame.getInstance().jumpToLevel(1, 2);
		JSONArray sent = new JSONArray("[{'_id':'g7','gt':'Question','gv':2.01}]");
		ThinkPlayer.getPlayer().setGiftsFromServer(ThinkGift.getGifts(sent, ThinkGift.GiftSender.GiftSenderServer));
		home.findViewById(R.id.play_btn).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(ReceiveGiftsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2 Questions unlocked for you.", row((ReceiveGiftsActivity) ThinkTestSupport.open(next), 0));
	}
}
