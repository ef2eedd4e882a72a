/*
 * Tracks one player's hint and credit balances, purchase flags, gift lists and play statistics.
 * Balances and purchase flags are kept in two stores: a SecuredSharedPreferences file named
 * ".Think_Api_keys", whose reads can throw PreferenceHackedException, and the ThinkUtils key-value
 * store. The constructor reconciles the two stores through updateIntegerKeys and
 * updateBooleanKeys, then loads the balances into fields. Counters, timestamps and one-time reward
 * flags live only in ThinkUtils. Many instance methods work on the static mPlayer rather than on
 * this, so createPlayer must run before balances are read or changed; until then getPlayer returns
 * an instance whose balances are zero.
 */
package com.solrirel.think.pojo;

import android.content.Context;
import android.text.format.DateUtils;

import com.solrirel.common.securedsharedpreferences.PreferenceHackedException;
import com.solrirel.common.securedsharedpreferences.SecuredSharedPreferences;
import com.solrirel.think.Constants;
import com.solrirel.think.activity.ThinkUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ThinkPlayer {

	/**
	 * Shared instance. createPlayer replaces it with a fully loaded player, while getPlayer lazily
	 * creates one that never reads either store.
	 */
	private static ThinkPlayer mPlayer = null;
	private static final String HINTS_REMAINING_KEY = "hintsRemaining";
	private static final String CREDITS_REMAINING_KEY = "CreditsRemaining";
	private static final String LAST_GIFT_SEND_TIMESTAMP = "LAST_GIFT_SEND_TIMESTAMP";
	private static final String PREMIUM_KEY = "PREMIUM_KEY";
	private static final String UMLIMITED_PREMIUM_KEY = "UMLIMITED_PREMIUM_KEY";
	/**
	 * In-memory balances; every change is written back to both stores.
	 */
	private int hintsRemaining;
	private int creditsRemaining;
	/**
	 * Unclaimed gifts, or null before a list is set and again after it is claimed.
	 */
	private ArrayList<ThinkGift> giftsFromServer = null;
	private ArrayList<ThinkGift> giftsFromFriends = null;
	
	/**
	 * Keys for one-time reward flags, stored only in ThinkUtils.
	 */
	private static final String FB_CONNECTED_FOR_HINTS_KEY = "APPfch";
	private static final String TW_CONNECTED_FOR_HINTS_KEY = "APPtch";
	private static final String FB_SHARED_FOR_HINTS_KEY = "APPfsh";
	private static final String RATED_FOR_HINTS_KEY = "APPrfh";
	private static final String INVITED_FRIENDS_FOR_HINTS_KEY = "APPiffh";
	/**
	 * Key used to store the install timestamp
	 */
	private static final String INSTALL_TIME_STAMP = "INSTALL_TIME_STAMP";
	
	/**
	 * Key used for the game over timestamp
	 */
	private static final String GAME_OVER_TIME = "GAME_OVER_TIME";
	
	/**
	 * Total Number of attemps to be stored in shared preferences
	 */
	private static final String TOTAL_ATTEMPTS = "TotalAttempts";
	
	/**
	 * Key for the toughest question's answer
	 */
	private static final String TOUGHEST_QUESTION_ANSWER = "ToughQuestionAnswer";
	/**
	 * TOtal Attempts in the tough question to be stored in the shared preferences
	 */
	private static final String TOUGHEST_QUESTION_ATTEMPTS = "ToughQuestionAttempts";
	/**
	 * Key for the flag set when the player does not want to be asked for a rating
	 */
	private static final String DONOT_ASK_FOR_RATING_KEY = "DONOT_ASK_FOR_RATING_KEY";
	/**
	 * Filled with the current level id so each level gets its own "already shown" flag; for
	 * example, level 7 gives "rate_us_popup_shown_for7".
	 */
	private String RATE_US_POPUP_KEY = "rate_us_popup_shown_for%d";
	
	private static final String PURCHASES_COUNT = "PurchasesCount";

	/**
	 * An instance method, so the caller needs some object (for example from getPlayer) to build
	 * and install the loaded player.
	 */
	public void createPlayer(Context context) {
		mPlayer = new ThinkPlayer(context);
	}
	
	/**
	 * Reconciliation runs first so that the secured store holds a value for both keys before
	 * parseInt reads them. If a read fails or is flagged as tampered, the affected field stays 0.
	 * If hints parse but credits fail, only credits stay 0.
	 */
	public ThinkPlayer(Context context) {
		
		// 0 is the fallback after tampering; the start count is used only when neither store has
		// the key yet.
		this.updateIntegerKeys(context, HINTS_REMAINING_KEY, 0,Constants.HINTS_START_COUNT);
		this.updateIntegerKeys(context, CREDITS_REMAINING_KEY, 0,Constants.CREDITS_START_COUNT);
		try{
			SecuredSharedPreferences spref = new SecuredSharedPreferences(".Think_Api_keys");
			hintsRemaining = Integer.parseInt(spref.getString(context, HINTS_REMAINING_KEY));
			SecuredSharedPreferences spref1 = new SecuredSharedPreferences(".Think_Api_keys");
			creditsRemaining = Integer.parseInt(spref1.getString(context, CREDITS_REMAINING_KEY));
		}catch(NumberFormatException e){
			e.printStackTrace();
		} catch (PreferenceHackedException e) {
			e.printStackTrace();
		}
		ThinkUtils.putInteger(HINTS_REMAINING_KEY, hintsRemaining);
		// Purchase and ad-removal flags are reconciled with false as the fallback.
		this.updateBooleanKeys(context, UMLIMITED_PREMIUM_KEY, false);
		this.updateBooleanKeys(context, PREMIUM_KEY, false);
		this.updateBooleanKeys(context, "THINK_AD_REMOVED", false);
	}
	
	/**
	 * Used only by getPlayer; reads nothing, so both balances start at 0.
	 */
	private ThinkPlayer(){
		
	}
	/**
	 * Synchronises one boolean flag between the secured store and ThinkUtils. If only ThinkUtils
	 * has the flag, its value is copied into the secured store. A tampering exception resets both
	 * stores to defaultValue. When ThinkUtils lacks the key, the secured value (or the default) is
	 * read and written back, so afterwards the secured store always holds the key.
	 */
	private void updateBooleanKeys(Context context, String key,
			boolean defaultValue) {
		boolean val = false;
		if (ThinkUtils.hasKey(key)) {
			
			try {
				SecuredSharedPreferences spref = new SecuredSharedPreferences(".Think_Api_keys");
				if (spref.hasKeyExists(context, key)) {
					Boolean.parseBoolean(spref.getString(context, key));
				} else {
					val = ThinkUtils.getBoolean(key);
					spref = new SecuredSharedPreferences(".Think_Api_keys");
					spref.putString(
							context,
							key,
							String.valueOf(ThinkUtils
									.getBoolean(key)));
				}
			} catch (PreferenceHackedException e) {
				val = defaultValue;	
					ThinkUtils.putBoolean(key, defaultValue);
					SecuredSharedPreferences spref = new SecuredSharedPreferences(".Think_Api_keys");
					spref.putString(context, key, String.valueOf(defaultValue));
					e.printStackTrace();
			}
		} else {
			try {
				SecuredSharedPreferences spref = new SecuredSharedPreferences(".Think_Api_keys");
				val = spref.hasKeyExists(context, key) ? Boolean
						.parseBoolean(spref.getString(context, key))
						: defaultValue;
			} catch (PreferenceHackedException e) {
				val = defaultValue;
				e.printStackTrace();
			}
			SecuredSharedPreferences spref = new SecuredSharedPreferences(".Think_Api_keys");
			spref.putString(context, key, String.valueOf(val));
		}
		ThinkUtils.putBoolean(key, val);
	}
	
	/**
	 * Chooses an integer from three sources in priority order: the secured store, then ThinkUtils,
	 * then startValue, and stores the result in both. On a fresh install, for example, neither
	 * store has the hints key, so the hints start count is written to both. If ThinkUtils holds 5
	 * and the secured store has nothing, 5 is copied across.
	 */
	private void updateIntegerKeys(Context context, String key, int defaultValue,int startValue) {
		int val = -1;
		if (ThinkUtils.hasKey(key)) {

			try {
				SecuredSharedPreferences spref = new SecuredSharedPreferences(".Think_Api_keys");
				if (spref.hasKeyExists(context, key)) {
					val = Integer.parseInt(spref.getString(context, key));
				} else {
					val = ThinkUtils.getInteger(key);
					spref = new SecuredSharedPreferences(".Think_Api_keys");
					spref.putString(
							context,
							key,
							String.valueOf(ThinkUtils
									.getInteger(key)));
				}
			} catch (PreferenceHackedException e) {
				// After tampering, both stores are overwritten with defaultValue, which is 0 in
				// every call from the constructor.
				val = defaultValue;
				
					ThinkUtils.putInteger(key, defaultValue);
					SecuredSharedPreferences spref = new SecuredSharedPreferences(".Think_Api_keys");
					spref.putString(context, key, String.valueOf(defaultValue));
					e.printStackTrace();
			}
		} else {
			try {
				SecuredSharedPreferences spref = new SecuredSharedPreferences(".Think_Api_keys");
				val = spref.hasKeyExists(context, key) ? Integer
						.parseInt(spref.getString(context, key)) : startValue;
			} catch (PreferenceHackedException e) {
				val = defaultValue;
				e.printStackTrace();
			}
			// Write-back ensures the secured store holds the key even when startValue was used.
			SecuredSharedPreferences spref = new SecuredSharedPreferences(".Think_Api_keys");
			spref.putString(context, key, String.valueOf(val));
		}
		ThinkUtils.putInteger(key, val);
	}

	public static ThinkPlayer getPlayer() {
		if (mPlayer == null) {
			mPlayer = new ThinkPlayer();
		}
		return mPlayer;
	}

	public int getHintsRemaining() {
		return mPlayer.hintsRemaining;
	}

	/**
	 * Adds to the balance (a negative value subtracts) and persists the result to both stores. For
	 * example, 4 hints plus 3 gives 7 in both stores.
	 */
	public void incrementHints(Context context, int incremnetBy) {
		mPlayer.hintsRemaining += incremnetBy;
		SecuredSharedPreferences spref = new SecuredSharedPreferences(".Think_Api_keys");
		spref.putString(context, HINTS_REMAINING_KEY,String.valueOf(hintsRemaining));	
		ThinkUtils.putInteger(HINTS_REMAINING_KEY, mPlayer.hintsRemaining);
	}

	/**
	 * Called only from consumeHint, after it has checked that the balance is above zero.
	 */
	private void decrementHints(Context context) {
		mPlayer.hintsRemaining--;
		SecuredSharedPreferences spref = new SecuredSharedPreferences(".Think_Api_keys");
		spref.putString(context, HINTS_REMAINING_KEY,String.valueOf(hintsRemaining));	
		ThinkUtils.putInteger(HINTS_REMAINING_KEY, mPlayer.hintsRemaining);
	}
	
	/**
	 * Also adds the amount to the lifetime collected total, which lives only in ThinkUtils.
	 */
	public void incrementCreditsCount(Context context, int incremnetBy) {
		mPlayer.creditsRemaining += incremnetBy;
		SecuredSharedPreferences spref = new SecuredSharedPreferences(".Think_Api_keys");
		spref.putString(context, CREDITS_REMAINING_KEY,String.valueOf(creditsRemaining));	
		ThinkUtils.putInteger(CREDITS_REMAINING_KEY, mPlayer.creditsRemaining);
		incrementTotalCollectedCredits(incremnetBy);
	}
	
	/**
	 * Subtracts without a lower-bound check, so an offset larger than the balance leaves it
	 * negative. The amount is also added to the lifetime spent total.
	 */
	public void decrementCredits(Context context, int offset) {
		mPlayer.creditsRemaining = mPlayer.creditsRemaining - offset;
		SecuredSharedPreferences spref = new SecuredSharedPreferences(".Think_Api_keys");
		spref.putString(context, CREDITS_REMAINING_KEY,String.valueOf(creditsRemaining));	
		ThinkUtils.putInteger(CREDITS_REMAINING_KEY, mPlayer.creditsRemaining);
		incrementTotalSpentCredits(offset);
	}
	public int getTotalCollectedCredits(){
		return ThinkUtils.getInteger("TOTAL_COLLECTED_CREDITS_COUNT");
	}
	
	public void incrementTotalCollectedCredits(int incremnetBy){
		int creditCount = ThinkUtils.getInteger("TOTAL_COLLECTED_CREDITS_COUNT");
		ThinkUtils.putInteger("TOTAL_COLLECTED_CREDITS_COUNT", creditCount + incremnetBy);
	}
	
	public int getTotalSpentCredits(){
		return ThinkUtils.getInteger("TOTAL_SPENT_CREDITS_COUNT");
	}
	
	public void incrementTotalSpentCredits(int incremnetBy){
		int creditCount = ThinkUtils.getInteger("TOTAL_SPENT_CREDITS_COUNT");
		ThinkUtils.putInteger("TOTAL_SPENT_CREDITS_COUNT", creditCount + incremnetBy);
	}
	
	/**
	 * The same literal key is used for reading and for incrementing the video-ad count.
	 */
	public int getTotalVideoAdsSeenCount(){
		return ThinkUtils.getInteger("incrementTotalVideoAdsSeenCount");
	}
	
	public void incrementTotalVideoAdsSeenCount(){
		int admCount = ThinkUtils.getInteger("incrementTotalVideoAdsSeenCount");
		ThinkUtils.putInteger("incrementTotalVideoAdsSeenCount", admCount + 1);
	}
	
	public int getCreditsRemaining() {
		return mPlayer.creditsRemaining;
	}

	/**
	 * Each hint-pack purchase adds 3 hints.
	 */
	public void setPurchaseHintPack(Context context) {
		mPlayer.incrementHints(context, 3);
	}

	/**
	 * Checks run in this order. A question whose hint is already used returns true at no cost, so
	 * reopening its hint is free. Platinum players mark the hint used without paying. Otherwise
	 * one hint is spent if the balance is positive, and the method returns false only when the
	 * balance is zero or below.
	 */
	public boolean consumeHint(Context context, ThinkQuestion currentQuestion) {
		boolean result = false;
		if (currentQuestion.isHintUsed()) {
			return true;
		}
		if (this.hasPurchasedPlatinum(context)) {
			// platinum players use hints without spending any
			currentQuestion.setHintUsed();
			return true;
		}
		if (mPlayer.hintsRemaining > 0) {
			this.decrementHints(context);
			currentQuestion.setHintUsed();
			return true;
		}
		return result;
	}

	/**
	 * Missing values come back as an empty string rather than null; the two getters below do the
	 * same.
	 */
	public String getFacebookId() {
		String id = ThinkUtils.getString("Player_FB_id");
		return id == null ? "" : id;
	}
	public String getFacebookToken() {
		String id = ThinkUtils.getString("Player_FB_TOKEN");
		return id == null ? "" : id;
	}
	
	public String getPushToken() {
		String id = ThinkUtils.getString("PLAYER_GCM_TOKEN");
		return id == null ? "" : id;
	}

	/**
	 * Walks every question in ThinkGame and collects the file names of those whose hint was used.
	 */
	public ArrayList<String> getQuestionsSolvedWithHints() {
		ArrayList<String> result = new ArrayList<String>();
		for (int i = 0; i < ThinkGame.getAllQuestions().size(); i++) {
			ThinkQuestion question = ThinkGame.getAllQuestions().get(i);
			if (question.isHintUsed()) {
				result.add(question.getFileName());
			}
		}
		return result;
	}

	/**
	 * Returns a new empty list on each call.
	 */
	public ArrayList<String> getClaimedServerGifts() {
		return new ArrayList<String>();
	}
	/**
	 * Clears only per-game statistics; install time, balances and purchase flags are kept.
	 */
	public void reset() {
		this.resetGameOverTime();
		this.resetTotalAttempts();
		this.resetToughestQuestionDetails();
	}
	
	/**
	 * @return the total number of attempts played so far
	 */
	public int getTotalAttempts() {
		return ThinkUtils.getInteger(TOTAL_ATTEMPTS);
	}
	
	public void resetTotalAttempts(){
		ThinkUtils.removeKey(TOTAL_ATTEMPTS);
	}
	
	/**
	 * Method to increment the answer attempts
	 */
	public void incrementAttemptCount() {
		ThinkUtils.putInteger(TOTAL_ATTEMPTS,(getTotalAttempts() + 1));
	}
	
	
	/**
	 * @return the answer of the question that took the most attempts
	 */
	public String getToughestQuestion() {
		return ThinkUtils.getString(TOUGHEST_QUESTION_ANSWER);
	}
	
	/**
	 * Stores the question as the toughest one if it took more attempts than the current one
	 */

	public void updateToughestQuestion(String value,int answerAttempts) {
		// The comparison is strict, so a tie keeps the earlier question. With 4 attempts stored, a
		// new question with 4 attempts changes nothing, while one with 5 replaces it.
		if(this.getToughestQuestionAttempts() < answerAttempts) {
			ThinkUtils.putString(TOUGHEST_QUESTION_ANSWER,value);
			ThinkUtils.putInteger(TOUGHEST_QUESTION_ATTEMPTS,answerAttempts);
		}
	}
	
	/**
	 * @return Tough question attempt count
	 */
	public int getToughestQuestionAttempts() {
		return ThinkUtils.getInteger(TOUGHEST_QUESTION_ATTEMPTS);
	}
	
	
	/**
	 * Reset the tough question and its attempts
	 */
	public void resetToughestQuestionDetails() {
		ThinkUtils.removeKey(TOUGHEST_QUESTION_ATTEMPTS);
		ThinkUtils.removeKey(TOUGHEST_QUESTION_ANSWER);
	}
	
	
	/**
	 * Builds a new list of unclaimed gifts, leaving the passed list unmodified.
	 */
	public void setGiftsFromServer(ArrayList<ThinkGift> gifts) {
		ArrayList<ThinkGift> serverGifts = new ArrayList<ThinkGift>();
		for (ThinkGift gift : gifts) {
			if (!gift.IsCliamed()) {
				serverGifts.add(gift);
			}
		}
		this.giftsFromServer = serverGifts;
	}

	public ArrayList<ThinkGift> getGiftsFromServer() {
		return giftsFromServer;
	}
	
	/**
	 * Prunes invalid gifts from the stored list itself rather than from a copy, so
	 * getGiftsFromServer also loses them. Iterating backwards keeps removals from shifting indices
	 * that have not been visited yet.
	 */
	public ArrayList<ThinkGift> getValidGiftsFromServer() {
		ArrayList<ThinkGift> gifts = this.getGiftsFromServer();
		for (int i = gifts.size() - 1; i >= 0; i--) {
			if(!gifts.get(i).isValid())
				gifts.remove(i);
		}
		return gifts;
	}
	
	/**
	 * The null and empty checks come first so that getValidGiftsFromServer is never called on a
	 * null list. Its second call runs on a list the first call has already pruned.
	 */
	public boolean HasServerGifts() {
		return (this.giftsFromServer != null && this.giftsFromServer.size() > 0) 
				&& (this.getValidGiftsFromServer() != null && this.getValidGiftsFromServer().size() > 0);
	}
	
	public boolean HasGiftsFromFriends() {
		return this.giftsFromFriends != null && this.giftsFromFriends.size() > 0;
	}

	public void setGiftsFromFriends(ArrayList<ThinkGift> gifts) {
		ArrayList<ThinkGift> friendsGifts = new ArrayList<ThinkGift>();
		for (ThinkGift gift : gifts) {
			if (!gift.IsCliamed()) {
				friendsGifts.add(gift);
			}
		}
		this.giftsFromFriends = friendsGifts;
	}

	public ArrayList<ThinkGift> getGiftsFromFriends() {
		return giftsFromFriends;
	}
	/**
	 * Gifts are marked claimed through ThinkGift, then the list is dropped, so HasServerGifts
	 * stays false until new gifts are set.
	 */
	public void claimServerGifts(Context context, ArrayList<ThinkGift> giftList) {
		ThinkGift.setServerGiftAsCliamed(context, giftList);
		this.giftsFromServer = null;
	}

	public void claimFriendsGifts(Context context,ArrayList<ThinkGift> giftList) {
		ThinkGift.setFriendsGiftsAsCliamed(context, giftList);
		this.giftsFromFriends = null;
	}

	/**
	 * Writes the flag to both stores, while hasPurchasedPremium reads only the secured one.
	 */
	public void setPurchasedPremium(Context context) {	
		SecuredSharedPreferences spref = new SecuredSharedPreferences(".Think_Api_keys");
		spref.putString(context, PREMIUM_KEY, String.valueOf(true));
		ThinkUtils.putBoolean(PREMIUM_KEY, true);
	}

	/**
	 * A missing value counts as false. On tampering the stored flag is reset to false and false is
	 * returned.
	 */
	public boolean hasPurchasedPremium(Context context) {
		boolean result = false;
		try {
			SecuredSharedPreferences spref = new SecuredSharedPreferences(".Think_Api_keys");
			result = Boolean.parseBoolean(spref.getString(context,PREMIUM_KEY) != null ? spref.getString(context,PREMIUM_KEY) : String.valueOf(false));
		} catch (PreferenceHackedException e) {
			SecuredSharedPreferences spref = new SecuredSharedPreferences(".Think_Api_keys");
			spref.putString(context, PREMIUM_KEY, String.valueOf(false));
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Writes the flag only to the secured store, which is the only store hasPurchasedPlatinum
	 * reads.
	 */
	public void setPurchasedPlatinum(Context context) {	
		SecuredSharedPreferences spref = new SecuredSharedPreferences(".Think_Api_keys");
		spref.putString(context, UMLIMITED_PREMIUM_KEY, String.valueOf(true));

		/*
		 * purchasing platinum tops the hints up to 999
		 */
		this.incrementHints(context, 999 - this.getHintsRemaining());
	}

	public boolean hasPurchasedPlatinum(Context context) {
		boolean result = false;
		try {
			SecuredSharedPreferences spref = new SecuredSharedPreferences(".Think_Api_keys");
			result = Boolean.parseBoolean(spref.getString(context,UMLIMITED_PREMIUM_KEY) != null ? spref.getString(context,UMLIMITED_PREMIUM_KEY) : String.valueOf(false));
		} catch (PreferenceHackedException e) {
			SecuredSharedPreferences spref = new SecuredSharedPreferences(".Think_Api_keys");
			spref.putString(context, UMLIMITED_PREMIUM_KEY, String.valueOf(false));
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The first call only records the current time and returns false, so the first gift becomes
	 * available one full duration later. After that, it returns true once strictly more than
	 * GIFT_SEND_DURATION_IN_MILLIS has passed.
	 */
	public boolean canSendGiftsToFriends() {
		boolean result = false;
		Calendar calender = Calendar.getInstance();
		if (ThinkUtils.hasKey(LAST_GIFT_SEND_TIMESTAMP)) {
			long timeStamp = ThinkUtils.getLong(LAST_GIFT_SEND_TIMESTAMP);
			if (calender.getTimeInMillis() - timeStamp > Constants.GIFT_SEND_DURATION_IN_MILLIS) {
				result = true;
			}
		} else {
			ThinkUtils.putLong(LAST_GIFT_SEND_TIMESTAMP, calender.getTimeInMillis());
		}
		return result;
	}

	public void setCanSendGifts() {
		// Backdates the timestamp by 25 hours (90,000,000 ms, which still fits in an int), so
		// canSendGiftsToFriends returns true whenever the configured duration is shorter than
		// that.
		ThinkUtils.putLong(LAST_GIFT_SEND_TIMESTAMP, Calendar.getInstance().getTimeInMillis() - 25*60* 60 * 1000);
	}
	
	public void setGiftSentTimeStamp() {
		ThinkUtils.putLong(LAST_GIFT_SEND_TIMESTAMP, Calendar.getInstance().getTimeInMillis());
	}

	/**
	 * These reward flags are read from ThinkUtils only; a key that was never set reads as whatever
	 * ThinkUtils.getBoolean returns for it.
	 */
	public boolean hasConnectedToFacebookForHints() {
		return ThinkUtils.getBoolean(FB_CONNECTED_FOR_HINTS_KEY);
	}
	
	public void setConnectedOnFBForHints() {
		ThinkUtils.putBoolean(FB_CONNECTED_FOR_HINTS_KEY, true);
	}
	
	public boolean hasConnectedToTwitterForHint() {
		return ThinkUtils.getBoolean(TW_CONNECTED_FOR_HINTS_KEY);
	}

	public void setConnectedToTwitterForHint() {
		ThinkUtils.putBoolean(TW_CONNECTED_FOR_HINTS_KEY, true);
	}
	
	public boolean hasSharedOnFacebookForHints() {
		return ThinkUtils.getBoolean(FB_SHARED_FOR_HINTS_KEY);
	}
	
	public void setSharedOnFacebookForHints() {
		ThinkUtils.putBoolean(FB_SHARED_FOR_HINTS_KEY, true);
	}
	
	public boolean hasRatedForHint() {
		return ThinkUtils.getBoolean(RATED_FOR_HINTS_KEY);
	}

	public void setRatedForHints() {
		ThinkUtils.putBoolean(RATED_FOR_HINTS_KEY, true);
	}
	
	public boolean hasClaimedInviteFriendsGift() {
		return ThinkUtils.getBoolean(INVITED_FRIENDS_FOR_HINTS_KEY);
	}
	
	public void setClaimedInviteFriendsGift() {
		ThinkUtils.putBoolean(INVITED_FRIENDS_FOR_HINTS_KEY, true);
	}
	/**
	 * @return days from application install
	 */
	public String getDaysForEvents() {
		// Returns the fractional number of days from install to now as a string. Each timestamp is
		// divided by a day in float before subtracting, so precision is limited. An install 36
		// hours ago, for example, gives about "1.5".
		long installTimeStamp = ThinkUtils.getLong(INSTALL_TIME_STAMP);
		Calendar install = Calendar.getInstance();
		install.setTime(new Date(installTimeStamp));
		float DAYS_MILLIS  = (1000 * 60 * 60 * 24);
		float days = (float)new Date(System.currentTimeMillis()).getTime()/DAYS_MILLIS
				- (float)new Date(installTimeStamp).getTime()/DAYS_MILLIS ;
		// Logging only; the returned value does not depend on it.
		ThinkUtils.debugLog("INSTALEED TIMES", 
				DateUtils.getRelativeTimeSpanString(System.currentTimeMillis(), installTimeStamp, DateUtils.HOUR_IN_MILLIS)
					.toString()+"date"+install.get(Calendar.DATE)+"DATE STRING"+days);
		return days+"";
	}
	
	/**
	 * @return time from application install to game over, in hours or days
	 */
	public String getDaysSinceInstall() {
		// Measures from install to the stored game-over time, not to the current time.
		long installTimeStamp = ThinkUtils.getLong(INSTALL_TIME_STAMP);
		Calendar install = Calendar.getInstance();
		install.setTime(new Date(installTimeStamp));
		long gameOverTimeStamp = ThinkUtils.getLong(GAME_OVER_TIME);
		Calendar gameOver = Calendar.getInstance();
		gameOver.setTime(new Date(gameOverTimeStamp));
		float HOUR_MILLIS  = (1000 * 60 * 60);
		double days =  ((gameOver.getTimeInMillis() - install.getTimeInMillis())/24 * 60 * 60 * 1000 );
		// The hours value alone drives the returned text.
		float hours = (float)new Date(gameOverTimeStamp).getTime()/HOUR_MILLIS - (float)new Date(installTimeStamp).getTime()/HOUR_MILLIS ;
		ThinkUtils.debugLog("INSTALEED TIMES", 
				DateUtils.getRelativeTimeSpanString(System.currentTimeMillis(), installTimeStamp, DateUtils.HOUR_IN_MILLIS)
					.toString()+"DAYS ::"+days +"date"+install.get(Calendar.DATE)+"DATE STRING"+hours);
		// Up to 1 hour reads as "hour" and more reads as "hours". Exactly 24 becomes "1.0 day",
		// and above 24 the value is converted to days, so 36 hours gives "1.5 days".
		String string = "hour";
		if (hours > 1){
			string = "hours";
			if (hours == 24){
				string = "day";
				hours = 1;
			}else if (hours > 24){
				hours = hours/24;
				string = "days";
			}
		}
		// Keeps one digit after the decimal point by truncating, not rounding: "2.75" becomes "2.7
		// hours".
		return (hours+"").substring(0, (hours+"").indexOf('.')+2)+" "+string;
	}
	
	/**
	 * Clears the stored app install time
	 */
	public static void resetAppInstallTime() {
		ThinkUtils.removeKey(INSTALL_TIME_STAMP);
	}
	/**
	 * Clears the stored game over time
	 */
	public static void resetGameOverTime() {
		ThinkUtils.removeKey(GAME_OVER_TIME);
	}
	/**
	 * Method to store the app install time stamp for the first time
	 */
	public static void setAppInstallTime() {
		
		// Only the first call records a time, so later calls keep the original install moment.
		if(!ThinkUtils.hasKey(INSTALL_TIME_STAMP))
			ThinkUtils.putLong(INSTALL_TIME_STAMP,System.currentTimeMillis());
	}
	public int getPurchaseCount(){
		return ThinkUtils.getInteger(PURCHASES_COUNT);
	}
	
	public void incrementPurchaseCount(){
		int purchaseCount = getPurchaseCount();
		ThinkUtils.putInteger(PURCHASES_COUNT, ++purchaseCount);
	}
	
	/**
	 * Method to store the GameOver date time stamp
	 */
	public void setGameOverTimeStamp() {
		// Like the install time, only the first game-over moment is kept until resetGameOverTime
		// clears it.
		if(!ThinkUtils.hasKey(GAME_OVER_TIME))
			ThinkUtils.putLong(GAME_OVER_TIME,System.currentTimeMillis());
	}
	
	public void setDoNotAskForRating() {
		ThinkUtils.putBoolean(DONOT_ASK_FOR_RATING_KEY,true);
	}
	
	public boolean needInGameRateUsPopup(){
		// The level check is last because it has a side effect, and short-circuiting ensures it
		// runs only when the player has neither opted out nor rated.
		return !ThinkUtils.getBoolean(DONOT_ASK_FOR_RATING_KEY) && !hasRatedForHint() && checkForLevelId();
	}
	
	private boolean checkForLevelId(){
		boolean result = true;
		// Qualifying levels are those with id % 3 == 1 other than 1 (4, 7, 10 and so on), each
		// taken once. On the first visit to level 7, the flag is stored and true is returned; on
		// any later check, false is returned. Because of this, calling the check also marks the
		// popup as shown.
		if(!ThinkUtils.hasKey(String.format(RATE_US_POPUP_KEY, ThinkGame.getInstance().getCurrentLevel().getId())) && ThinkGame.getInstance().getCurrentLevel().getId() != 30 && ThinkGame.getInstance().getCurrentLevel().getId() != 1 && ThinkGame.getInstance().getCurrentLevel().getId() % 3 == 1){
			ThinkUtils.putBoolean(String.format(RATE_US_POPUP_KEY, ThinkGame.getInstance().getCurrentLevel().getId()), true);
		}else{
			result = false;
		}
		return result;
	}
	
	public boolean needRemoveAdsPopup(){
		// Always false, so the remove-ads popup is never requested.
		return false;
	}
	
	public void setDoNotAskForRemoveAdsPopup() {
		ThinkUtils.putBoolean("DONOT_ASK_FOR_REMOVE_ADS",true);
	}
	
	
	
	public int getRemoveAdsPopupCount() {
		return ThinkUtils.getInteger("REMOVE_ADS_POPUP_COUNT");
	}
	
	public static void incrementRemoveAdsPopupCount() {
		ThinkUtils.putInteger("REMOVE_ADS_POPUP_COUNT", ThinkUtils.getInteger("REMOVE_ADS_POPUP_COUNT") + 1);
	}
	
	public int getInGameRateUsPopupCount() {
		return ThinkUtils.getInteger("INGAME_RATEUS_POPUP_COUNT");
	}
	
	public void incrementInGameRateUsPopupCount(){
		ThinkUtils.putInteger("INGAME_RATEUS_POPUP_COUNT", ThinkUtils.getInteger("INGAME_RATEUS_POPUP_COUNT") + 1);
	}
	
	
	
	/**
	 * Writes to both stores, while hasAdRemoved reads only the secured one.
	 */
	public void setAdRemoved(Context context){
		SecuredSharedPreferences spref = new SecuredSharedPreferences(".Think_Api_keys");
		spref.putString(context, "THINK_AD_REMOVED", String.valueOf(true));
		ThinkUtils.putBoolean("THINK_AD_REMOVED", true);
	}
	
	/**
	 * Follows the same pattern as hasPurchasedPremium: a missing value is false, and tampering
	 * resets the flag to false.
	 */
	public boolean hasAdRemoved(Context context){
		boolean result = false;
		try {
			SecuredSharedPreferences spref = new SecuredSharedPreferences(".Think_Api_keys");
			result = Boolean.parseBoolean(spref.getString(context,"THINK_AD_REMOVED") != null ? spref.getString(context,"THINK_AD_REMOVED") : String.valueOf(false));
		} catch (PreferenceHackedException e) {
			SecuredSharedPreferences spref = new SecuredSharedPreferences(".Think_Api_keys");
			spref.putString(context, "THINK_AD_REMOVED", String.valueOf(false));
			e.printStackTrace();
		}
		return result;
	}
}
