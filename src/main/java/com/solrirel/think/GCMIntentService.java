/*
 * Handles Google Cloud Messaging callbacks. On registration it saves the device token in
 * preferences, initialising ThinkUtils and retrying if the first write throws. When a message
 * arrives it looks at the top running task. If another app is in front, it posts a notification.
 * If this app is in front, it asks the server for server gifts and friends' gifts, stores them on
 * the ThinkPlayer singleton and opens ReceiveGiftsActivity. The public notifier only posts when
 * the user's notifications setting is on, and it opens VideoActivity when tapped.
 */
package com.solrirel.think;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.solrirel.think.activity.ReceiveGiftsActivity;
import com.solrirel.think.activity.ThinkUtils;
import com.solrirel.think.activity.VideoActivity;
import com.solrirel.think.network.IAsyncResponse;
import com.solrirel.think.network.ThinkSocial;
import com.solrirel.think.pojo.ThinkGift;
import com.solrirel.think.pojo.ThinkPlayer;

import java.util.ArrayList;
import java.util.List;

public class GCMIntentService extends GCMBaseIntentService {

    private static final String TAG = "GCMIntentService";

    public GCMIntentService() {
        // The base class uses this sender id when it registers the device with GCM.
        super(Constants.GCM_SENDERID);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.i(TAG, "Device registered: regId = " + registrationId);
        try
        {
        // If this write throws, the catch block initialises ThinkUtils with the service context
        // and tries once more; a second failure propagates out of the callback.
        ThinkUtils.putString(Constants.PLAYER_GCM_TOKEN, registrationId);
        }
        catch (Exception e)
        {
        	// Preferences may not be initialised yet when the service starts on its own
        	ThinkUtils.Init(context);
        	ThinkUtils.putString(Constants.PLAYER_GCM_TOKEN, registrationId);
        }
        
        updateGCM(context, registrationId);
    }

    private void updateGCM(Context context, String registrationId) {
    }


    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, "Device unregistered");
        // The callback only logs; no state changes whichever way this check goes.
        if (!GCMRegistrar.isRegisteredOnServer(context)) {
            Log.i(TAG, "Ignoring unregister callback");
        }
    }


    private void generateNotification(Context context, String message, String url) {
        int icon = R.drawable.icon;
        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(icon, message, when);
        String title = context.getString(R.string.app_name);
        Intent notificationIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(url));
        PendingIntent intent =
                PendingIntent.getActivity(context, 0, notificationIntent, 0);
        // Uses the older Notification API: the title, the text and a tap intent that opens the URL
        // with ACTION_VIEW.
        notification.setLatestEventInfo(context, title, message, intent);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(0, notification);
    }

    @Override
    protected void onMessage(final Context context, Intent intent) {
        Log.i(TAG, "Received message");
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for only the single top task; if the list is empty, the message is dropped without
        // a notification or a fetch.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        if (!taskInfo.isEmpty()) 
        {
            ComponentName topActivity = taskInfo.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) 
            {
                // Prefixing "" turns a missing "message" extra into the text "null" instead of
                // passing null on.
                generateNotification(context, "" + intent.getExtras().getString("message"));
            }
            else{
            // Both requests start back to back, and each callback can launch ReceiveGiftsActivity
            // on its own, so two gift screens may open when both lists are non-empty.
            ThinkSocial.getServerGifts(new IAsyncResponse() {
				
				@Override
				public void onSuccess(Object response) {
					if (response != null)
					{
						// Unchecked cast: the response is assumed to be an ArrayList of ThinkGift.
						ArrayList<ThinkGift> serverGiftsList = (ArrayList<ThinkGift>)response;
						if (serverGiftsList.size() > 0)
						{
							ThinkPlayer.getPlayer().setGiftsFromServer(serverGiftsList);
							if (ThinkPlayer.getPlayer().HasServerGifts()){
					    		Intent nextIntent = new Intent(context, ReceiveGiftsActivity.class);
					    		// NEW_TASK is needed because the activity starts from a service
					    		// context rather than from an activity.
					    		nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					    		nextIntent.putExtra("GIFTS_LIST", ThinkPlayer.getPlayer().getGiftsFromServer());
					    		context.startActivity(nextIntent);
					    		}
						}
					}
				}
				
				@Override
				public void onError() {
					
				}
			});
            ThinkSocial.getFriendsGifts(new IAsyncResponse() {
				
				@Override
				public void onSuccess(Object response) {
					if (response != null)
					{
						ArrayList<ThinkGift> friendsGiftsList = (ArrayList<ThinkGift>)response;
						if (friendsGiftsList.size() > 0)
						{
							ThinkPlayer.getPlayer().setGiftsFromFriends(friendsGiftsList);
							if (ThinkPlayer.getPlayer().HasGiftsFromFriends()){
					    		Intent nextIntent = new Intent(context, ReceiveGiftsActivity.class);
					    		nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					    		nextIntent.putExtra("GIFTS_LIST", ThinkPlayer.getPlayer().getGiftsFromFriends());
					    		context.startActivity(nextIntent);
							}
						}
					}
				}
				
				@Override
				public void onError() {
					
				}
			});
		            	
		    }
        }
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
        Log.i(TAG, "Received deleted messages notification");
        String message = "Received deleted messages notification";
        generateNotification(context, message);
    }

    @Override
    public void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        // log message
        Log.i(TAG, "Received recoverable error: " + errorId);
        // The base class decides whether the registration is retried.
        return super.onRecoverableError(context, errorId);
    }

    /**
     * Issues a notification to inform the user that server has sent a message.
     */
    public static void generateNotification(Context context, String message) {
    // When the notifications setting is off, nothing is posted at all.
    if (ThinkUtils.IsNotificationsOn()){
        int icon = R.drawable.icon;
        long when = System.currentTimeMillis();
        
        // A custom layout replaces the standard one; the message text goes into its
        // notification_message view further down.
        RemoteViews  remoteView = new RemoteViews(context.getPackageName(), R.layout.default_notification_layout);
        
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(icon, message, when);
       
        
        String title = context.getString(R.string.app_name);
        Intent notificationIntent = new Intent(context, VideoActivity.class);
        // CLEAR_TOP together with SINGLE_TOP brings an existing VideoActivity forward instead of
        // stacking a new copy.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        
        
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        remoteView.setTextViewText(R.id.notification_message, message);
        notification.contentView = remoteView;
        notification.contentIntent  = intent;
        
        // Id 0 is used here and in the private overload, so each new notification replaces the
        // previous one.
        notificationManager.notify(0, notification);
    
    	}
    }

}
