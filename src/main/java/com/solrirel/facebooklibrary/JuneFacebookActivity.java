package com.solrirel.facebooklibrary;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.List;

public class JuneFacebookActivity extends Activity {
	private static final int PICK_FRIENDS_ACTIVITY = 1;
	private static final String PREFS = "JuneFacebook";
	private Runnable mPendingAction = null;

	private final Session.StatusCallback mStatusCallback = new Session.StatusCallback() {
		@Override
		public void call(final Session session, final SessionState state, Exception exception) {
			Request.newMeRequest(session, new Request.GraphUserCallback() {
				@Override
				public void onCompleted(GraphUser user, Response response) {
					getSharedPreferences(PREFS, MODE_PRIVATE).edit().putString("id", user.getId()).putString("name", user.getName())
							.putString("token", session.getAccessToken()).commit();
					stateChanged(session, state);
					Runnable action = mPendingAction;
					mPendingAction = null;
					if (action != null) {
						action.run();
					}
				}
			}).executeAsync();
		}
	};

	private final WebDialog.OnCompleteListener mShareListener = new WebDialog.OnCompleteListener() {
		@Override
		public void onComplete(Bundle values, FacebookException error) {
			if (error == null) {
				onShareSuccessFull();
			} else {
				onShareError();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Session.openActiveSessionFromCache(this);
	}

	public boolean isLoggedIn() {
		Session session = Session.getActiveSession();
		return session != null && session.isOpened();
	}

	public void login(boolean allowLoginUI) {
		Session.openActiveSession(this, allowLoginUI, mStatusCallback);
	}

	// may run off the UI thread (the game's settings reset)
	public void logout() {
		final Session session = Session.getActiveSession();
		if (session != null) {
			session.closeAndClearTokenInformation();
			getSharedPreferences(PREFS, MODE_PRIVATE).edit().clear().commit();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					stateChanged(session, SessionState.CLOSED);
				}
			});
		}
	}

	public String getFacebookId() {
		return getSharedPreferences(PREFS, MODE_PRIVATE).getString("id", null);
	}

	public String getAccessToken() {
		return getSharedPreferences(PREFS, MODE_PRIVATE).getString("token", null);
	}

	public String getUserName() {
		return getSharedPreferences(PREFS, MODE_PRIVATE).getString("name", null);
	}

	private void whenLoggedIn(Runnable action) {
		if (isLoggedIn()) {
			action.run();
		} else {
			mPendingAction = action;
			login(true);
		}
	}

	public void showFriendsPicker() {
		showFriendsPicker(false, Integer.MAX_VALUE, null, false);
	}

	// without a value asked for: the friends whose field is not set (for invites, those who have not installed the game)
	public void showFriendsPicker(String field) {
		showFriendsPicker(false, Integer.MAX_VALUE, field, false);
	}

	public void showFriendsPicker(final boolean singleSelect, final int maxCount, final String field, final boolean fieldValue) {
		whenLoggedIn(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(JuneFacebookActivity.this, FriendPickerActivity.class).putExtra("singleSelect", singleSelect)
						.putExtra("maxCount", maxCount).putExtra("field", field).putExtra("fieldValue", fieldValue);
				startActivityForResult(intent, PICK_FRIENDS_ACTIVITY);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_FRIENDS_ACTIVITY && resultCode == RESULT_OK) {
			onFriendsPickerActionComplete(new ArrayList<GraphUser>(FriendPickerActivity.sPicked));
		}
	}

	public void showShareDialog(final Bundle params) {
		whenLoggedIn(new Runnable() {
			@Override
			public void run() {
				new WebDialog.FeedDialogBuilder(JuneFacebookActivity.this, Session.getActiveSession(), params).setOnCompleteListener(mShareListener).build().show();
			}
		});
	}

	public void showRequestDialog(final Bundle params) {
		whenLoggedIn(new Runnable() {
			@Override
			public void run() {
				new WebDialog.RequestsDialogBuilder(JuneFacebookActivity.this, Session.getActiveSession(), params).setOnCompleteListener(mShareListener).build().show();
			}
		});
	}

	public void postImageOnWall(final Bitmap bitmap, final String message) {
		whenLoggedIn(new Runnable() {
			@Override
			public void run() {
				Request request = Request.newUploadPhotoRequest(Session.getActiveSession(), bitmap, new Request.Callback() {
					@Override
					public void onCompleted(Response response) {
						onImagePostComplete();
					}
				});
				request.getParameters().putString("name", message);
				request.executeAsync();
			}
		});
	}

	public void stateChanged(Session session, SessionState state) {
	}

	public void onFriendsPickerActionComplete(List<GraphUser> users) {
	}

	public void onShareSuccessFull() {
	}

	public void onShareError() {
	}

	public void onImagePostComplete() {
	}
}
