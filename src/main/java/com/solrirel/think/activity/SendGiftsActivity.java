/*
 * Shows a screen where the player picks Facebook friends and sends them gifts through ThinkSocial.
 * onCreate wires the buttons and a list with a fixed number of rows; each row is drawn from
 * selectedFriendsList. The choose button opens a multi-select friend picker while nothing is
 * selected, and once friends are chosen it sends gifts to their ids. Tapping a row opens a
 * single-select picker and records selectedFriendIndex, which onFriendsPickerActionComplete uses
 * to replace or append that friend and then drop duplicates. Leaving by back, skip or the success
 * dialog stamps the gift-sent time on the player.
 */
package com.solrirel.think.activity;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.model.GraphUser;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.solrirel.facebooklibrary.JuneFacebookActivity;
import com.solrirel.think.Constants;
import com.solrirel.think.R;
import com.solrirel.think.ThinkEventsManager;
import com.solrirel.think.Typefaces;
import com.solrirel.think.network.IAsyncResponse;
import com.solrirel.think.network.ThinkSocial;
import com.solrirel.think.network.lazyloader.ImageLoader;
import com.solrirel.think.pojo.ThinkPlayer;

import java.util.ArrayList;
import java.util.List;

public class SendGiftsActivity extends JuneFacebookActivity implements View.OnClickListener{

	private Typeface mNormalTypeface = null;
	private Typeface mBoldTypeface = null; 
	private ImageLoader imageLoader = null;
	
