/*
 * Shows a slide-up popup list in one of three modes (buying hints, asking friends for help with
 * the current question, or sharing the game), chosen by the PopupType in the launching intent.
 * onCreate builds a title header, a cancel footer and a CustomAdapter whose rows depend on that
 * mode. onItemClick then maps list positions, shifted by one for the header, to store purchases, a
 * Facebook post, Twitter or system share intents. Purchase results arrive through the
 * InAppPurchaseListener callbacks and onActivityResult. Every dismissal goes through
 * onBackPressed, which animates the list out and finishes only when that animation ends.
 */
package com.solrirel.think.activity;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.solrirel.facebooklibrary.JuneFacebookActivity;
import com.solrirel.think.Constants;
import com.solrirel.think.R;
import com.solrirel.think.ThinkEventsManager;
import com.solrirel.think.Typefaces;
import com.solrirel.think.pojo.MyClipboardManager;
import com.solrirel.think.pojo.ThinkGame;
import com.solrirel.think.pojo.ThinkPlayer;
import com.solrirel.think.purchases.ThinkStoreItem;
import com.solrirel.think.purchases.ThinkStoreManager;
import com.obvorix.inapphelper_version3.GenericStoreItem;
import com.obvorix.inapphelper_version3.InAppPurchaseListener;
import com.obvorix.inapphelper_version3.SimpleBuyHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class PopupActivity extends JuneFacebookActivity implements AdapterView.OnItemClickListener, InAppPurchaseListener{

	private final static String TAG ="POPUP_HANDLER";
	private ListView list = null;
	/**
	 * Sent as the serializable "POPUP_TYPE" extra; it decides the header text, the rows the
	 * adapter builds and how onItemClick reacts.
	 */
	public static enum PopupType{BUY_HINTS_POPUP, ASK_A_FRIEND_POPUP, SHARE_POPUP};
	private PopupType popupType = null;
	private Typeface mNormalFont = null;
	private Typeface mBoldTypeface = null;
	/**
	 * This and storeManager are created only for BUY_HINTS_POPUP and stay null in the other modes,
	 * which is why onActivityResult checks buyHelper before using it.
	 */
	private SimpleBuyHelper buyHelper = null;
	private ThinkStoreManager storeManager = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNormalFont = Typefaces.get(this, "fonts/OpenSans-Light.ttf");
		mBoldTypeface = Typefaces.get(this, "fonts/OpenSans-Regular.ttf");
		setContentView(R.layout.popup_layout);
		overridePendingTransition(R.anim.popup_fade_in, R.anim.dummy);

		// The launching intent must carry extras; getExtras() returns null when there are none,
		// and this line would then throw.
		popupType = (PopupType) getIntent().getExtras().getSerializable("POPUP_TYPE");
		if(popupType == PopupType.BUY_HINTS_POPUP){
			storeManager = new ThinkStoreManager(this);		
			// Registering here routes onPurchaseSuccessfull and onPurchaseFailed to this activity.
			storeManager.registerPurchaseListener(this);
			buyHelper = new SimpleBuyHelper(this, storeManager);

			// A player who already owns premium gets two rows (hints, platinum); others get three.
			// buyDescriptionString is index-aligned with buyStrings, and a null entry hides that
			// row's description.
			if(ThinkPlayer.getPlayer().hasPurchasedPremium(this)){
				buyStrings = new String[]{"Purchase 3 hints for " + storeManager.getStoreItem(ThinkStoreItem.BUY_HINTS).getPrice(),
						"Platinum for " + storeManager.getStoreItem(ThinkStoreItem.BUY_PREMIUM_UNLIMITED).getPrice()};
				buyDescriptionString = new String[]{null,"No Ads. Unlimited hints to help you with %d puzzles."};
			}else{
				buyStrings = new String[]{"Purchase 3 hints for " + storeManager.getStoreItem(ThinkStoreItem.BUY_HINTS).getPrice(),
						"Premium for " + storeManager.getStoreItem(ThinkStoreItem.BUY_PREMIUM).getPrice(),
						"Platinum for " + storeManager.getStoreItem(ThinkStoreItem.BUY_PREMIUM_UNLIMITED).getPrice()};
				buyDescriptionString = new String[]{null,"No Ads + 10 Hints","No Ads. Unlimited hints to help you with %d puzzles."};
			}
		}
		list = (ListView) findViewById(R.id.popup_item_list);
		list.setDivider(null);
		list.setDividerHeight(0);
		View v = null;
		LayoutInflater inflator = getLayoutInflater();
		// The footer is a plain row whose button closes the popup; for the share popup its label
		// is changed to a playful refusal.
		v = inflator.inflate(R.layout.popup_list_row, null);

		Button btn = (Button) v.findViewById(R.id.popup_row_btn);
		if(popupType == PopupType.SHARE_POPUP)
			btn.setText("I don't want to! :(");
		else
			btn.setText("Cancel");
		btn.setTypeface(mNormalFont);
		btn.setOnClickListener(canclenButtonClickListener);
		// The close icon uses the same listener, so both paths log the same cancel event.
		findViewById(R.id.popup_close_btn).setOnClickListener(canclenButtonClickListener);
		btn.setBackgroundResource(R.color.btn_light_grey);
		list.addFooterView(v);

		// The share popup uses its own header layout; the other modes reuse the row layout as a
		// title.
		v = inflator.inflate(popupType == PopupType.SHARE_POPUP ? R.layout.share_popup_header_view : R.layout.popup_list_row, null);
		btn = (Button) v.findViewById(R.id.popup_row_btn);

		btn.setText(popupType == PopupType.BUY_HINTS_POPUP ? "You are out of hints" : popupType == PopupType.ASK_A_FRIEND_POPUP ? "Ask friends for help" : "Share the love!\nTell your friends!");
		btn.setTypeface(mBoldTypeface);
		btn.setTextColor(Color.BLACK);
		// A transparent background and black bold text make the header read as a title rather than
		// a button.
		btn.setBackgroundResource(android.R.color.transparent);
		list.addHeaderView(v);
		// Because a header is added, adapter row i arrives at position i + 1 and the header itself
		// at position 0, so every switch below starts at case 1.
		list.setOnItemClickListener(this);

		// The header and footer are added before setAdapter, which older ListView versions
		// require.
		list.setAdapter(new CustomAdapter());
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_from_bottom);
		animation.setDuration(250);
		animation.setFillBefore(true);
		// The 250 ms offset lets the fade-in transition play first; setFillBefore keeps the list
		// at the animation's first frame, off-screen, during that wait.
		animation.setStartOffset(250);
		findViewById(R.id.popup_list_layout).startAnimation(animation);

	}

	@Override
	protected void onResume() {
		super.onResume();
		ThinkUtils.startBackgroundMusic(this);
		// Clears the purchase guard so the player can start another purchase after returning from
		// the store flow.
		isPurchasePopupShown = false;
	}

	View.OnClickListener canclenButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The buy popup logs no cancel event; only the ask and share modes do.
			if(popupType == PopupType.ASK_A_FRIEND_POPUP)
				ThinkEventsManager.logEvent(PopupActivity.this, "AskHelpCancelTap");
			else if(popupType == PopupType.SHARE_POPUP)
				ThinkEventsManager.logEvent(PopupActivity.this, "Home-ShareGameCancel");
			onBackPressed();
		}
	};

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {

		ThinkUtils.debugLog(TAG, "ON ITEM CLICK LISTENRE CALLED wow" + position);

		// Share rows: position 1 opens Facebook, 2 opens Twitter, 3 opens the system chooser.
		if(popupType == PopupType.SHARE_POPUP){
			switch (position) {
			case 1:
				// FbConnect is logged only when the player is not yet logged in, before the share
				// dialog opens.
				if(!isLoggedIn())
					ThinkEventsManager.logEvent(this, "FbConnect");
				showShareDialog(ThinkUtils.getFbShareBundle());
				ThinkEventsManager.logEvent(this, "FbShareTap");
				break;

			case 2:
				shareOnTweeter();

				break;
			case 3:
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.fb_share_text));
				sendIntent.setType("text/*");
				startActivity(Intent.createChooser(sendIntent, "Share the love..."));
				break;

			default:
				break;
			}
		}else if(popupType == PopupType.ASK_A_FRIEND_POPUP){
			// Ask rows: position 1 posts the screenshot to Facebook, 2 hands it to any app that
			// accepts images.
			switch (position) {
			case 1:
				showAskFriendsPopup();
				// The spinner stays up until onImagePostComplete cancels it.
				ThinkUtils.showProgress(this);
				String mPath = Environment.getExternalStorageDirectory().toString() + "/" + Constants.APPS_SDCARD_PATH + "/" + Constants.SCREENSHOT_FILE_NAME;

				BitmapFactory.Options options = new BitmapFactory.Options(); 
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;                        
				// BitmapFactory.decodeFile returns null when the file is missing or unreadable,
				// and that null is passed on to postImageOnWall.
				Bitmap bitmap = BitmapFactory.decodeFile(mPath, options);


				// The current question's category fills both format arguments; the message is also
				// copied to the clipboard so the player can paste it.
				String message = String.format(getString(R.string.facebook_ask_friend), ThinkGame.getInstance().getCurrentLevel().getCurrentUnAnsweredQuestion().getCategory(), ThinkGame.getInstance().getCurrentLevel().getCurrentUnAnsweredQuestion().getCategory());
				MyClipboardManager clipboardManager = new MyClipboardManager();
				clipboardManager.copyToClipboard(this, message);
				postImageOnWall(bitmap, message);	


				ThinkEventsManager.logEvent(this, "AskHelpFacebookTap");
				break;

			case 2:
				File f = new File(Environment.getExternalStorageDirectory().toString() + "/" + Constants.APPS_SDCARD_PATH + "/" + Constants.SCREENSHOT_FILE_NAME);

				ContentValues values = new ContentValues(2);
				values.put(Media.MIME_TYPE, "image/png");
				values.put(Media.DESCRIPTION, Constants.SCREENSHOT_FILE_NAME);

				// SEARCH FOR THE EXISTING IMAGE.
				Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DESCRIPTION + "='" + Constants.SCREENSHOT_FILE_NAME + "'" , null, null);
				Uri uri;
				// A MediaStore row whose description matches the screenshot name is updated, and
				// otherwise one is inserted; in both cases the shared uri is the plain file URI,
				// not the MediaStore row.
				if (cursor.moveToFirst()) {
					// REPLACE THE IMAGE.
					getContentResolver().update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values, MediaStore.Images.Media.DESCRIPTION + "='" + Constants.SCREENSHOT_FILE_NAME + "'", null);
					uri = Uri.fromFile(f);
				}else{
					// Media.EXTERNAL_CONTENT_URI - The content:// style URI for the "primary" external storage volume.
					getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
					uri = Uri.fromFile(f);
				}
				// Closed after both branches so the cursor is released whichever path ran.
				cursor.close();
				Intent sendIntent = new Intent(Intent.ACTION_SEND);

				String msg = String.format(getString(R.string.facebook_ask_friend), ThinkGame.getInstance().getCurrentLevel().getCurrentUnAnsweredQuestion().getCategory(), ThinkGame.getInstance().getCurrentLevel().getCurrentUnAnsweredQuestion().getCategory());
				MyClipboardManager clipboardManager1 = new MyClipboardManager();
				clipboardManager1.copyToClipboard(this, msg);
				sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg);

				Toast.makeText(this, "Your message has beed copied to clipboard", Toast.LENGTH_SHORT).show();

				// Attaches the screenshot, with the question text and a subject line, to a generic
				// image share.
				sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
				sendIntent.setType("image/*");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Need help with this question");
				startActivity(sendIntent);
				ThinkEventsManager.logEvent(this, "AskHelpOthersTap");
				break;

			default:
				break;
			}
		}else if(popupType == PopupType.BUY_HINTS_POPUP && !isPurchasePopupShown){
			// The flag is set before the switch, so any tapped position blocks further taps until
			// onResume clears it.
			isPurchasePopupShown = true;
			switch (position) {
			case 1:
				ThinkEventsManager.logEvent(this, "Store-HintsTap");
				// buyProduct starts the store flow; its result comes back through onActivityResult
				// and the purchase listener.
				buyHelper.buyProduct(storeManager.getStoreItem(ThinkStoreItem.BUY_HINTS));
				break;
			case 2:
				ThinkEventsManager.logEvent(this, "Store-PremiumTap");
				buyHelper.buyProduct(storeManager.getStoreItem(ThinkStoreItem.BUY_PREMIUM));
				break;
			case 3:
				ThinkEventsManager.logEvent(this, "Store-UnlimitedTap");
				buyHelper.buyProduct(storeManager.getStoreItem(ThinkStoreItem.BUY_PREMIUM_UNLIMITED));
				break;

			default:
				break;
			}
		}
	}

	private void showAskFriendsPopup() {
	}

	/**
	 * These defaults are replaced in onCreate for the buy popup; getCount uses their length as the
	 * row count.
	 */
	private String[] buyStrings = {"Purchase 3 hints for $1.99", "Purchase 3 hints for $1.99", "Unlimited hints for $39.99"};
	/**
	 * Null except in the buy popup, and getView reads it only in that mode.
	 */
	private String[] buyDescriptionString = null;

	class CustomAdapter extends BaseAdapter{
		private String[] share = {"Facebook", "Twitter","See All"}; 
		private String[] ask_a_friend = {"Facebook", "Share"};
		/**
		 * Five icons are listed, but the share row count is fixed at 3, so only the first three
		 * appear.
		 */
		private int[] share_icon_ids = { R.drawable.facebook, R.drawable.twitter, R.drawable.more_plus, R.drawable.mail, R.drawable.photos };
		private int[] ask_icon_ids= {R.drawable.facebook, R.drawable.share};

		@Override
		public int getCount() {
			// The share count is hard-coded to 3, matching the share labels.
			return popupType == PopupType.BUY_HINTS_POPUP ? buyStrings.length : popupType == PopupType.ASK_A_FRIEND_POPUP ? ask_a_friend.length : 3;
		}

		@Override
		public Object getItem(int position) {
			// onItemClick works from the position alone, so no item objects or ids are needed.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
				// A fresh row is inflated on every call; convertView is never reused.
				LayoutInflater inflator = getLayoutInflater();
				if(popupType == PopupType.BUY_HINTS_POPUP){
					convertView = inflator.inflate(R.layout.popup_list_buy_hints_row, null);
					TextView btn = (TextView) convertView.findViewById(R.id.popup_row_btn);
					btn.setText(buyStrings[position]);
					btn.setTypeface(mNormalFont);
					// Making the text non-clickable lets taps fall through to the ListView, so
					// onItemClick receives them.
					btn.setClickable(false);

					if(buyDescriptionString[position] != null){
						btn = (TextView) convertView.findViewById(R.id.popup_row__description_txt);
						btn.setText(buyDescriptionString[position]);
						btn.setTypeface(mNormalFont);
						btn.setClickable(false);
					}else
						convertView.findViewById(R.id.popup_row__description_txt).setVisibility(View.GONE);



				}else if(popupType == PopupType.SHARE_POPUP){
					convertView = inflator.inflate(R.layout.popup_list_row_with_icon, null);
					TextView btn = (TextView) convertView.findViewById(R.id.row_label);
					btn.setText(share[position]);
					btn.setTypeface(mNormalFont);
					ImageView icon = (ImageView) convertView.findViewById(R.id.row_icon);
					icon.setImageResource(share_icon_ids[position]);
					icon.setVisibility(View.VISIBLE);
				}else{
					convertView = inflator.inflate(R.layout.popup_list_row_with_icon, null);
					TextView btn = (TextView) convertView.findViewById(R.id.row_label);
					btn.setText(ask_a_friend[position]);
					btn.setTypeface(mNormalFont);
					ImageView icon = (ImageView) convertView.findViewById(R.id.row_icon);
					icon.setImageResource(ask_icon_ids[position]);
					icon.setVisibility(View.VISIBLE);
				}

			return convertView;

		}

	}

	/**
	 * Only logs the tag of the tapped view.
	 */
	class BuyClick implements android.view.View.OnClickListener{

		@Override
		public void onClick(View v) {
			ThinkUtils.debugLog(TAG, "BUY " + v.getTag());
		}

	}

	/**
	 * Routes a tap through the animated close in onBackPressed.
	 */
	class CancelClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	}

	private void shareOnTweeter() {

		try{
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			// A probe intent, used only to list the activities that handle ACTION_SEND.
			intent.putExtra(Intent.EXTRA_TEXT, "");

			List<ResolveInfo> activityList = this.getPackageManager().queryIntentActivities(intent, 0);
			boolean isTweeted = false;  
			for (final ResolveInfo app : activityList) 
			{ 
				// The Twitter app is found by its post activity's class name and launched
				// explicitly with the share text and hashtag.
				if ("com.twitter.android.PostActivity".equals(app.activityInfo.name))
				{  
					final ActivityInfo activity = app.activityInfo;  
					final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);  
					Intent intent2 = new Intent(android.content.Intent.ACTION_SEND);  
					intent2.addCategory(android.content.Intent.CATEGORY_LAUNCHER);  
					// These flags start the Twitter activity in its own task and reset that task
					// if it is already open.
					intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);  
					intent2.setComponent(name);  
					intent2.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.free_hints_twitter_share) + "#thinkgame");  
					isTweeted = true;
					startActivity(intent2);  
					break;  
				}  
			}
			// When no matching activity is found, the browser opens Twitter's web tweet intent
			// with the hashtag and the URL-encoded message.
			if (!isTweeted)
			{  
				String tweetUrl = null;
				try {
					// UTF-8 is always supported on Java, so this catch never fires in practice.
					tweetUrl = "https://twitter.com/intent/tweet?button_hashtag="+"thinkgame"+"&text="+ URLEncoder.encode(getResources().getString(R.string.free_hints_twitter_share), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				Uri uri = Uri.parse(tweetUrl);
				Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent2);  
			}  
		}catch(ActivityNotFoundException anf ){
			// If the explicit launch throws ActivityNotFoundException, the same web fallback is
			// built and opened.
			anf.printStackTrace();
			String tweetUrl = null;
			try {
				tweetUrl = "https://twitter.com/intent/tweet?button_hashtag="+"thinkgame"+"&text="+ URLEncoder.encode(getResources().getString(R.string.free_hints_twitter_share), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
			Uri uri = Uri.parse(tweetUrl);		
			Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent2);
		}

	}

	@Override
	public void onImagePostComplete() {
		// Ends the spinner started when the screenshot post began; the dialog's Ok button then
		// closes the popup.
		ThinkUtils.cancelProgress();
		
		ThinkUtils.getAlertBuilder(this,null, "Facebook share success",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onBackPressed();
			}
		} ,"Ok", null).show();
	}

	@Override
	public void onBackPressed() {
		// super is not called: finish() runs only in onAnimationEnd, so the popup stays visible
		// until the slide-out completes.
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.pull_from_bottom);
		animation.setDuration(250);
		animation.setFillBefore(true);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				list.setVisibility(View.GONE);
				finish();
			}
		});
		findViewById(R.id.popup_list_layout).startAnimation(animation);
		// Sets the exit transition used when finish() later runs.
		overridePendingTransition(R.anim.dummy, R.anim.pull_from_bottom);
		ThinkUtils.playSecondarySounds(this, R.raw.woosh);
	}

	@Override
	public void onShareError() {

	}

	/**
	 * Records that the game was shared through Facebook and logs the success event.
	 */
	@Override
	public void onShareSuccessFull()
	{
		ThinkUtils.debugLog(TAG, "FACEBOOK SHARE COMPLETE");
		ThinkGame.setViaScreen("FB");
		ThinkEventsManager.logEvent(this, "Home-ShareGameSuccess");
	}

	@Override
	public void onStart() 
	{
		super.onStart();
		// Paired with onStop, so each analytics session covers exactly the visible lifetime of the
		// popup.
		EasyTracker.getInstance(this).activityStart(this);
		FlurryAgent.onStartSession(this, getString(R.string.FLURRY_APP_ID));
	}

	@Override
	public void onStop() 
	{
		super.onStop();
		// Lets the app decide whether background audio should continue once this popup is no
		// longer visible.
		ThinkUtils.checkForAudioPlayback(this);

		EasyTracker.getInstance(this).activityStop(this);
		FlurryAgent.onEndSession(this);
	}


	@Override
	public void onPurchaseSuccessfull(GenericStoreItem item) {
		// The item is cast to ThinkStoreItem to show its own purchase message; Ok closes the
		// popup.
		ThinkUtils.getAlertBuilder(this, ((ThinkStoreItem)item).getPurchaseMessage(),"Congratulations", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				onBackPressed();
			}

		} ,"Ok", null).show();
	}

	@Override
	public void onPurchaseFailed(GenericStoreItem item) {

	}
	/**
	 * True from a buy-row tap until the next onResume; it keeps repeated taps from opening more
	 * than one purchase flow.
	 */
	private boolean isPurchasePopupShown = false;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The buy helper exists only for the buy hints popup
		if(buyHelper != null)
			buyHelper.handleActivityResult(requestCode,resultCode, data);
	}


}
