/*
 * Builds gifts from server JSON, either one at a time or from an array. Each gift records who it
 * came from: a friend or the server. Claiming applies the gift's effect to the player or to
 * progress according to its type string. For server gifts, it also adds the gift id to a JSON
 * object stored under GIFTS_CLAIMED_FROM_SERVER_KEY, and IsCliamed reads that same object.
 * Question gifts encode a level and a question sequence in their value, and both isValid and
 * setAsCliamed parse that value.
 */
package com.solrirel.think.pojo;

import android.content.Context;

import com.solrirel.think.activity.ThinkUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThinkGift implements Serializable {

	private static final String GIFTS_CLAIMED_FROM_SERVER_KEY = "GCFSK";

	public GiftSender getSender() {
		return sender;
	}

	public enum GiftSender {
		GiftSenderFriend, GiftSenderServer;
	}
	
	private static final String GIFT_ID = "_id";
	private static final String GIFT_DEVICE_ID = "di";
	private static final String GIFT_RECEIVER_FACEBOOK_ID = "rfid";
	private static final String GIFT_SENDER_FACEBOOK_ID = "sfid";
	private static final String GIFT_SEARCH_ID = "sid";
	private static final String GIFT_SENDER_NAME = "snm";
	private static final String GIFT_TYPE = "gt";
	private static final String GIFT_CLAIMED_TIMESTAMP = "cts";
	private static final String GIFT_VALUE = "gv";
	private static final String GIFT_EXPIRES = "expires";
	private static final String GIFT_SENT_TIMESTAMP = "sts";
	private static final String GIFT_PUSH_SENT = "ps";
	private static final String GIFT_IGNORED = "ig";
	private static final String GIFT_AMOUNT = "ga";
	private static final String GIFT_CLAIMED = "gc";
	private static final String MONGO_ID = "$oid";

	private String id;
	private String deviceId;
	private String receiverFacebookId;
	private String senderFacebookId;
	private String searchId;
	private String senderName;
	private String giftType;
	private long claimedTimeStamp;
	private String giftValue;
	private long expires;
	private long sentTimeStamp;
	private boolean isPushSent;
	private boolean isIgnored;
	private GiftSender sender;

	/**
	 * The id is read either as a nested object's "$oid" field or as a plain string. If neither
	 * works, the constructor returns early and leaves the other fields at their defaults.
	 */
	public ThinkGift(JSONObject obj, GiftSender sender) {
		this.sender = sender;
		try {
			id = obj.optJSONObject(GIFT_ID) != null ? obj.getJSONObject(GIFT_ID).optString(MONGO_ID) : obj.getString(GIFT_ID);
			
		} catch (JSONException e) {
			try {
				id = obj.getJSONObject(GIFT_ID).optString(MONGO_ID);
				
			} catch (JSONException e1) {
				e1.printStackTrace();
				return;
			}
			e.printStackTrace();
		}

		deviceId = obj.optString(GIFT_DEVICE_ID);
		receiverFacebookId = obj.optString(GIFT_RECEIVER_FACEBOOK_ID);
		senderFacebookId = obj.optString(GIFT_SENDER_FACEBOOK_ID);
		searchId = obj.optString(GIFT_SEARCH_ID);
		senderName = obj.optString(GIFT_SENDER_NAME);
		giftType = obj.optString(GIFT_TYPE);

		// Question gifts keep the value as a double string, so 3.5 becomes "3.5". Other types keep
		// it as an integer string, such as "5". A missing key leaves the value null.
		giftValue = obj.has(GIFT_VALUE) ? (giftType.equalsIgnoreCase("Question") ? obj
				.optDouble(GIFT_VALUE) + "" : obj.optInt(GIFT_VALUE) + "")
				: null;

		expires = obj.optLong(GIFT_EXPIRES);
		sentTimeStamp = obj.optLong(GIFT_SENT_TIMESTAMP);
		claimedTimeStamp = obj.has(GIFT_CLAIMED_TIMESTAMP) ? obj.optLong(GIFT_CLAIMED_TIMESTAMP) : 0;
		isPushSent = obj.optBoolean(GIFT_PUSH_SENT);
		isIgnored = obj.optBoolean(GIFT_IGNORED);
	}

	// checks if the gift is still valid.
	public boolean isValid() {
		if (giftType.equalsIgnoreCase("Question")) {
			return checkIfQuestionGiftValid();
		} else {
			return true;
		}
	}

	/**
	 * An element that fails to parse is skipped, and the rest are still added.
	 */
	public static ArrayList<ThinkGift> getGifts(JSONArray arr, GiftSender sender) {
		ArrayList<ThinkGift> list = new ArrayList<ThinkGift>();
		for (int i = 0; i < arr.length(); i++) {
			try {
				list.add(new ThinkGift(arr.getJSONObject(i), sender));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	public void setAsCliamed(Context context) {

		if (giftType.equalsIgnoreCase("NextQuestion")) {
			ThinkGame.getInstance().getCurrentLevel().getCurrentUnAnsweredQuestion().setAsAnswered();
		} else if (giftType.equalsIgnoreCase("Hint")) {
			ThinkPlayer.getPlayer().incrementHints(context,Integer.valueOf(giftValue));
		} else if (giftType.equalsIgnoreCase("Premium")) {
			ThinkPlayer.getPlayer().setPurchasedPremium(context);
			ThinkPlayer.getPlayer().incrementHints(context,10);
		} else if (giftType.equalsIgnoreCase("PremiumUnlimited")) {
			ThinkPlayer.getPlayer().setPurchasedPlatinum(context);
		} else if (giftType.equalsIgnoreCase("RemoveAds")) {
			ThinkPlayer.getPlayer().setAdRemoved(context);
		} else if (giftType.equalsIgnoreCase("Question")) {

			// The value is parsed as "level.sequence". A one-digit fraction is padded with a zero,
			// so "3.5" becomes level 3, sequence 50, and "3.12" becomes sequence 12.
			String[] attStr = getGiftValue().split("\\.");
			int glv = Integer.valueOf(attStr[0]);
			int gv = Integer.valueOf(attStr[1].length() == 1 ? attStr[1] + "0" : attStr[1]);
			ThinkGame.getInstance().jumpToLevel(glv, gv);

		}

		if (sender == GiftSender.GiftSenderServer) {
			String claimedServerGifts = ThinkUtils.getString(GIFTS_CLAIMED_FROM_SERVER_KEY);
			// A stored string shorter than 3 characters, such as "{}", is treated as having no
			// claims, and a fresh object is started.
			if(claimedServerGifts == null || claimedServerGifts.length() < 3){
				JSONObject obj = new JSONObject();
				try {
					obj.put(id, true);
					ThinkUtils.putString(GIFTS_CLAIMED_FROM_SERVER_KEY, obj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				try {
					JSONObject obj = new JSONObject(claimedServerGifts);
					obj.put(id, true);
					ThinkUtils.putString(GIFTS_CLAIMED_FROM_SERVER_KEY, obj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Valid when the target level is beyond the current level. It is also valid when the target is
	 * in the current level and the current unanswered question's id is below the target sequence.
	 * For example, a value of "4.20" with the current level 4 at question 10 is valid.
	 */
	private boolean checkIfQuestionGiftValid(){
		String[] attStr = getGiftValue().split("\\."); 
		int levelNo = Integer.valueOf(attStr[0]);
		int questionSequence = Integer.valueOf(attStr[1].length() == 1 ? attStr[1] + "0" : attStr[1]);
		
		if(levelNo > ThinkGame.getInstance().getCurrentLevel().getId() || levelNo == ThinkGame.getInstance().getCurrentLevel().getId() && Integer.valueOf(ThinkGame.getInstance().getCurrentLevel().getCurrentUnAnsweredQuestion().getId()) < questionSequence){
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Server gifts already recorded as claimed are skipped, so their effect is not applied twice.
	 */
	public static void setServerGiftAsCliamed(Context context, ArrayList<ThinkGift> gifts){
		for( ThinkGift gift : gifts){
			if(!gift.IsCliamed())
				gift.setAsCliamed(context);
		}
	}
	
	/**
	 * Friend gifts are not tracked, so each gift in the list is applied every time this runs.
	 */
	public static void setFriendsGiftsAsCliamed(Context context, ArrayList<ThinkGift> gifts){
		for( ThinkGift gift : gifts){
			gift.setAsCliamed(context);
		}
	}
	
	/**
	 * Friend gifts always report false. Server gifts report true only when their id is stored as
	 * true in the claimed-gifts object.
	 */
	public boolean IsCliamed() {
		if (sender == GiftSender.GiftSenderFriend) {
			return false;
		} else {
			String claimedServerGifts = ThinkUtils.getString(GIFTS_CLAIMED_FROM_SERVER_KEY);
			if(claimedServerGifts == null || claimedServerGifts.length() < 3){
				return false;
			} else {
				try {
					JSONObject obj = new JSONObject(claimedServerGifts);
					return obj.optBoolean(id);
				} catch (JSONException e) {
					e.printStackTrace();
					return false;
				}
				
			}
		}
	}

	public static  ArrayList<String> getClaimedServerGifts(){
		return null;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getId() {
		return id;
	}

	public String getReceiverFacebookId() {
		return receiverFacebookId;
	}

	public String getSenderFacebookId() {
		return senderFacebookId;
	}

	public String getSearchId() {
		return searchId;
	}

	public String getSenderName() {
		return senderName;
	}

	public String getGiftType() {
		return giftType;
	}

	public String getGiftValue() {
		return giftValue;
	}

	public long getExpires() {
		return expires;
	}

	public long getSentTimeStamp() {
		return sentTimeStamp;
	}

	public long getClaimedTimeStamp() {
		return claimedTimeStamp;
	}
}
