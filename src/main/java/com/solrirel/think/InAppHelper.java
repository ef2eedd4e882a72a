/*
 * Starts an in-app purchase for a product id. If the Freedom package is installed, it shows a
 * dialog offering to uninstall it, records an analytics screen view and stops. Otherwise it opens
 * the billing activity through an action string built from the package name. It then registers a
 * one-shot receiver for the done and cancelled broadcasts, which logs events by product and, on
 * the done path, updates the player.
 */
package com.solrirel.think;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.solrirel.think.activity.ThinkUtils;
import com.solrirel.think.pojo.ThinkPlayer;
import com.solrirel.think.purchases.ThinkStoreItem;

import java.util.HashMap;
import java.util.Map;

public class InAppHelper
{
	public static void purchase(final Context context, final String productId)
	{
		// Only checks whether the package is installed; nothing else about the device is
		// inspected.
		boolean checkForFreedomApp = checkForFreedomApp(context);
		if (checkForFreedomApp) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("Suspicious Activity Detected");
			builder.setMessage("We apologize for the inconvenience caused - but we do not allow purchases to be made from devices which have the Freedom In App Billing Cracker software installed. Please uninstall that software to make any purchases. If you think this is in error, please send us a support email. Thank you.");
			builder.setPositiveButton("Uninstall", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// A package: URI with ACTION_DELETE opens the system's uninstall prompt for
					// that package.
					Uri packageURI = Uri.parse("package:cc.cz.madkite.freedom");
					Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
					context.startActivity(uninstallIntent);
				}
			});
			builder.setNegativeButton("Cancel", null);
			builder.create().show();
			Tracker easyTracker = EasyTracker.getInstance(context);
			// "&cd" sets the screen name on the tracker before the app-view hit is sent.
			easyTracker.set("&cd", "Remove Freedom App");
			easyTracker.send(MapBuilder.createAppView().build());
			return;
		}
		else {
			// The billing activity must declare this action with the DEFAULT category; otherwise
			// startActivity throws ActivityNotFoundException.
			Intent intent = new Intent(context.getPackageName() + ".billing.action");
			intent.putExtra("PRODUCT_ID", productId);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			context.startActivity(intent);
			
			// One filter covers both outcomes, so a single receiver handles success and
			// cancellation.
			IntentFilter filter = new IntentFilter(context.getPackageName() + ".billing.action_done");
			filter.addAction(context.getPackageName() + ".billing.action_cancelled");
			final Object mHandler = null;
			context.registerReceiver(new BroadcastReceiver()
			{
					@Override
					public void onReceive(final Context context, Intent intent)
					{
						// Unregistering first means the receiver handles only one broadcast,
						// whichever of the two arrives first.
						context.unregisterReceiver(this);
						ThinkUtils.debugLog("IN APP HELOPER", " On RECEIEVE");
						Map<String, String> params = new HashMap<String, String>();
						if (mHandler != null && intent.getAction().equalsIgnoreCase(context.getPackageName() + ".billing.action_done")) {
							ThinkPlayer.getPlayer().incrementPurchaseCount();
							String orderId = intent.getStringExtra("ORDER_ID");
							// Product ids are compared case-insensitively; an id matching none of
							// the three constants changes no player state and leaves params empty
							// for the summary event.
							if (productId.equalsIgnoreCase(ThinkStoreItem.BUY_HINTS)) {
								ThinkPlayer.getPlayer().setPurchaseHintPack(context);
								ThinkEventsManager.logEvent(context, "Store-HintsSuccess");
								params.put("Type", "Hints");
							}
							else if (productId.equalsIgnoreCase(ThinkStoreItem.BUY_PREMIUM)) {
								ThinkPlayer.getPlayer().setPurchasedPremium(context);
								// Premium also adds 10 hints on top of setting the premium flag.
								ThinkPlayer.getPlayer().incrementHints(context, 10);
								ThinkEventsManager.logEvent(context, "Store-PremiumSuccess");
								params.put("Type", "Premium");
							}
							else if (productId.equalsIgnoreCase(ThinkStoreItem.BUY_PREMIUM_UNLIMITED)) {
								ThinkPlayer.getPlayer().setPurchasedPlatinum(context);
								ThinkEventsManager.logEvent(context, "Store-UnlimitedSuccess");
								params.put("Type", "Unltd");
							}
							ThinkEventsManager.logEvent(context, "InAppsPurchasedSuccess", params);
							ThinkUtils.playSecondarySounds(context, R.raw.on_purchase);
							ThinkEventsManager.LogGoogleAnalyticsTransactionId(context, orderId, productId);
						}
						else if (intent.getAction().equalsIgnoreCase(context.getPackageName() + ".billing.action_cancelled")) {
							if (productId.equalsIgnoreCase(ThinkStoreItem.BUY_HINTS)) {
								ThinkEventsManager.logEvent(context, "Store-HintsCancel");
							}
							else if (productId.equalsIgnoreCase(ThinkStoreItem.BUY_PREMIUM)) {
								ThinkEventsManager.logEvent(context, "Store-PremiumCancel");
							}
							else if (productId.equalsIgnoreCase(ThinkStoreItem.BUY_PREMIUM_UNLIMITED)) {
								ThinkEventsManager.logEvent(context, "Store-UnlimitedCancel");
							}
						}
					}
				
			}, filter);
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
	
	/**
	 * A NameNotFoundException means the package is absent, so this returns false; any other
	 * exception propagates to the caller.
	 */
	private static boolean checkForFreedomApp(Context ctx){
		try {
		      ctx.getPackageManager().getPackageInfo("cc.cz.madkite.freedom", PackageManager.GET_ACTIVITIES);
		  return true;
		} catch (PackageManager.NameNotFoundException e) {
		  return false;
		}
	}
	
}