	/**
	 * Every id here gets this activity as its click listener and is cast to Button, so each must
	 * be a Button in the layout.
	 */
	private int[] clickable = {R.id.send_gift_choose_btn, R.id.send_gift_skip};
	private String[] friendsIdList = new String[3];
	private CustomFriendsAdapter listAdapter = null;
	private String TAG = "SendGifts";
	/**
	 * Stays null until the first picker result, which becomes the list itself; later single-row
	 * picks edit it in place.
	 */
	private List<GraphUser> selectedFriendsList = null;
	/**
	 * -1 means no row is being edited, so the next picker result replaces the whole selection.
	 */
	private int selectedFriendIndex = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_gift_layout);
		
		mNormalTypeface = Typefaces.get(this, "fonts/OpenSans-Light.ttf");
		mBoldTypeface = Typefaces.get(this, "fonts/OpenSans-Regular.ttf");
		
		imageLoader = new ImageLoader(this);
		
		TextView header = (TextView)findViewById(R.id.send_gift_layout_header);
		header.setTypeface(mBoldTypeface);
		
		TextView subHeader = (TextView)findViewById(R.id.send_gift_sub_header);
		subHeader.setTypeface(mNormalTypeface);
		
		for(int id : clickable)
		{
			findViewById(id).setOnClickListener(this);
			((Button)findViewById(id)).setTypeface(mNormalTypeface);
		}
		
		ListView giftView = (ListView)findViewById(R.id.send_gift_friends_listview);
		listAdapter = new CustomFriendsAdapter();
		giftView.setAdapter(listAdapter);
		giftView.setDivider(null);
		giftView.setDividerHeight(0);
		
		View.OnClickListener backClick =  new View.OnClickListener() {
			
			public void onClick(View v) {
				onBackPressed();
			}
		};
		
		findViewById(R.id.left_arrow).setOnClickListener(backClick);
		findViewById(R.id.think_icon).setOnClickListener(backClick);
		
		ThinkEventsManager.logScreen(this, TAG);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// The label switches to "Send Gifts" once any friend is selected and is never set back
		// here.
		if(selectedFriendsList !=null && selectedFriendsList.size() > 0)
			((Button)findViewById(R.id.send_gift_choose_btn)).setText("Send Gifts");
		
		ThinkUtils.startBackgroundMusic(this);
	}

	public void onClick(View v) {
		if(v.getId() == R.id.send_gift_choose_btn)
		{
			
			//choose friends
			if(selectedFriendsList == null || selectedFriendsList.size() == 0)
			{
				// With nothing selected, the picker is capped at the same count as the adapter's
				// rows.
				showFriendsPicker(false, Constants.MAX_FREINDS_COUNT_FOR_GIFT, "installed", true);
				ThinkEventsManager.logEvent(this, "GiftChooseFriendTap");
			}
			else
			{
				ArrayList<String> friendList = new ArrayList<String>();
				for(int i =0; i<selectedFriendsList.size(); i++)
					friendList.add(selectedFriendsList.get(i).getId());
				
				ThinkUtils.showProgress(this);
				// The Facebook id and token are stored only when a session exists, before the
				// request is sent.
				if(isLoggedIn())
				{
					ThinkUtils.putString(Constants.PLAYER_FB_ID, getFacebookId());
					ThinkUtils.putString(Constants.PLAYER_FB_TOKEN, getAccessToken());
				}
					
				ThinkEventsManager.logEvent(this, "GiftSendGiftTap");
				
				//send gifts here
				//pass callback which will dismiss progress and gifts SEND to friends
				ThinkSocial.sendGiftsToFriends(friendList, new IAsyncResponse() {
					
					public void onSuccess(Object response) {
						ThinkUtils.cancelProgress();
						// The positive button then leaves through onBackPressed, which stamps the
						// time again.
						ThinkPlayer.getPlayer().setGiftSentTimeStamp();
						DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {
								if(which == DialogInterface.BUTTON_POSITIVE)
								{
									dialog.cancel();
									onBackPressed();
								}
							}
						};
						ThinkUtils.getAlertBuilder(SendGiftsActivity.this, "Gifts was send to your friends.", null, 
								 onClick, "Ok", null).show();
					}
					
					// The activity stays open and the selection is kept, so pressing the button
					// again retries the same friends.
					public void onError() {
						ThinkUtils.cancelProgress();
						DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {
								if(which == DialogInterface.BUTTON_POSITIVE)
									dialog.cancel();
							}
						};
						ThinkUtils.getAlertBuilder(SendGiftsActivity.this, "Gifts can't be send. Please try again.", null, 
								 onClick, "Ok", null).show();
					}
				});
			}
				
		}
		else if(v.getId() == R.id.send_gift_skip) {
			// onBackPressed does not end this method, so the skip events below are still logged.
			onBackPressed();
			if(selectedFriendsList == null || selectedFriendsList.size() == 0)
				ThinkEventsManager.logEvent(this, "GiftChooseFriendSkip");
			else
				ThinkEventsManager.logEvent(this, "GiftSendGiftSkip");
			
			ThinkEventsManager.logEvent(this, "GiftaFriendSkipTap");
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ThinkPlayer.getPlayer().setGiftSentTimeStamp();
		ThinkUtils.playSecondarySounds(this, R.raw.woosh);
	}
	
	/**
	 * Marks each index that repeats the id of an earlier entry, compared case-insensitively, then
	 * removes the marked ones. Example: ids [a, b, A] give arr [-1, -1, 2], and removing index 2
	 * leaves [a, b].
	 */
	private void checkForRepetition() {

		int[] arr = new int[]{-1, -1, -1};
		for(int i = selectedFriendsList.size()-1; i > 0; i-- )
		{
			for(int j = i-1; j>=0; j--)
			{
				if(selectedFriendsList.get(i).getId().equalsIgnoreCase(selectedFriendsList.get(j).getId()))
					arr[i] = i;
			}
		}

		// Removing from the highest index down keeps the lower marked indexes pointing at the same
		// entries.
		for(int i = arr.length-1; i >= 0; i--)
			if(arr[i]!=-1)
				selectedFriendsList.remove(arr[i]);
	}

	@Override
	public void onFriendsPickerActionComplete(List<GraphUser> users) {
		if(users != null && users.size()!=0)
		{
			
			// A first pick, or a pick made with no row index set, replaces the list with the
			// picker's result.
			if(selectedFriendsList == null || selectedFriendIndex == -1)
				selectedFriendsList = users;
			else if(selectedFriendIndex != -1)
			{
				// A tapped row that already holds a friend is replaced in place. A placeholder row
				// appends instead: with one friend and row 2 tapped, 2 < 1 fails, so the new
				// friend is added at index 1 and shows in the second row.
				if(selectedFriendIndex < selectedFriendsList.size())
			{
				selectedFriendsList.remove(selectedFriendIndex);
				selectedFriendsList.add(selectedFriendIndex, users.get(0));
			}else
			{
				selectedFriendsList.add(users.get(0));
			}
				
			checkForRepetition();
			selectedFriendIndex = -1;
			}

			// The rows are redrawn so the changed names and pictures appear.
			listAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The tracker and analytics sessions started here are closed in onStop.
		EasyTracker.getInstance(this).activityStart(this);
		FlurryAgent.onStartSession(this, getString(R.string.FLURRY_APP_ID));
	}

	@Override
	public void onStop() {
		super.onStop();
		ThinkUtils.checkForAudioPlayback(this);
		EasyTracker.getInstance(this).activityStop(this);
		FlurryAgent.onEndSession(this);
	}
	
	class CustomFriendsAdapter extends BaseAdapter
	{

		@Override
		public int getCount() {
			// The row count never changes; rows beyond the selection show the hint and placeholder
			// icon.
			return Constants.MAX_FREINDS_COUNT_FOR_GIFT;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// Recycled rows can still hold an earlier friend, so the text and icon are reset to
			// the hint before a friend is filled in.
			if(convertView == null)
				convertView = getLayoutInflater().inflate(R.layout.gift_list_row, null);
			
			//Header
			TextView rowHeader = (TextView)convertView.findViewById(R.id.gift_row_header_text);
			rowHeader.setTypeface(mBoldTypeface);
			
			//SubHeader
			TextView subheader = (TextView)convertView.findViewById(R.id.gift_row_sub_header_text);
			subheader.setVisibility(View.GONE);
			
			//friend picture
			ImageView icon = (ImageView)convertView.findViewById(R.id.gift_icon);
			
			rowHeader.setText(getString(R.string.gift_a_hint));
			icon.setImageResource(R.drawable.friends_border_help_black);
			
			if(selectedFriendsList != null && selectedFriendsList.size() > position)
			{
				GraphUser user = selectedFriendsList.get(position);
				imageLoader.DisplayImage(String.format(Constants.FACEBOOK_IMAGE_URL, user.getId()), icon);
				
				// first name, or the first word of the full name
				int spaceIndex = user.getName().indexOf(' ');
				rowHeader.setText(String.format(Constants.SEND_GIFT_FRIEND_TEXT, 
						(  (user.getFirstName() != null && user.getFirstName().length()!=0) ? user.getFirstName() : (spaceIndex < 0 ? user.getName() : user.getName().substring(0, spaceIndex)))));
				
			}
				
			
			//set on click listeners
			convertView.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
				  
					// Opens a single-select picker for this row. The row's position is stored so
					// the result can be placed in that slot when it arrives.
					showFriendsPicker(true, 1, "installed", true);
					selectedFriendIndex = position;
				}
			});
			
			return convertView;
		}
		
	}

}
