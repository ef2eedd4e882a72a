/*
 * A store product read from the catalogue's short-key JSON, together with the grants it gives the
 * player. initProductFromJSON fills the generic product fields and the Think-specific flags and
 * counts. provisionPurchase then applies them to the ThinkPlayer singleton and logs analytics
 * events around them. Items can be ordered by sequenceId through the Comparator they implement.
 */
package com.solrirel.think.purchases;

import android.content.Context;

import com.solrirel.think.ThinkEventsManager;
import com.solrirel.think.activity.ThinkUtils;
import com.solrirel.think.pojo.ThinkPlayer;
import com.obvorix.inapphelper_version3.GenericStoreItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThinkStoreItem extends GenericStoreItem implements Comparator<ThinkStoreItem>{
	
	private static final String TAG = "ThinkStoreItem";
	public static String BUY_HINTS = "com.solrirel.think.inapp.packof3hints";
	public static String BUY_PREMIUM= "com.solrirel.think.inapp.premium";
	public static String BUY_PREMIUM_UNLIMITED= "com.solrirel.think.inapp.unlimited";
	public static final String SUCCESS = "SUCCESS"; 
	
	public static final String CONSUMABLE = "consumable";
	public static final String NON_CONSUMABLE = "non-consumable";
	
	private boolean isAdFree = false;
	private int hintCount;
	private int creditsCount;
	
	private boolean isPremium = false; 
	private boolean isPlatinum = false; 
	
	private int sequenceId;
	
	private boolean isOnSale = false;
	
	private String eventName = null;
	private ArrayList<String> eventParams = null;
	
	@Override
	public void initProductFromJSON(JSONObject obj) throws JSONException {
		
		setProductSKU(obj.optString("i"));
		setPrice(obj.optString("p"));
		setName(obj.optString("n"));
		setDescription(obj.optString("d"));
		setAssetName(obj.optString("a"));
		
		hintCount = obj.optInt("hg");
		creditsCount = obj.optInt("cg");
		
		sequenceId = obj.optInt("s");
		
		isOnSale = obj.optBoolean("os");
		
		isAdFree = obj.optBoolean("eaf");
		isPremium = obj.optBoolean("epr");
		isPlatinum = obj.optBoolean("epl");
		
		// "consumable" maps to Unmanaged and "non-consumable" to Managed; any other or missing
		// value maps to Subscription.
		setProductType(obj.optString("pt").equalsIgnoreCase(CONSUMABLE)?STORE_ITEM_ITEM.Unmanaged : (obj.optString("pt").equalsIgnoreCase(NON_CONSUMABLE)?STORE_ITEM_ITEM.Managed: STORE_ITEM_ITEM.Subscription));
		
		eventName = obj.optString("en");
		
		// Unlike the opt reads above, getJSONArray throws when "ep" is absent or not an array,
		// leaving eventParams null while the fields above stay set.
		JSONArray arr = obj.getJSONArray("ep");
		eventParams = new ArrayList<String>();
		for(int i=0;i<arr.length();i++){
			eventParams.add(arr.getString(i));
		}
	}

	@Override
	public void provisionPurchase(Context context) {
		// The purchase count goes up before any grant is applied.
		ThinkPlayer.getPlayer().incrementPurchaseCount();
		
		
		Map<String, String> params = new HashMap<String, String>();
		ThinkUtils.debugLog(TAG, "PROVIONING " + getHintCount() +" HINTS " +
				"CREDITS COUNT " + getCreditsCount() +
				" ADFREE" + isAdFree() + " IS PREMIUM " + isPremium() + 
				" isPLatinum " + isPlatinum());

		// The event name is eventName with "SUCCESS" appended, e.g. "X" is logged as "XSUCCESS".
		params = ThinkEventsManager.populateMissingParameter(getEventParams(), params);
		ThinkEventsManager.logEvent(context,getEventName()+SUCCESS, params);

		ThinkPlayer player = ThinkPlayer.getPlayer();

		
		if(isAdFree() && !player.hasAdRemoved(context)){
			player.setAdRemoved(context);
		}

		// Premium hints are granted only on the first premium purchase, and the hint branch below
		// skips premium items, so their hints are never added twice.
		if(isPremium() && !player.hasPurchasedPremium(context)){
			player.setPurchasedPremium(context);
			player.incrementHints(context, getHintCount());
		}
		
		if(isPlatinum() && !player.hasPurchasedPlatinum(context)){
			player.setPurchasedPlatinum(context);
			// Tops hints up to 999, e.g. 12 remaining adds 987; this happens only on the first
			// platinum purchase.
			player.incrementHints(context, 999-player.getHintsRemaining());
		}
		
		if(getCreditsCount() > 0){
			player.incrementCreditsCount(context, getCreditsCount());
		}
		
		if(!isPremium() && getHintCount() > 0){
			player.incrementHints(context, getHintCount());
		}
		

		ThinkEventsManager.logEvent(context,"InAppsPurchasedSuccess", params);
	}
	
	public String getPurchaseMessage(){
		// The three known SKUs get fixed messages; any other SKU reports its credits count, e.g.
		// 50 gives "You received 50 Credits.".
		if(BUY_HINTS.equalsIgnoreCase((getProductSKU())))
			return "You received 3 hints.";
		else if(BUY_PREMIUM.equalsIgnoreCase(getProductSKU()))
			return "You received 10 hints. Ads have now been disabled.";
		else if(BUY_PREMIUM_UNLIMITED.equalsIgnoreCase(getProductSKU()))
			return "You received unlimited hints. Ads have now been disabled.";
		else
		
		return "You received " + getCreditsCount() + " Credits.";
	}
	

	@Override
	public String getName() {
		
		// Keeps the text before the first "Think" and drops its last character, e.g. "Hint Pack
		// (Think)" splits into "Hint Pack (" and ")" and returns "Hint Pack ".
		if(super.getName().contains("Think")){
			String name = super.getName().split("(Think)")[0];
			return name.substring(0,name.length()-1);
		}
		else
			return super.getName();
	}
	

	public boolean isAdFree() {
		return isAdFree;
	}
	
	public boolean isPremium() {
		return isPremium;
	}

	public boolean isPlatinum() {
		return isPlatinum;
	}
	
	
	
	public boolean isOnSale() {
		return isOnSale;
	}

	public int getHintCount() {
		return hintCount;
	}

	public int getCreditsCount() {
		return creditsCount;
	}

	public int getSequenceId() {
		return sequenceId;
	}

	public void setSequenceId(int id){
		sequenceId = id;
	}
	
	public String getEventName() {
		return eventName;
	}

	public ArrayList<String> getEventParams() {
		return eventParams;
	}

	/**
	 * Ascending by sequenceId, with equal ids comparing as 0.
	 */
	@Override
	public int compare(ThinkStoreItem lhs, ThinkStoreItem rhs) {
		return lhs.getSequenceId()>rhs.getSequenceId()?1:(lhs.getSequenceId() < rhs.getSequenceId()? -1:0);
	}
}
