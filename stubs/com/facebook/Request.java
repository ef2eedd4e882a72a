// Stand-in for the Facebook SDK 3.x Graph requests (Request): answers /me and /me/friends from the asset facebook_stand_in.json, and photo uploads with the photo's id and caption.
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class Request {
	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphUserListCallback {
		void onCompleted(List<GraphUser> users, Response response);
	}

	private final Session mSession;
	private final Object mCallback;
	private final Bundle mParameters = new Bundle();

	private Request(Session session, Object callback) {
		mSession = session;
		mCallback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	public static Request newMyFriendsRequest(Session session, GraphUserListCallback callback) {
		return new Request(session, callback);
	}

	public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
		Request request = new Request(session, callback);
		request.mParameters.putParcelable("picture", image);
		return request;
	}

	public Bundle getParameters() {
		return mParameters;
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					Scanner scanner = new Scanner(mSession.mContext.getAssets().open("facebook_stand_in.json"), "UTF-8");
					JSONObject setting = new JSONObject(scanner.useDelimiter("\\A").next());
					scanner.close();
					JSONObject me = setting.getJSONObject("me");
					if (mCallback instanceof GraphUserCallback) {
						((GraphUserCallback) mCallback).onCompleted(new GraphUser(me), new Response(me));
					} else if (mCallback instanceof GraphUserListCallback) {
						JSONArray friends = setting.getJSONArray("friends");
						List<GraphUser> users = new ArrayList<GraphUser>();
						for (int i = 0; i < friends.length(); i++) {
							users.add(new GraphUser(friends.getJSONObject(i)));
						}
						((GraphUserListCallback) mCallback).onCompleted(users, new Response(friends));
					} else {
						JSONObject photo = new JSONObject().put("id", me.getString("id") + "_" + System.currentTimeMillis()).put("name", mParameters.getString("name"));
						((Callback) mCallback).onCompleted(new Response(photo));
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}
}
