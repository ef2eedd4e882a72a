/*
 * Loads the product catalog into a static map keyed by SKU and serves items from it, while acting
 * as a purchase listener that forwards success and failure to a single registered listener. The
 * catalog comes from "Products.json" in the app's private files when such a file is listed,
 * otherwise from the asset of that name, and each entry of its "products" array becomes an item
 * through the subclass's getStoreItem(JSONObject). Only the first instance constructed fills the
 * map, so later instances share it and never reread the catalog.
 */
package com.obvorix.inapphelper_version3;

import android.content.Context;
import android.util.Log;

import com.obvorix.inapphelper_version3.util.Inventory;
import com.obvorix.inapphelper_version3.util.Purchase;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GenericStoreItemManager implements InAppPurchaseListener {
	
	/**
	 * Shared by every instance and subclass for the life of the process.
	 */
	private static HashMap<String,GenericStoreItem> itemMap = null;
	
	private Context mContext = null;
	
	private InAppPurchaseListener mPurchaseListener = null;
	
	public GenericStoreItemManager(Context context){
		mContext = context;
		// getStoreItem(JSONObject) runs from this constructor, before any subclass field
		// initializers, so it must not depend on subclass fields.
		if(itemMap == null){
			itemMap = new HashMap<String, GenericStoreItem>();
			getAllProductsFromJSON();
		}
		
	}
	
	public abstract String getId();

	public GenericStoreItem getCachedStoreItem(String productSKU){
		GenericStoreItem defaultItem;
		if(itemMap != null){
			Log.d("GENEric store manager", "IF ITEM MAP IS NOT NULL");
			Log.d("GENEric store manager", "(productSKU)-------"+productSKU);
			Log.d("GENEric store manager", "itemMap.get(productSKU)-------"+itemMap.get(productSKU));
			defaultItem = itemMap.get(productSKU);
		}else{
			Log.d("GENEric store manager", "IF ITEM MAP IS NULL");
			Log.d("GENEric store manager", "(productSKU)-------"+productSKU);
			Log.d("GENEric store manager", "itemMap.get(productSKU)-------"+itemMap.get(productSKU));
			defaultItem = null;
		}
		return defaultItem;
	}
	
	public void addStoreItemToCache(GenericStoreItem item){
		// A second item with the same SKU replaces the first.
		itemMap.put(item.getProductSKU(), item);
	}
	
	/*
	 * Implementers of this method should verify that the 
	 * developer payload associated with the purchased item 
	 * is valid
	 * 
	 */
	public boolean verifyDeveloperPayload(Purchase p) {
	    p.getDeveloperPayload();
	    return true;
	}
	
	public Context getContext(){
		return mContext;
	}
	
	public abstract GenericStoreItem getStoreItem(JSONObject json);
	
	public void getAllProductsFromJSON(){
		try {
			// A missing "products" key or a non-object entry stops the loop at that point; items
			// added before the failure stay in the map.
			JSONArray arr = getProductJSON().getJSONArray("products");
			for(int i = 0;i < arr.length(); i++){
				addStoreItemToCache(getStoreItem(arr.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public JSONObject getProductJSON() throws JSONException{
		JSONObject jsonObject;
		// A file in private storage takes precedence over the bundled asset.
		String[] list = mContext.fileList();
		for(int i = 0;i < list.length; i++){
			if(list[i].equalsIgnoreCase("Products.json")){
				jsonObject = new JSONObject(getStringFromLocalStorage("Products.json"));
				return jsonObject;
			}
		}
		Log.d("GENERIC STORE MANAGER", " FROM ASSETSSS ");
		jsonObject = deserializeJSONFromAssets("Products.json");
		return jsonObject;
	}
	
	private JSONObject deserializeJSONFromAssets(String filename) {
		StringBuilder buf=new StringBuilder();
		InputStream json;
		try {
			json = mContext.getAssets().open(filename);
		
		BufferedReader in =
				new BufferedReader(new InputStreamReader(json));
		String str;
	
			// readLine drops line breaks, so lines are joined directly; for JSON they are only
			// whitespace between tokens.
			while ((str=in.readLine()) != null) {
				buf.append(str);
			}
			in.close();
			json.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		// Returns null when reading or parsing fails.
		JSONObject object = null;
		try {
			object = new JSONObject(buf.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
	
	public String getStringFromLocalStorage(String filename){
		// Null only when the file is not found; a read error partway returns whatever was read up
		// to that point.
		String returnString = null;
		try{
			Log.d(this.getClass().getCanonicalName(),
					  "************************\n\n****************GETTING FILES FROM LOCAL STORAGE************************\n\n****************");
			FileInputStream ip = mContext.openFileInput(filename);
			BufferedReader r = new BufferedReader(new InputStreamReader(ip));
		    StringBuilder total = new StringBuilder();
		    String line;
		    try {
				while ((line = r.readLine()) != null) {
				    total.append(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		    try {
				ip.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		    Log.d(this.getClass().getCanonicalName(),
					  "UPDATDED FILE FOR ::" +filename+" :: "+ total.toString());
		    returnString = total.toString();
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}
		return returnString;
	}
	
	public void onPurchaseSuccessfull(GenericStoreItem item) {
		// With no listener registered, the event is silently dropped.
		if(mPurchaseListener != null){
			mPurchaseListener.onPurchaseSuccessfull(item);
		}
	}
	
	public void onPurchaseFailed(GenericStoreItem item) {
		if(mPurchaseListener != null){
			mPurchaseListener.onPurchaseFailed(item);
		}
	}
	
	public String[] getAllAvailableProductSKU(){
		// Order follows the HashMap, not the order of the catalog file.
		return itemMap == null? null : itemMap.keySet().toArray(new String[itemMap.size()]);
	}
	
	public ArrayList<GenericStoreItem> getAllStoreProducts(){
		// A fresh list, so callers can change it without touching the shared map.
		return itemMap == null? null : new ArrayList<GenericStoreItem>(itemMap.values());
	}
	
	public List<Purchase> getPurchaseList(Inventory inventory) {
		List<Purchase> purchases = new ArrayList<Purchase>();
		String[] productIds = getAllAvailableProductSKU();
		// Only catalog SKUs are checked, so purchases in the inventory whose SKU is not in the
		// catalog are left out.
		for(String s: productIds){
			if (inventory.hasPurchase(s)){
				purchases.add(inventory.getPurchase(s));
			}
		}
		return purchases;
	}

	public abstract GenericStoreItem getStoreItem(String purchaseId);

	public void registerPurchaseListener(InAppPurchaseListener listener){
		// One listener at a time; registering again replaces the previous one, and null stops
		// forwarding.
		mPurchaseListener = listener;
	}
	
	public abstract void provisionPurchase(GenericStoreItem storeItem);
	
	public void logPurchaseSuccessEvent(String orderId, String productID) {
		
	}
}
