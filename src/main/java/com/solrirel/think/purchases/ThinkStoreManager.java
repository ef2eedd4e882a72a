/*
 * Supplies the generic in-app helper with the Think catalogue and purchase handling. Products come
 * from "Products.json" in app storage when that file exists, which saveStoreJSON writes, and from
 * the bundled asset otherwise. Each entry of the catalogue's "s" array becomes a cached
 * ThinkStoreItem. Provisioning is passed to the item, a successful purchase is also sent to
 * ThinkSocial, and failures for the three known SKUs are logged as cancel events. Two helpers
 * split the products by whether the SKU contains "credit".
 */
package com.solrirel.think.purchases;

import android.content.Context;
import android.util.Log;

import com.solrirel.think.ThinkEventsManager;
import com.solrirel.think.activity.ThinkUtils;
import com.solrirel.think.network.ThinkSocial;
import com.obvorix.inapphelper_version3.GenericStoreItem;
import com.obvorix.inapphelper_version3.GenericStoreItemManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThinkStoreManager extends GenericStoreItemManager {

	public ThinkStoreManager(Context context) {
		super(context);
	}

	@Override
	public GenericStoreItem getStoreItem(String productSKU) {
		
		// A cache miss reloads the whole catalogue into the cache and then looks up the SKU a
		// second time.
		GenericStoreItem item = getCachedStoreItem(productSKU);
		if (item == null) {
			getAllProductsFromJSON();
			item = getCachedStoreItem(productSKU);
		}
		return item;
	}

	@Override
	public void provisionPurchase(GenericStoreItem storeItem) {
		storeItem.provisionPurchase(getContext());
	}

	@Override
	public String getId() { //google
		return "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	}

	@Override
	public void getAllProductsFromJSON() {
		
		try {
			// A JSONException stops the loop; items added before it stay in the cache.
			JSONArray arr = getProductJSON().getJSONArray("s");
			for(int i =0;i< arr.length();i++){
				addStoreItemToCache(getStoreItem(arr.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public GenericStoreItem getStoreItem(JSONObject obj) {
		ThinkStoreItem item = new ThinkStoreItem();
		try {
			// A parse failure is printed and the partly filled item is still returned and cached.
			item.initProductFromJSON(obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return item;
	}

	@Override
	public void logPurchaseSuccessEvent(String orderId, String productID) {
	}

	@Override
	public void onPurchaseSuccessfull(GenericStoreItem item) {
		super.onPurchaseSuccessfull(item);

		// Items built by this manager are ThinkStoreItem instances, which this cast relies on.
		ThinkSocial.logPurchase((ThinkStoreItem)item);
		
	}

	@Override
	public void onPurchaseFailed(GenericStoreItem item) {
		super.onPurchaseFailed(item);
		
		ThinkUtils.debugLog("ThinkStoreManager", "PURCHASE FAILED for " + item.getProductSKU());
		// SKU matching ignores case; a failure for any other SKU logs only the debug line above.
		if(item.getProductSKU().equalsIgnoreCase(ThinkStoreItem.BUY_HINTS)){
			ThinkEventsManager.logEvent(getContext(),"Store-HintsCancel");
		}
		else  if(item.getProductSKU().equalsIgnoreCase(ThinkStoreItem.BUY_PREMIUM)){
			ThinkEventsManager.logEvent(getContext(),"Store-PremiumCancel");
		}
		else  if(item.getProductSKU().equalsIgnoreCase(ThinkStoreItem.BUY_PREMIUM_UNLIMITED)){
			ThinkEventsManager.logEvent(getContext(),"Store-UnlimitedCancel");
		}		
	}
	
	@Override
	public JSONObject getProductJSON() throws JSONException {
		// The stored copy wins over the asset; the name match ignores case, but the read uses the
		// exact name "Products.json".
		String[] fileList = getContext().fileList();
		JSONObject object;
		for (int i = 0; i < fileList.length; i++) {
			if(fileList[i].equalsIgnoreCase("Products.json")){
				object = new JSONObject(ThinkUtils.getCustomString(ThinkUtils.deSerializeString("Products.json")));
				return object;
			}
		}
		Log.d("GENERIC STORE MANAGER", " FROM ASSETSSS ");
		object = ThinkUtils.deserializeJSONFromAssets("Products.json");
		return object;
	}

	public ArrayList<ThinkStoreItem> getAllHintsProducts() {

		ArrayList<GenericStoreItem> list = getAllStoreProducts();

		ArrayList<ThinkStoreItem> newList = new ArrayList<ThinkStoreItem>();

		// Walking backward means a removal never shifts indices still to be visited; newList comes
		// out in reverse of the source order.
		for (int i = list.size()-1;i>=0; i--) {
			GenericStoreItem item = list.get(i);
			if (item.getProductSKU().contains("credit")) {
				list.remove(item);
			} else {
				newList.add((ThinkStoreItem) item);
			}
		}
		
		return newList;
	}

	public ArrayList<ThinkStoreItem> getAllCreditsProducts() {

		ArrayList<GenericStoreItem> list = getAllStoreProducts();

		ArrayList<ThinkStoreItem> newList = new ArrayList<ThinkStoreItem>();

		// Walking forward keeps the source order in newList, with the decrement making up for each
		// removal.
		for (int i = 0; i < list.size(); i++) {
			GenericStoreItem item = list.get(i);
			if (item.getProductSKU().contains("credit")) {
				newList.add((ThinkStoreItem) item);
			} else {
				list.remove(item);
				// the next item has shifted into index i
				i--;
			}
		}

		
		return newList;
	}
	
	public static void saveStoreJSON(String json){
		// Encoded through getCustomString in the same way getProductJSON decodes the stored file.
		ThinkUtils.serializeString(ThinkUtils.getCustomString(json), "Products.json");
	}
	
}
