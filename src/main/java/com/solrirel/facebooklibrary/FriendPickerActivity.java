package com.solrirel.facebooklibrary;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.solrirel.faceebook.library.R;

import java.util.ArrayList;
import java.util.List;

// Lists the signed-in user's friends (those whose "field" is "fieldValue", if a field is asked for); ticks at most "maxCount"
public class FriendPickerActivity extends Activity {
	static List<GraphUser> sPicked = new ArrayList<GraphUser>();
	private final List<GraphUser> mFriends = new ArrayList<GraphUser>();
	private ListView mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pick_friends_activity);
		final boolean singleSelect = getIntent().getBooleanExtra("singleSelect", false);
		final int maxCount = getIntent().getIntExtra("maxCount", Integer.MAX_VALUE);
		mList = (ListView) findViewById(R.id.friend_picker_fragment);
		mList.setChoiceMode(singleSelect ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mList.getCheckedItemCount() > maxCount) {
					mList.setItemChecked(position, false);
				}
			}
		});
		Request.newMyFriendsRequest(Session.getActiveSession(), new Request.GraphUserListCallback() {
			@Override
			public void onCompleted(List<GraphUser> users, Response response) {
				String field = getIntent().getStringExtra("field");
				boolean fieldValue = getIntent().getBooleanExtra("fieldValue", false);
				List<String> names = new ArrayList<String>();
				for (GraphUser user : users) {
					if (field == null || "true".equals(String.valueOf(user.getProperty(field))) == fieldValue) {
						mFriends.add(user);
						names.add(user.getName());
					}
				}
				mList.setAdapter(new ArrayAdapter<String>(FriendPickerActivity.this, singleSelect ? android.R.layout.simple_list_item_single_choice
						: android.R.layout.simple_list_item_multiple_choice, names));
			}
		}).executeAsync();
		findViewById(R.id.com_facebook_picker_done_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sPicked = new ArrayList<GraphUser>();
				for (int i = 0; i < mFriends.size(); i++) {
					if (mList.isItemChecked(i)) {
						sPicked.add(mFriends.get(i));
					}
				}
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
