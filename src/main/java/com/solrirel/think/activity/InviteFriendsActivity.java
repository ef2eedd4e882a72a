/*
 * Asks the player to invite Facebook friends and, once five invited friends have registered, lets
 * the player claim a hint reward. On resume it stores the Facebook id and token when logged in and
 * requests invite status from ThinkSocial. The success callback keeps only registered receivers in
 * invitedFriends, and with five or more and the gift unclaimed it sets canClaimGifts and redraws
 * the texts. The single button then either opens the friends picker or claims the gift. Picked
 * friends go through a request dialog and, when the share succeeds, are sent to the server, while
 * a fixed five-cell grid shows the photos of registered friends.
 */
package com.solrirel.think.activity;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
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
import com.solrirel.think.pojo.ThinkInvite;
import com.solrirel.think.pojo.ThinkPlayer;

import java.util.ArrayList;
import java.util.List;

public class InviteFriendsActivity extends JuneFacebookActivity implements
		View.OnClickListener {
	
	private Typeface mNormalTypeface = null;
	private Typeface mBoldTypeface = null;
	private ImageLoader imageLoader = null;
	private CustomGridAdapter gridAdapter = null;
	
	/**
	 * Holds the invites whose receivers registered, filled by checkInvites and null until its
	 * first successful response. claimHints is reachable only once canClaimGifts is set, which
	 * happens after this list is filled.
	 */
	private ArrayList<ThinkInvite> invitedFriends = null;

	/**
	 * Switches initUI and onClick between the invite flow and the claim flow; nothing here ever
	 * sets it back to false.
	 */
	private boolean canClaimGifts = false;
	private String TAG = "InviteFriends";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.pull_right_out, R.anim.pull_right_in);
		setContentView(R.layout.invite_friends_layout);
		
		mNormalTypeface = Typefaces.get(this, "fonts/OpenSans-Light.ttf");
		mBoldTypeface = Typefaces.get(this, "fonts/OpenSans-Regular.ttf");
		imageLoader = new ImageLoader(this);
		
		// initUI runs before the adapter exists, so its notify call is skipped on this first pass.
		initUI();
		gridAdapter = new CustomGridAdapter();
		
		GridView grid = (GridView)findViewById(R.id.invite_friends_gridview);
		grid.setAdapter(gridAdapter);
		
		View.OnClickListener backClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		};
		findViewById(R.id.left_arrow).setOnClickListener(backClick);
		findViewById(R.id.think_icon).setOnClickListener(backClick);
		ThinkEventsManager.logScreen(this,TAG);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Any exception from the login check or the status request is printed and swallowed, so
		// background music still starts.
		try
		{
			if (isLoggedIn())
			{
				ThinkUtils.putString(Constants.PLAYER_FB_ID, getFacebookId());
				ThinkUtils.putString(Constants.PLAYER_FB_TOKEN, getAccessToken());
			}
			checkInvites();
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		ThinkUtils.startBackgroundMusic(this);
	}

	private void checkInvites(){
		ThinkSocial.checkInvitesStatus(new IAsyncResponse() {
			
			@Override
			public void onSuccess(Object response) {
				invitedFriends = (ArrayList<ThinkInvite>) response;
				// Walks backwards so that removing an element does not shift the indices still to
				// be visited.
				for (int i = invitedFriends.size() - 1; i >= 0; i--)
					if (!invitedFriends.get(i).isReceiverRegistered())
						invitedFriends.remove(i);
				// Five matches the grid's five cells. For example, six registered invites with the
				// gift unclaimed switch to the claim flow, while four only refresh the grid.
				if (invitedFriends.size()>=5 && !ThinkPlayer.getPlayer().hasClaimedInviteFriendsGift()){
					ThinkUtils.debugLog(TAG, "If friends present");
					canClaimGifts = true;
					// initUI also notifies the adapter, so the grid refreshes in both branches.
					initUI();
				}else{
					ThinkUtils.debugLog(TAG, "If no friends present");
					if (gridAdapter!=null){
						gridAdapter.notifyDataSetChanged();
					}
				}
			}
			
			// Errors are ignored and the screen stays in the invite state.
			@Override
			public void onError() {}
		});
	}
	
	/**
	 * Can run more than once: each call reapplies the fonts and the click listener and picks the
	 * three texts from canClaimGifts.
	 */
	private void initUI(){
		TextView header = (TextView)findViewById(R.id.invite_layout_header);
		header.setTypeface(mBoldTypeface);
		
		TextView subHeader = (TextView)findViewById(R.id.invite_layout_sub_header);
		subHeader.setTypeface(mNormalTypeface);
		
		Button inviteFriends = (Button)findViewById(R.id.invite_friends_ask_btn);
		inviteFriends.setTypeface(mNormalTypeface);
		inviteFriends.setOnClickListener(this);
		
		if (canClaimGifts){
			header.setText(getString(R.string.invite_5_friends_joined_header));
			subHeader.setText(getString(R.string.invite_5_friends_joined_sub_header));
			inviteFriends.setText(getString(R.string.claim_your_gift));
		} else{
			header.setText(getString(R.string.invite_5_friends));
			subHeader.setText(getString(R.string.invite_5_friends_sub_header));
			inviteFriends.setText(getString(R.string.ask_friends));
		}
		if (gridAdapter!=null){
			gridAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.invite_friends_ask_btn) {
			if (canClaimGifts) {
				// Claim the invites on the server and award the hints
				claimHints();
			} else {
				// Opens the inherited friends picker, whose result arrives in
				// onFriendsPickerActionComplete.
				showFriendsPicker("installed");
			}
		}
	}

	private void claimHints(){
		ThinkUtils.showProgress(this);
		// Every registered invite id is sent, even when there are more than five.
		ArrayList<String> invitees = new ArrayList<String>();
		for (ThinkInvite invite : invitedFriends){
			invitees.add(invite.getId());
		}
		ThinkSocial.claimInvites(invitees, new IAsyncResponse() {
			
			@Override
			public void onSuccess(Object response) {
				ThinkUtils.cancelProgress();
				
				// The reward is fixed at three hints, and the same 3 fills the popup message.
				ThinkPlayer.getPlayer().incrementHints(InviteFriendsActivity.this, 3);
				// Marks the gift as claimed so a later status check no longer turns on the claim
				// flow.
				ThinkPlayer.getPlayer().setClaimedInviteFriendsGift();
				
				// Show the message.
				ThinkUtils.getAlertBuilder(InviteFriendsActivity.this, 
						ThinkPlayer.getPlayer().hasPurchasedPlatinum(InviteFriendsActivity.this) ? 
								String.format(getString(R.string.invite_hints_awarding_popup_message_unlimited), 3) :
								String.format(getString(R.string.hints_awarding_popup_message), 
										3,
										ThinkPlayer.getPlayer().getHintsRemaining()),
						"Hints claimed",
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int option) {
								// Tapping Ok on the popup closes the screen.
								onBackPressed();				
							}
						}, "Ok", null).show();
			}
			
			@Override
			public void onError() {
				ThinkUtils.cancelProgress();
			}
		});
	}
	
	/**
	 * Ids from the last non-empty pick, read by onShareSuccessFull when the request dialog reports
	 * success.
	 */
	List<String> selectedFriendsIds = null;
	@Override
	public void onFriendsPickerActionComplete(List<GraphUser> users) {
		// A null or empty pick does nothing and leaves any earlier ids in place.
		if (users!=null && users.size()>0){
			Bundle inviteFriendsBundle = ThinkUtils.getInviteFriendsShareBundle(users);
			inviteFriendsBundle.putString("from", getFacebookId());
			showRequestDialog(inviteFriendsBundle);
			selectedFriendsIds = new ArrayList<String>();
			for (GraphUser user : users){
				selectedFriendsIds.add(user.getId());
			}
		}
	}
	
	@Override
	public void onShareSuccessFull() {
		ThinkUtils.showProgress(this);
		// Sends whatever ids the last pick stored.
		ThinkSocial.sendInvites(selectedFriendsIds, new IAsyncResponse() {
			
			@Override
			public void onSuccess(Object response) {
				// The confirmation appears only on server success; on error the progress indicator
				// is simply closed.
				ThinkUtils.getAlertBuilder(InviteFriendsActivity.this, 
						"A request to start playing Th!nk has been sent to your friends.",
						null,null,"Ok",null)
							.show();
				ThinkUtils.cancelProgress();
			}
			
			@Override
			public void onError() {
				ThinkUtils.cancelProgress();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		ThinkUtils.playSecondarySounds(this, R.raw.woosh);
		overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
	}

	@Override
	public void onStart() {
		super.onStart();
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

	class CustomGridAdapter extends BaseAdapter{
		public int getCount() {
			// Always five cells, matching the five-friend goal; cells beyond the number of
			// registered friends keep the placeholder.
			return 5;
		};

		public Object getItem(int position) {
			return null;
		};

		public long getItemId(int position) {
			return 0;
		};

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView==null){
				convertView = getLayoutInflater().inflate(R.layout.friends_grid_item_layout, null);
			}
			
			ImageView icon = (ImageView)convertView.findViewById(R.id.invited_friends_icon);
			// The placeholder is set first on every call, so a recycled cell does not keep an
			// earlier friend's photo.
			icon.setImageResource(R.drawable.friends_border_help_black);
			if (invitedFriends!=null && invitedFriends.size()>position){
				// FACEBOOK_IMAGE_URL is a format string filled with the receiver's Facebook id.
				imageLoader.DisplayImage(String.format(Constants.FACEBOOK_IMAGE_URL,  
						invitedFriends.get(position).getReceiverFacebookId()), 
					  icon);
			}
			return convertView;
		};
	}
}
