// Stand-in for the Facebook SDK 3.x user graph object (GraphUser): one user of the stand-in's setting.
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser {
	private final JSONObject mUser;

	public GraphUser(JSONObject user) {
		mUser = user;
	}

	public String getId() {
		return mUser.optString("id");
	}

	public String getName() {
		return mUser.optString("name");
	}

	public String getFirstName() {
		return mUser.optString("first_name");
	}

	public Object getProperty(String name) {
		return mUser.opt(name);
	}
}
