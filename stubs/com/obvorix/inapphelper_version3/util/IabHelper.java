// Stand-in for Google Play billing (IabHelper): a local billing service that takes no payment, so every purchase fails.
package com.obvorix.inapphelper_version3.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Calls are answered one after another on the main thread. Nothing is paid unless a test says so:
 * setBoughtForTest(skus) lets a purchase flow of those SKUs succeed, setOwnedAtStartup(skus) makes the
 * user own them already. Both replace what was set before (no arguments clears).
 */
public class IabHelper {
	private static final String TAG = "IabHelper";
	private static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;
	private static final String RESPONSE_CODE = "RESPONSE_CODE", INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";

	private static Set<String> sBought = new HashSet<String>();
	private static Map<String, Purchase> sOwned = new HashMap<String, Purchase>();
	private static int sOrderCount = 0;

	private boolean mDebugLog = false;
	private boolean mSetupDone = false;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private LinkedList<Runnable> mQueue = new LinkedList<Runnable>();
	private boolean mBusy = false;
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener = null;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface QuerySKUDetailsFinishedListener {
		void onQuerySKUDetailsFinished(IabResult result, ArrayList<SkuDetails> skuDetailsList);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	public static void setBoughtForTest(String... skus) {
		sBought = new HashSet<String>(Arrays.asList(skus));
	}

	public static void setOwnedAtStartup(String... skus) {
		sOwned.clear();
		for (String sku : skus) {
			sOwned.put(sku, newPurchase(sku, null));
		}
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		enqueue(new Runnable() {
			public void run() {
				mSetupDone = true;
				if (listener != null) listener.onIabSetupFinished(new IabResult(OK, "Setup successful."));
			}
		});
	}

	public void launchPurchaseFlow(final Activity act, final String sku, final int requestCode, final OnIabPurchaseFinishedListener listener, final String extraData) {
		final boolean setupDone = mSetupDone;
		enqueue(new Runnable() {
			public void run() {
				int response = !setupDone ? BILLING_UNAVAILABLE : sOwned.containsKey(sku) ? ITEM_ALREADY_OWNED : sBought.contains(sku) ? OK : USER_CANCELED;
				Intent data = new Intent().putExtra(RESPONSE_CODE, response);
				if (response == OK) {
					Purchase purchase = newPurchase(sku, extraData);
					sOwned.put(sku, purchase);
					data.putExtra(INAPP_PURCHASE_DATA, purchase.getOriginalJson());
				}
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				deliverActivityResult(act, requestCode, response == OK ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
				mPurchaseListener = null;
			}
		});
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (mPurchaseListener == null || requestCode != mRequestCode) return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		int response = data.getIntExtra(RESPONSE_CODE, OK);
		if (resultCode != Activity.RESULT_OK || response != OK) {
			logDebug("Purchase failed, response " + response);
			listener.onIabPurchaseFinished(new IabResult(response, "Purchase not paid."), null);
			return true;
		}
		try {
			listener.onIabPurchaseFinished(new IabResult(OK, "Success"), new Purchase(data.getStringExtra(INAPP_PURCHASE_DATA)));
		} catch (JSONException e) {
			listener.onIabPurchaseFinished(new IabResult(-1002, "Bad purchase data."), null);
		}
		return true;
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		final boolean setupDone = mSetupDone;
		enqueue(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(result(setupDone, "Inventory refresh successful."), setupDone ? new Inventory(sOwned) : null);
			}
		});
	}

	public void queryResetInventoryAsync(QueryInventoryFinishedListener listener) {
		queryInventoryAsync(listener);
	}

	public void querySKUDetailsAsync(String[] skus, final QuerySKUDetailsFinishedListener listener) {
		final boolean setupDone = mSetupDone;
		enqueue(new Runnable() {
			public void run() {
				// the local service lists no products: the catalogue's own prices and names stay
				listener.onQuerySKUDetailsFinished(result(setupDone, "No products listed."), setupDone ? new ArrayList<SkuDetails>() : null);
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		final boolean setupDone = mSetupDone;
		enqueue(new Runnable() {
			public void run() {
				boolean owned = setupDone && sOwned.remove(purchase.getSku()) != null;
				listener.onConsumeFinished(purchase, setupDone && !owned ? new IabResult(ITEM_NOT_OWNED, "Item not owned.") : result(setupDone, "Consumed."));
			}
		});
	}

	private static IabResult result(boolean setupDone, String message) {
		return setupDone ? new IabResult(OK, message) : new IabResult(BILLING_UNAVAILABLE, "Billing is not set up.");
	}

	private static Purchase newPurchase(String sku, String payload) {
		try {
			return new Purchase(new JSONObject().put("orderId", "local." + (++sOrderCount)).put("productId", sku)
					.put("developerPayload", payload == null ? "" : payload).toString());
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	// The purchase screen's answer reaches the activity's onActivityResult, as the real service's does.
	private void deliverActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
		try {
			Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
			onActivityResult.setAccessible(true);
			onActivityResult.invoke(act, requestCode, resultCode, data);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private void enqueue(Runnable call) {
		mQueue.add(call);
		if (!mBusy) next();
	}

	private void next() {
		final Runnable call = mQueue.poll();
		mBusy = call != null;
		if (call == null) return;
		mHandler.post(new Runnable() {
			public void run() {
				call.run();
				next();
			}
		});
	}

	private void logDebug(String msg) {
		if (mDebugLog) Log.d(TAG, msg);
	}
}
