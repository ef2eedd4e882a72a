package com.solrirel.facebooklibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;

import com.facebook.model.GraphUser;
import com.solrirel.faceebook.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JuneFacebookActivityTest {
	private static final List<String> sCalls = new ArrayList<String>();

	public static class RecordingSample extends SampleActivity {
		List<GraphUser> mPicked;

		@Override
		public void onFriendsPickerActionComplete(List<GraphUser> users) {
			mPicked = users;
		}
	}

	public static class RecordingShare extends ShareActivity {
		@Override
		public void onShareSuccessFull() {
			sCalls.add("shared");
		}

		@Override
		public void onShareError() {
			sCalls.add("error");
		}

		@Override
		public void onImagePostComplete() {
			sCalls.add("posted");
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void logsInAndOut() {
		SampleActivity sample = Robolectric.buildActivity(SampleActivity.class).setup().get();
		Button login = (Button) sample.findViewById(R.id.login_btn);
		assertEquals("Login", login.getText().toString());
		login.performClick();
		idle();
		assertEquals("LogOut", login.getText().toString());
		assertTrue(sample.isLoggedIn());
		assertEquals("100000000000001", sample.getFacebookId());
		assertEquals("June Player", sample.getUserName());
		assertNotNull(sample.getAccessToken());
		SampleActivity next = Robolectric.buildActivity(SampleActivity.class).setup().get();
		assertEquals("LogOut", ((Button) next.findViewById(R.id.login_btn)).getText().toString());

		login.performClick();
		assertEquals("Login", login.getText().toString());
		assertFalse(sample.isLoggedIn());
		assertNull(sample.getFacebookId());
	}

	private List<GraphUser> pick(RecordingSample sample, int... rows) {
		idle();
		ShadowActivity.IntentForResult request = shadowOf(sample).getNextStartedActivityForResult();
		Activity picker = Robolectric.buildActivity(FriendPickerActivity.class, request.intent).setup().get();
		idle();
		ListView list = (ListView) picker.findViewById(R.id.friend_picker_fragment);
		for (int row : rows) {
			list.performItemClick(null, row, row);
		}
		picker.findViewById(R.id.com_facebook_picker_done_button).performClick();
		shadowOf(sample).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		return sample.mPicked;
	}

	@Test
	public void picksTheTickedFriendsUpToTheMaximum() {
		RecordingSample sample = Robolectric.buildActivity(RecordingSample.class).setup().get();
		sample.findViewById(R.id.pick_friends).performClick();
		List<GraphUser> picked = pick(sample, 1, 3);
		assertEquals(2, picked.size());
		assertEquals("Ben Cole", picked.get(0).getName());
		assertEquals("Dara Okafor", picked.get(1).getName());

		sample.showFriendsPicker(false, 1, "installed", true);
		picked = pick(sample, 0, 1);
		assertEquals(1, picked.size());
		assertEquals("Asha Rao", picked.get(0).getName());
	}

	@Test
	public void eachShareEndsInItsCallbackAndACancelInAnError() {
		SampleActivity sample = Robolectric.buildActivity(SampleActivity.class).setup().get();
		sample.findViewById(R.id.share_screen).performClick();
		Intent intent = shadowOf(sample).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
		ShareActivity share = Robolectric.buildActivity(RecordingShare.class, intent).setup().get();
		sCalls.clear();
		int[] buttons = { R.id.share_text_with_link, R.id.share_image_with_feed, R.id.share_text_with_link };
		int[] answers = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE };
		for (int i = 0; i < buttons.length; i++) {
			share.findViewById(buttons[i]).performClick();
			idle();
			ShadowAlertDialog.getLatestAlertDialog().getButton(answers[i]).performClick();
			idle();
		}
		share.findViewById(R.id.share_image).performClick();
		idle();
		assertEquals("[shared, shared, error, posted]", sCalls.toString());
	}
}
