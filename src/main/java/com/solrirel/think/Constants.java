/*
 * String keys and fixed values for the game, gathered in one class: preference and storage keys,
 * format templates for per-question keys, asset paths, gift type names, timing and count limits,
 * starting values, and analytics counter names. The templates are meant to be filled with
 * String.format before use, so a key differs for each combination of values.
 */
package com.solrirel.think;

public class Constants {

	public static final String PLAYER_FACEBOOK_NAME = "PLayer_FB_NAME";
	public static final String PLAYER_FB_TOKEN = "Player_FB_TOKEN";
	public static final String PLAYER_GCM_TOKEN = "PLAYER_GCM_TOKEN";
	public static final String PLAYER_FB_ID = "Player_FB_id";
	

	public static final String IS_MUSIC_ON = "Think_bg_music_on";
	public static final String IS_SOUND_ON = "Think_bg_sound_on";
	public static final String IS_NEWS_UPDATE_ON = "Think_news_update_on";
	public static final String IS_NOTIFICATIONS_ON = "Think_NOTIFICATIONS_on";


	/**
	 * Dot-prefixed name, unlike the other preference name, THINK_PREFERENCE_NAME, further down.
	 */
	public static final String JUNE_PREFS = ".Think_Api_keys";
	public static final String THINK_QUESTION_KEY = "THINK_QUESTION";
	
	/**
	 * Each of these three templates has three %s slots, so one key exists for each combination of
	 * the three values.
	 */
	public static final String QUESTION_IS_ANSWERED_KEY = "TIANSL%sQS%sD%s";
	public static final String QUESTION_HINT_USED_KEY = "TIHINTUL%sQS%sD%s";
	public static final String QUESTION_CREDIT_AWARDED_KEY = "TIQUIZCREDITAWARDEDUL%sQS%sD%s";
	
	/**
	 * Has two %s slots rather than three, giving one key per pair of values.
	 */
	public static final String LEVELCREDIT_AWARDED_KEY = "TILEVELCREDITAWARDEDUL%sQS%s";
	
	public static final String SCREENSHOT_FILE_NAME = "screenshot.jpeg";
	public final static String QUESTION_ASSETS_PATH = "questions/%s";
	/**
	 * Uses %d, so it needs an integer: level 3 becomes "levels/level3.bin".
	 */
	public final static String LEVELS_ASSET_PATH = "levels/level%d.bin";
	public final static String APPS_SDCARD_PATH = "ThinkApp";
	
	public final static String GCM_SENDERID = "YOUR_GCM_SENDER_ID";
	
	/**
	 * The %s takes a Facebook user id and yields the URL of that user's profile picture.
	 */
	public final static String FACEBOOK_IMAGE_URL = "https://graph.facebook.com/%s/picture";
	public final static String SEND_GIFT_FRIEND_TEXT = "Send %s a hint.";
	
	public final static long GIFT_SEND_DURATION_IN_MILLIS = 86400000L;  //24 * 60 * 60 * 1000
	/**
	 * Upper bound on how many friends can be picked at once when sending a gift.
	 */
	public final static int MAX_FREINDS_COUNT_FOR_GIFT = 3;
	
	public final static String GIFT_TYPE_HINT = "Hint";
	public final static String GIFT_TYPE_LEVEL = "Level";
	public final static String GIFT_TYPE_QUESTION = "Question";
	public final static String GIFT_TYPE_NEXT_QUESTION = "NextQuestion";
	public final static String GIFT_TYPE_PREMIUM = "Premium";
	public final static String GIFT_TYPE_PREMIUM_UNLIMITED = "PremiumUnlimited";
	public final static String GIFT_TYPE_REMOVE_ADS = "RemoveAds";
	
	
	//GAME CONSTANTS
	public static final String THINK_PREFERENCE_NAME = "THINK_SETTINGS";
	
	
	
	//Game State
	
	public static final int INCORRECT_ANSWERS_TO_SHOW_DEFAULT_PROMPT = 3;
	public static final String QUESTION_SEQUENCE_TO_USE = "THINK_SERIES";
	public static final int HINTS_START_COUNT = 3;
	public static final int CREDITS_START_COUNT = 0;
	/**
	 * Declared as a boxed Integer, so comparisons with == against another Integer compare
	 * references, not values.
	 */
	public static final Integer DATA_VERSION = 2;
	
	public static final int START_UPDATE_NO = 0;
	
	/**
	 * These names are counter keys; each shares the GTM_ prefix.
	 */
	public static final String NATIVE_INTERACTIVE_AD_SHOWN_COUNT = "GTM_NATIVE_INTERACTIVE_AD_SHOWN_COUNT";
	public static final String NATIVE_INTERACTIVE_AD_RETRY = "GTM_NATIVE_INTERACTIVE_AD_RETRY";
	public static final String NATIVE_INTERACTIVE_AD_CLOSED_COUNT = "GTM_NATIVE_INTERACTIVE_AD_CANCELLED_COUNT";
	public static final String NATIVE_INTERACTIVE_AD_TAPPED_CORRECT = "GTM_NATIVE_INTERACTIVE_AD_TAPPED_CORRECT";
	public static final String NATIVE_INTERACTIVE_AD_TAPPED_WRONG = "GTM_NATIVE_INTERACTIVE_AD_TAPPED_WRONG";
	public static final String NATIVE_INTERACTIVE_AD_INSTALL_BTNCLICKED_COUNT = "GTM_NATIVE_INTERACTIVE_AD_INSTALL_BTNCLICKED_COUNT";
	public static final String INSTALL_SCREEN_APPEAR = "GTM_INSTALL_SCREEN_APPEAR";
	public static final String INSTALLED_FROM_INTERACTIVE_AD = "GTM_INSTALLED_FROM_INTERACTIVE_AD";
	

}
