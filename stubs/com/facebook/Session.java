// Stand-in for the Facebook SDK 3.x sign-in (Session): signs in the one local user of facebook_stand_in.json and caches the token.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class Session {
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static final String TOKEN_CACHE = "com.facebook.stand_in.token";
	private static Session sActive = null;
	final Context mContext;
	private String mToken;

	private Session(Context context, String token) {
		mContext = context.getApplicationContext();
		mToken = token;
	}

	public static Session getActiveSession() {
		return sActive;
	}

	// the active session is the one in the token cache: opened if a token is cached, else none
	public static Session openActiveSessionFromCache(Context context) {
		String token = context.getSharedPreferences(TOKEN_CACHE, Context.MODE_PRIVATE).getString("token", null);
		sActive = token == null ? null : new Session(context, token);
		return sActive;
	}

	// the local user needs no login screen, so allowLoginUI changes nothing
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, final StatusCallback callback) {
		final Session session = new Session(activity, null);
		sActive = session;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				session.mToken = UUID.randomUUID().toString();
				session.mContext.getSharedPreferences(TOKEN_CACHE, Context.MODE_PRIVATE).edit().putString("token", session.mToken).commit();
				callback.call(session, SessionState.OPENED, null);
			}
		});
		return session;
	}

	public boolean isOpened() {
		return mToken != null;
	}

	public String getAccessToken() {
		return mToken;
	}

	public void closeAndClearTokenInformation() {
		mToken = null;
		mContext.getSharedPreferences(TOKEN_CACHE, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
