/*
 * Holds one invite parsed from JSON: receiver and sender Facebook ids, a search id, sent and
 * claimed timestamps and three status flags. getInvites turns a JSON array into a list of these.
 * The public constants are the short JSON field names that the constructor reads.
 */
package com.solrirel.think.pojo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThinkInvite {
	
	/**
	 * The id may arrive as a nested object holding this key or as a plain string under "_id".
	 */
	private static final String MONGO_ID = "$oid";

	public static final String INVITE_ID="_id";

	public static final String INVITE_RECEIVER_FACEBOOK_ID="rfid"; 

	public static final String INVITE_SENDER_FACEBOOK_ID="sfid"; 

	public static final String INVITE_SEARCH_ID="sid";

	public static final String INVITE_SENT_TIMESTAMP="sts";

	public static final String INVITE_CLAIMED_TIMESTAMP="cts";

	public static final String INVITE_CLAIMED="ic";

	public static final String INVITE_PUSH_SENT="ps";

	public static final String INVITE_RECEIVER_REGISTERED="rr";
	
	private String id;
	
	private String receiverFacebookId;

	private String senderFacebookId; 

	private String searchId;

	private long sentTimeStamp;

	private long claimedTimeStamp;

	private boolean isInviteClaimed;

	private boolean isPushSent;

	private boolean isReceiverRegistered;
	
	
	public ThinkInvite (JSONObject jsonObject) {
		
		try {
			// Takes "$oid" from a nested "_id" object when there is one, otherwise reads "_id" as
			// a string.
			id=jsonObject.optJSONObject(INVITE_ID) != null ? jsonObject.getJSONObject(INVITE_ID).optString(MONGO_ID) : jsonObject.getString(INVITE_ID);
		} catch (JSONException e) {
			// The retry reads the nested form again. If it also throws, the constructor returns at
			// once, leaving every other field null, 0 or false.
			try {
				id=jsonObject.getJSONObject(INVITE_ID).optString(MONGO_ID);
			} catch (JSONException e1) {
				e1.printStackTrace();
				return;
			}
			e.printStackTrace();
		}
		receiverFacebookId=jsonObject.optString(INVITE_RECEIVER_FACEBOOK_ID);
		senderFacebookId=jsonObject.optString(INVITE_SENDER_FACEBOOK_ID);
		searchId=jsonObject.optString(INVITE_SEARCH_ID);
		sentTimeStamp=jsonObject.optLong(INVITE_SENT_TIMESTAMP);
		// Without "cts" the claimed timestamp is 0, the same value optLong gives for a missing
		// key.
		claimedTimeStamp=jsonObject.has(INVITE_CLAIMED_TIMESTAMP) ? jsonObject.optLong(INVITE_CLAIMED_TIMESTAMP): 0;
		isInviteClaimed=jsonObject.optBoolean(INVITE_CLAIMED);
		isPushSent=jsonObject.optBoolean(INVITE_PUSH_SENT);
		isReceiverRegistered=jsonObject.optBoolean(INVITE_RECEIVER_REGISTERED);
		
	}
	
	
	public static ArrayList<ThinkInvite> getInvites(JSONArray invitesArray) {
		ArrayList<ThinkInvite> invites = new ArrayList<ThinkInvite>();
		
		for ( int  i=0; i<invitesArray.length(); i++) {
			JSONObject object;
			try {
				// An entry that cannot be read as an object is printed and skipped, so the result
				// can be shorter than the array.
				object = invitesArray.getJSONObject(i);
				ThinkInvite invite = new ThinkInvite(object);
				invites.add(invite);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return invites;
	}
	public String getId() {
		return id;
	}
	public String getSenderFacebookId() {
		return senderFacebookId;
	}
	public String getReceiverFacebookId() {
		return receiverFacebookId;
	}
	public String getSearchId() {
		return searchId;
	}
	public boolean isInviteClaimed() {
		return isInviteClaimed;
	}
	public boolean isPushSent() {
		return isPushSent;
	}
	public boolean isReceiverRegistered() {
		return isReceiverRegistered;
	}
	public long getSentTimeStamp() {
		return sentTimeStamp;
	}
	public long getClaimedTimeStamp() {
		return claimedTimeStamp;
	}
	
	
	

}
