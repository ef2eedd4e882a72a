/*
 * Models one daily reward entry read from short-key JSON and keeps the whole set in a local file
 * as an object whose "rewards" array holds each entry. In memory the entries sit in a HashMap
 * keyed by the day offset as a decimal string. getSavedRewards loads that map, and saveRewards and
 * markAsClaimed rebuild the full array, pass it through ThinkUtils.getCustomString and write it
 * back. The current day comes from ThinkGame's daily opened day count, capped at 9 when looking up
 * today's entry. Across saves, a claimed entry already on disk is kept in place of a new one for
 * the same day.
 */
package com.solrirel.think.pojo;

import com.solrirel.think.activity.ThinkUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThinkRewards implements Serializable {

	
	/**
	 * Unknown is the fallback for any type string that matches neither "Credits" nor "Hints".
	 */
	public enum DailyRewardType {
		DailyRewardTypeUnknown, 
		DailyRewardTypeCredits,
		DailyRewardTypeHints
	}
	
	private static final String TAG = "ThinkRewards";

	private static String REWARDS_FILE_PATH = "rewards.db";

	/**
	 * The same short keys are read by the constructor and written by toJSONObject, so a saved
	 * entry parses back to the same values.
	 */
	private static String REWARD_JSON_KEY_DAY = "d";
	private static String REWARD_JSON_KEY_VALUE = "v";
	private static String REWARD_JSON_KEY_TYPE = "rt";
	private static String REWARD_JSON_KEY_CLAIMED_STATUS = "cs";

	private static String REWARD_JSON_VALUE_TYPE_CREDITS = "Credits";
	private static String REWARD_JSON_VALUE_TYPE_Hints = "Hints";
	
	private int dayOffset;
	private int value;
	private DailyRewardType type = DailyRewardType.DailyRewardTypeUnknown;
	private boolean isClaimed = false;
	private String rewardTypeString = null;
	
	/**
	 * Missing keys fall back to the opt defaults: offset and value 0, claimed false, and a type
	 * that matches neither name, which gives Unknown.
	 */
	public ThinkRewards(JSONObject jsonObject) {
		dayOffset = jsonObject.optInt(REWARD_JSON_KEY_DAY);
		value = jsonObject.optInt(REWARD_JSON_KEY_VALUE);
		type = getTypeFromString(jsonObject.optString(REWARD_JSON_KEY_TYPE));
		isClaimed = jsonObject.optBoolean(REWARD_JSON_KEY_CLAIMED_STATUS);
	}

	public int getDayOffset() {
		return dayOffset;
	}

	public int getValue() {
		return value;
	}

	public DailyRewardType getType() {
		return type;
	}

	public boolean isClaimed() {
		return isClaimed;
	}

	
	
	public String getRewardTypeString() {
		return rewardTypeString;
	}

	/**
	 * The match ignores case, so "credits" or "HINTS" also match.
	 */
	public DailyRewardType getTypeFromString(String mType) {
		if(mType.equalsIgnoreCase(REWARD_JSON_VALUE_TYPE_CREDITS))
			return DailyRewardType.DailyRewardTypeCredits;
		if(mType.equalsIgnoreCase(REWARD_JSON_VALUE_TYPE_Hints))
			return DailyRewardType.DailyRewardTypeHints;
		return DailyRewardType.DailyRewardTypeUnknown;
	}

	/**
	 * Inverse of getTypeFromString; Unknown yields an empty string, which is also what
	 * toJSONObject stores for it.
	 */
	public String getStringFromRewardType() {
		String str = "";
		switch (type) {
		case DailyRewardTypeCredits:
			str = REWARD_JSON_VALUE_TYPE_CREDITS;
			break;
		case DailyRewardTypeHints:
			str = REWARD_JSON_VALUE_TYPE_Hints;
			break;

		default:
			break;
		}
		return str;
	}
	
	/**
	 * For example, Credits gives "CREDITS".
	 */
	public String getTypeString(){
		return getStringFromRewardType().toUpperCase();
	}
	
	/**
	 * A later element with the same day offset replaces an earlier one in the map; an element that
	 * is not an object has its stack trace printed and is skipped.
	 */
	public static HashMap<String, ThinkRewards> getDailyRewardsMapFromJSONArray(final JSONArray jsonArray) {
		HashMap<String, ThinkRewards> map = new HashMap<String, ThinkRewards>();
		for(int i = 0;i<jsonArray.length();i++){
			try {
				JSONObject object = jsonArray.getJSONObject(i);
				ThinkRewards dailyCycle = new ThinkRewards(object);
				map.put("" + dailyCycle.getDayOffset(), dailyCycle);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	
	/*
	 * check if each reward is present in file already
	 * if present then check if that was claimed
	 * 	if claimed retain the status claimed
	 * if not claimed then override with new object
	 * if not present then place new object 
	 * */
	public static void saveRewards(HashMap<String, ThinkRewards> toSaveRewards){
		
		// Null when there is no stored reward list.
		HashMap<String, ThinkRewards> alreadySaved = getSavedRewards();
		
		JSONObject toSaveObj = new JSONObject();
		JSONArray toSaveArr = new JSONArray();
		
		for (ThinkRewards reward : toSaveRewards.values()) {
			
			// Creating an empty map here lets the lookup below treat a missing file as having no
			// saved entries.
			if(alreadySaved == null)
				alreadySaved = new HashMap<String, ThinkRewards>();
			
			ThinkRewards savedReward = alreadySaved.get("" + reward.dayOffset);
			
			// A claimed entry on disk wins, so a fresh reward list cannot undo a claim; e.g. saved
			// day 3 claimed plus incoming day 3 unclaimed writes the saved copy.
			if(savedReward !=null && savedReward.isClaimed){
				toSaveArr.put(savedReward.toJSONObject());
				continue;
			}
			else{
				// Only days present in toSaveRewards are written; saved days absent from it are
				// not carried into the new file.
				alreadySaved.put("" + reward.getDayOffset(), reward);
				toSaveArr.put(reward.toJSONObject());
			}
		}
		
		try {
			// Stores the array under "rewards", the key getSavedRewards reads back.
			toSaveObj.accumulate("rewards", toSaveArr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		ThinkUtils.serializeString(ThinkUtils.getCustomString(toSaveObj.toString()), REWARDS_FILE_PATH);
	}
	
	/**
	 * Returns null rather than an empty map when storage gives no object; a JSONException while
	 * reading also leaves the result null.
	 */
	public static HashMap<String, ThinkRewards> getSavedRewards(){
		
		HashMap<String, ThinkRewards> map = null;
		try {
			JSONObject obj = ThinkUtils.getDailyRewardsFromLocalStorage(REWARDS_FILE_PATH);

			if(obj!=null)
				map = getDailyRewardsMapFromJSONArray(obj.getJSONArray("rewards"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return map;
	}
	
	public static ArrayList<ThinkRewards> getAllRewards(){
		HashMap<String, ThinkRewards> map = getSavedRewards();
		if(map == null)
			return new ArrayList<ThinkRewards>();
		return new ArrayList<ThinkRewards>(map.values());
	}
	
	/**
	 * Flags the stored copy for this day, not this instance, then rewrites every saved entry; the
	 * returned value is serializeString's result.
	 */
	public boolean markAsClaimed(){
		
		HashMap<String, ThinkRewards> map = getSavedRewards();
		ThinkRewards savedRewards = map.get("" + dayOffset);
		savedRewards.isClaimed = true;
		map.put("" + dayOffset, savedRewards);
		
		JSONObject toSaveObj = new JSONObject();
		JSONArray toSaveArr = new JSONArray();
		
		for (ThinkRewards reward : map.values()) {
			toSaveArr.put(reward.toJSONObject());
		}
		
		try {
			toSaveObj.accumulate("rewards", toSaveArr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		boolean status = ThinkUtils.serializeString(ThinkUtils.getCustomString(toSaveObj.toString()), REWARDS_FILE_PATH);
		
		return status;
	}
	
	/**
	 * Day counts of 9 or more all use the day-9 entry, e.g. a count of 12 looks up "9". No saved
	 * list counts as a gift being available, while a missing entry for that day counts as none.
	 */
	public static boolean isGiftAvailable(){

		int day = ThinkGame.getInstance().getDailyOpenedDayCount();
		
		if(day>=9)
			day = 9;
		
		HashMap<String, ThinkRewards> map = getSavedRewards();
		
		if(map == null)
			return true;
		
		else if(map.get("" + day) !=null && !map.get("" + day).isClaimed())
			return true;
		
		return false;
	}
	
	/**
	 * True only when a saved list exists and holds at least one entry.
	 */
	public static boolean canShowDailyRewards() {
		HashMap<String, ThinkRewards> map = getSavedRewards();
		return map != null && map.size()>0;
	}
	
	/**
	 * Uses the same cap at 9 as isGiftAvailable; returns null when there is no saved list or no
	 * entry for that day.
	 */
	public static ThinkRewards getTodaysReward(JSONObject res) {
		
		int day = ThinkGame.getInstance().getDailyOpenedDayCount();
		
		if(day>=9)
			day = 9;
		
		HashMap<String, ThinkRewards> map = getSavedRewards();
		
		if(map == null)
			return null;
		
		ThinkRewards reward = map.get("" + day);
		
		return reward;
	}
	
	public boolean isClaimable(){
		
		// This check has no cap, so the offset is compared with the raw count; e.g. offset 4 with
		// a count of 6 is claimable unless already claimed.
		return !isClaimed && dayOffset<=ThinkGame.getInstance().getDailyOpenedDayCount();
	}
	
	public JSONObject toJSONObject(){
		
		JSONObject obj = new JSONObject();
				
		try {
			obj.accumulate(REWARD_JSON_KEY_DAY, dayOffset);
			obj.accumulate(REWARD_JSON_KEY_VALUE, value);
			obj.accumulate(REWARD_JSON_KEY_TYPE, getStringFromRewardType()) ;
			obj.accumulate(REWARD_JSON_KEY_CLAIMED_STATUS, isClaimed);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		ThinkUtils.debugLog(TAG, "TO SAVE JSON STRING" + obj.toString());
		
		return obj;
	}
	
	
	/**
	 * Claimed flags live in this file, so deleting it drops them; the last-claimed timestamp is
	 * kept separately through ThinkUtils.putLong and is left as it was.
	 */
	public static void resetRewards(){
		ThinkUtils.deleteFile(REWARDS_FILE_PATH);
	}
	
	public static long getLastClaimedTimeStamp() {
		return ThinkUtils.getLong("LAST_GIFT_CLAIMED_TIMESTAMP");
	}
	
	public static void setLastClaimedTimeStamp(long claimedTS) {
		ThinkUtils.putLong("LAST_GIFT_CLAIMED_TIMESTAMP", claimedTS);
	}
}
