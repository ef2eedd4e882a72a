/*
 * Sends the app's analytics events to Flurry and Google Analytics. A singleton loads a JSON asset
 * once, and its "events" object maps each event name to a type, an optional category and a list of
 * parameter keys. The parameterised logEvent looks the name up there and fills in any listed
 * parameters the caller left out, using current player and game state. It then sends a Google
 * Analytics social or category hit depending on the type, and finally sends the event to Flurry
 * with all parameters packed into one string. The static methods read the table through the
 * instance field, so getInstance must have run before that logEvent is called. Screen views and
 * in-app purchases go to Google Analytics through separate methods, and logScreen also records the
 * screen name that later events report under the VIA key.
 */
package com.solrirel.think;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.solrirel.think.activity.ThinkUtils;
import com.solrirel.think.pojo.ThinkGame;
import com.solrirel.think.pojo.ThinkPlayer;
import com.solrirel.think.purchases.ThinkStoreItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ThinkEventsManager implements Serializable
{

    /**
     * Debug log tag, used both for the bare event name in logEvent(String) and for the packed
     * parameter string in logFlurryEvent.
     */
    private static final String TAG = "ThinkEventsManager";

    /**
     * These short codes appear in the "p" arrays of the events asset and are resolved by
     * getValueForKey; the same codes become the keys in the packed Flurry string, for example
     * "HR:4".
     */
    public static final String EVENT_PARAM_DAYS_SINCE_INSTALL   = "DS";
    public static final String EVENT_PARAM_HINTS_USED           = "HU";
    public static final String EVENT_PARAM_HINTS_REMAINING      = "HR";
    public static final String EVENT_PARAM_CURRENT_LEVEL        = "LX";
    public static final String EVENT_PARAM_CURRENT_QUESTION     = "QX";
    public static final String EVENT_PARAM_CURRENT_QUESTION_FILE= "QF";
    public static final String EVENT_PARAM_ATTEMPTS_TOTAL       = "AT";
    public static final String EVENT_PARAM_CUSTOM_USER_INPUT    = "UI";                  // User custom input.    
    public static final String EVENT_PARAM_CUSTOM_IMAGE         = "SL";                  // Custom image shuflle.
    public static final String EVENT_PARAM_PREVIOUS_PURCHASES_COUNT = "PC";
    public static final String EVENT_PARAM_POPUP_COUNT          = "POP";
    public static final String EVENT_PARAM_GIFT_COUNT           = "GC";                  // Gifted hints.
    public static final String EVENT_PARAM_CUSTOM_VIA           = "VIA";
    public static final String EVENT_PARAM_CREDITS_COLLECTED    = "CRC";
    public static final String EVENT_PARAM_CREDITS_SPEND        = "CRS";
    public static final String EVENT_PARAM_VIDEO_ADS_SEEN       = "VADS";
    
    /**
     * Compared case-insensitively with each event's "t" entry; only the social and event types
     * cause a Google Analytics hit in logEvent, so ecommerce and screen events reach Flurry only.
     */
    public static final String EVENT_TYPE_EVENT                 = "event";
    public static final String EVENT_TYPE_ECOMMERCE             = "ecommerce";
    public static final String EVENT_TYPE_SCREEN                = "screen";
    public static final String EVENT_TYPE_SOCIAL                = "social";

    /**
     * Sent as the category of the Google Analytics event hit; ui_action is the fallback when an
     * event's asset entry has no "c" key.
     */
    public static final String EVENT_CATEGORY_STORE             = "store";
    public static final String EVENT_CATEGORY_QUESTION_ATTEMPT  = "attempt";
    public static final String EVENT_CATEGORY_UI_ACTION         = "ui_action";
    public static final String EVENT_CATEGORY_SETTINGS          = "settings";
    public static final String EVENT_CATEGORY_ADS               = "ads";
    
    /**
     * Name of the top-level object in the asset whose keys are the event names.
     */
    private static final String EVENTS = "events";
    private static String JSON_FILE_NAME = "ThinkEvents.json";
    /**
     * Keys inside each event's entry: "c" is the optional category, "p" the array of parameter
     * keys and "t" the type.
     */
    private static final String JSON_EVENTS_CATEGORY = "c";
    private static final String JSON_EVENTS_PARAMETER = "p";
    private static final String JSON_EVENTS_TYPE = "t";

    /**
     * Created lazily by getInstance; the static logging methods dereference it directly rather
     * than calling getInstance.
     */
    private static ThinkEventsManager instance = null;
    /**
     * Event name to descriptor object, parsed once from the asset; it stays null if parsing throws
     * a JSONException.
     */
    private JSONObject eventJson = null;
    
    /**
     * The first call builds the instance and parses the asset; later calls return that same object
     * without reparsing.
     */
    public static ThinkEventsManager getInstance()
    {
        if (instance == null)
            instance = new ThinkEventsManager();
        return instance;
    }

    private ThinkEventsManager()
    {
        try
        {
            // Only the "events" sub-object is kept; the rest of the parsed asset is dropped.
            eventJson = ThinkUtils.deserializeJSONFromAssets(JSON_FILE_NAME).getJSONObject(EVENTS);
        } catch (JSONException e)
        {
            // The failure is printed and construction still completes, leaving eventJson null.
            e.printStackTrace();
        }
    }
    
    
    /* Events specific to purchases. */
    
        public static final String EVENT_MUSIC_PURCHASE_CANCEL  = "MusicPurchaseCancel";
        /**
         * Event name constants serve as keys into the events asset. logEvent sends any name to
         * Flurry, but a Google Analytics hit goes out only when the name has an entry with a "t"
         * key there.
         */
        public static final String EVENT_MUSIC_PURCHASE_SUCCESS = "MusicPurchaseSuccess";
        public static final String EVENT_MUSIC_PURCHASE_TAP     = "MusicPurchaseTap";
    /* Purchase event ends */
    
    /* App Events / Flurry Events Constants start */

    /* Chapter / Level / Symbol Constants start */

    public static final String EVENT_SYMBOL_ATTEMPT_SUCCESS     = "SymbolAttemptSuccess";
    /**
     * Symbol and question attempts each come in success, failure and almost variants.
     */
    public static final String EVENT_SYMBOL_ATTEMPT_FAILURE     = "SymbolAttemptFailure";
    public static final String EVENT_SYMBOL_ATTEMPT_ALMOST      = "SymbolAttemptAlmost";

    public static final String EVENT_QUESTION_ATTEMPT_SUCCESS   = "QuestionAttemptSuccess";
    public static final String EVENT_QUESTION_ATTEMPT_FAILURE   = "QuestionAttemptFailure";
    public static final String EVENT_QUESTION_ATTEMPT_ALMOST    = "QuestionAttemptAlmost";
    
    /* Chapter / Level / Symbol Constants end */

    /* In App Purchase Events Constants start */
    
    public static final String EVENT_INAPPS_PURCHASED_SUCCESS   = "InAppsPurchasedSuccess";
    
    /**
     * Each store product gets its own group of tap, success, cancel and failure names, so a
     * purchase funnel can be counted per product.
     */
    public static final String EVENT_STORE_FREE_HINTS_TAP       = "Store-FreeHintsTap" , 
                                EVENT_STORE_FREE_HINTS_SUCCESS  = "Store-FreeHintsSuccess",
                                EVENT_STORE_FREE_HINTS_CANCEL   = "Store-FreeHintsCancel",
                                EVENT_STORE_FREE_HINTS_FAILURE  = "Store-FreeHintsFailure";
    
    public static final String EVENT_STORE_HINTS_TAP            = "Store-HintsTap", 
                                EVENT_STORE_HINTS_SUCCESS       = "Store-HintsSuccess",
                                EVENT_STORE_HINTS_CANCEL        = "Store-HintsCancel",
                                EVENT_STORE_HINTS_FAILURE       = "Store-HintsFailure";
    
    public static final String EVENT_STORE_PREMIUM_TAP          = "Store-PremiumTap", 
                                EVENT_STORE_PREMIUM_SUCCESS     = "Store-PremiumSuccess",
                                EVENT_STORE_PREMIUM_CANCEL      = "Store-PremiumCancel",
                                EVENT_STORE_PREMIUM_FAILURE     = "Store-PremiumFailure";
    
    public static final String EVENT_STORE_UNLIMITED_TAP        = "Store-UnlimitedTap", 
                                EVENT_STORE_UNLIMITED_SUCCESS   = "Store-UnlimitedSuccess",
                                EVENT_STORE_UNLIMITED_CANCEL    = "Store-UnlimitedCancel",
                                EVENT_STORE_UNLIMITED_FAILURE   = "Store-UnlimitedFailure";
    
    public static final String EVENT_STORE_PURCHASE_1K_CREDITS_TAP      = "Store-Purchase1kCreditsTap", 
                                EVENT_STORE_PURCHASE_1K_CREDITS_SUCCESS = "Store-Purchase1kCreditsSuccess",
                                EVENT_STORE_PURCHASE_1K_CREDITS_CANCEL  = "Store-Purchase1kCreditsCancel",
                                EVENT_STORE_PURCHASE_1K_CREDITS_FAIL    = "Store-Purchase1kCreditsFail";

    public static final String EVENT_REDEEM_HOME_TAP            = "RedeemHomeTap",
                                EVENT_REDEEM_CREDITS_TAP        = "RedeemCreditsTap",
                                EVENT_REDEEM_BACK_TAP           = "RedeemBackTap",
                                
                                EVENT_REDEEM_1_HINT_TAP         = "Redeem1HintTap",
                                EVENT_REDEEM_1_HINT_SUCCESS     = "Redeem1HintSuccess",
                                EVENT_REDEEM_1_HINT_CANCEL      = "Redeem1HintCancel",
                                EVENT_REDEEM_1_HINT_FAIL        = "Redeem1HintFail",
                                
                                EVENT_REDEEM_3_HINTS_TAP        = "Redeem3HintsTap",
                                EVENT_REDEEM_3_HINT_SUCCESS     = "Redeem3HintsSuccess",
                                EVENT_REDEEM_3_HINT_CANCEL      = "Redeem3HintsCancel",
                                EVENT_REDEEM_3_HINT_FAIL        = "Redeem3HintsFail",
                                
                                EVENT_REDEEM_PREMIUM_TAP        = "RedeemPremiumTap",
                                EVENT_REDEEM_PREMIUM_SUCCESS    = "RedeemPremiumSuccess",
                                EVENT_REDEEM_PREMIUM_CANCEL     = "RedeemPremiumCancel",
                                EVENT_REDEEM_PREMIUM_FAIL       = "RedeemPremiumFail",
                                
                                EVENT_REDEEM_AD_FREE_TAP        = "RedeemAdFreeTap",
                                EVENT_REDEEM_ADFREE_SUCCESS     = "RedeemAdFreeSuccess",
                                EVENT_REDEEM_AD_FREE_CANCEL     = "RedeemAdFreeCancel",
                                EVENT_REDEEM_AD_FREE_FAIL       = "RedeemAdFreeFail",
                                
                                EVENT_REDEEM_PLATINUM_TAP       = "RedeemPlatinumTap",
                                EVENT_REDEEM_PLATINUM_SUCCESS   = "RedeemPlatinumSuccess",
                                EVENT_REDEEM_PLATINUM_CANCEL    = "RedeemPlatinumCancel",
                                EVENT_REDEEM_PLATINUM_FAIL      = "RedeemPlatinumFail";
    
    public static final String EVENT_FREE_CREDITS_WATCH_AD_TAP  = "WatchAdTap",
                                EVENT_FREE_CREDITS_TAP          = "FreeCreditsTap",
                                
                                EVENT_NEW_CHAPTER_DOWNLOADED    = "NewChapterDownloaded";

    /* In App Purchase Events Constants end */

    /* Store Events Constants start */

    public static final String EVENT_STORE_EARN_REDEEM_CREDITS_TAP = "Store-Earn&RedeemCreditsTap";

    /* Store Events Constants end */

    /* Ask Is Help Events Constants start */

    public static final String  EVENT_ASK_HELP_EMAIL_TAP        = "AskHelpEmailTap",
                                EVENT_ASK_FRIENDS_TAP           = "AskFriendsTap",
                                EVENT_ASK_FRIENDS_FOR_HELP_TAP  = "AskFriendsForHelpTap",
                                EVENT_ASK_HELP_CANCEL_TAP       = "AskHelpCancelTap",
                                EVENT_ASK_HELP_FACEBOOK_TAP     = "AskHelpFacebookTap",
                                EVENT_ASK_HELP_OTHERS_TAP       = "AskHelpOthersTap",
                                EVENT_ASK_HELP_SAVEPHOTO_TAP    = "AskHelpSavePhotoTap",
                                EVENT_ASK_HELP_TWITTER_TAP      = "AskHelpTwitterTap";

    public static final String SOCIAL_NETWORK_FACEBOOK_ASK_HELP = "AskHelp";

    /* Ask Is Help Events Constants end */

    /* Ads Events Constants start */

    public static final String EVENT_ADS_CLICKED                = "Ads Clicked",
                                EVENT_ADS_SHOWN                 = "Ads Shown",
                                EVENT_ADS_CLOSED                = "Ads closed";

    /* Ads Events Constants end */

    /* Social Events Constants start */

        public static final String EVENT_FB_SHARE_TAP = "FbShareTap", EVENT_FB_INVITE = "FbInvite", EVENT_TWEET_TAP = "TweetTap";

        /**
         * All of these except EVENT_CLAIM_GIFT are members of the Facebook lookup in
         * getSocialNetwork, which picks the network reported for social-type events.
         */
        public static final String EVENT_FB_CONNECT = "FbConnect", EVENT_FB_SKIP = "FbSkip", EVENT_FB_CONNECT_SUCCESS = "FbConnectSuccess", EVENT_INVITES_SEND = "InvitesSend", EVENT_CLAIM_GIFT = "ClaimFriendsGifts";

        public static final String EVENT_CHOOSE_FRIENDS_TAP = "ChooseFriendsTap";

    /* Social Events Constants end */

    /* Authnetication Events Constants start */

    public static final String  SOCIAL_NETWORK_FACEBOOK                 = "Facebook",
                                SOCIAL_NETWORK_FACEBOOK_INVITE          = "Invite",
                                SOCIAL_NETWORK_FACEBOOK_SHARE           = "Share",
                                SOCIAL_NETWORK_FACEBOOK_LOGIN           = "Login",
                                SOCIAL_NETWORK_FACEBOOK_LOGOUT          = "Logout",
                                SOCIAL_NETWORK_FACEBOOK_SEND_GIFT       = "SendGift";

    /**
     * getSocialNetwork returns either this constant or SOCIAL_NETWORK_FACEBOOK as the network of a
     * Google Analytics social hit.
     */
    public static final String  SOCIAL_NETWORK_TWITTER                  = "Twitter",
                                SOCIAL_NETWORK_TWITTER_TWEET            = "Tweet";

    public static final String EVENT_GIFT_FRIEND_TAP = "GiftaHintPopupShown", EVENT_GIFT_FRIEND_SKIP = "GiftaFriendSkipTap", EVENT_GIFT_CHOOSE_FRIEND_TAP = "GiftChooseFriendTap", EVENT_GIFT_CHOOSE_FRIEND_SKIP = "GiftChooseFriendSkip", EVENT_GIFT_SEND_GIFT_TAP = "GiftSendGiftTap", EVENT_GIFT_SEND_GIFT_SKIP = "GiftSendGiftSkip";

    public static final String EVENT_GIFT_A_HINT_TAP = "GiftaHintTap";

    /* Authnetication Events Constants end */

    /* Native Events Constants start */

    
    /* Home Screen Events */
    public static final String  EVENT_HOME_DAILY_REWARDS_TAP = "Home-DailyRewardsTap",
                                EVENT_HOME_STORE_TAP         = "Home-StoreTap",
                                EVENT_HOME_LETS_BEGIN_TAP    = "Home-LetsBeginTap",
                                EVENT_HOME_SETTINGS_TAP      = "Home-SettingsTap",
                                EVENT_HOME_HELP_TAP          = "Home-HelpTap",
                                EVENT_HOME_NEWS_FEED_TAP     = "Home-NewsFeedTap",
                                EVENT_HOME_SHARE_TAP         = "Home-ShareTap",
                                EVENT_HOME_SHARE_GAME_SUCCESS= "Home-ShareGameSuccess",
                                EVENT_HOME_SHARE_GAME_CANCEL = "Home-ShareGameCancel";

    public static final String  EVENT_NEWS_FEED_READ_TAP      = "NewsFeedReadTap",
                                EVENT_NEWS_FEED_READ_HOME_TAP = "NewsFeedReadHomeTap";
    
    /* Home Screen Events End */
    
    /* Help Screen Events Constants starts */
    public static final String  EVENT_HELP_TUTORIAL_TAP         = "Help-TutorialTap",
                                EVENT_HELP_CREDITS_TAP          = "Help-CreditsTap",
                                EVENT_HELP_SPECIAL_SYMBOLS_TAP  = "Help-SpecialSymbolsTap";
    /* Help Screen Events Constants ends */

    /* Settings Screen events start */

    public static final String  EVENT_SETTINGS_SYNC             = "SettingsSync",
                                EVENT_SETTINGS_RESET_PROGRESS   = "SettingsResetProgress",
                                EVENT_SETTINGS_SUPPORT          = "SettingsSupport";

    public static final String  EVENT_SETTINGS_FB_LOGOUT        = "SettingsFbLogout";

    public static final String  EVENT_SETTINGS_RESTORE          = "SettingsRestore";

    public static final String EVENT_SETTINGS_NOTIFICATION_ON   = "SettingsNotificationsOn",
                                EVENT_SETTINGS_NOTIFICATION_OFF = "SettingsNotificationsOff";

    public static final String  EVENT_SETTINGS_SOUND_ON         = "SettingsSoundOn",
                                EVENT_SETTINGS_SOUND_OFF        = "SettingsSoundOff",
                                EVENT_SETTINGS_MUSIC_ON         = "SettingsMusicOn",
                                EVENT_SETTINGS_MUSIC_OFF        = "SettingsMusicOff";

    public static final String  EVENT_SETTINGS_NEWS_UPDATES_ON     = "SettingsNewsUpdatesOn",
                                EVENT_SETTINGS_NEWS_UPDATES_OFF    = "SettingsNewsUpdatesOff";
    
    public static final String  EVENT_SETTINGS_NEW_CHAPTERS_CHECK  = "SettingsNewChaptersCheck";

    /* Settings Screen events end */

    /* Daily Rewards Screen events start */

    public static final String EVENT_DAILY_REWARDS_CLAIMED              = "DailyRewardsClaimedD%d", 
                                EVENT_DAILY_REWARDS_BACK_TAP            = "DailyRewardsBackTap",
                                EVENT_INGAME_GIVE_SOME_LOVE_POP_UP_SHOW = "GiveSomeLovePopupShown",
                                EVENT_INGAME_GIVE_SOME_LOVE_I_LOVE      = "GiveSomeLoveILoveTap",
                                EVENT_INGAME_GIVE_SOME_LOVE_MAY_BE_LATER= "GiveSomeLoveMaybeLaterTap",
                                EVENT_INGAME_GIVE_SOME_LOVE_DONT_REMIND_ME = "GiveSomeLoveDontRemindTap";

    public static final String  EVENT_INGAME_HATE_ADS_POP_UP_SHOW           = "HateAdsPopupShown",
                                EVENT_INGAME_HATE_ADS_MAY_BE_LATER          = "HateAdsMaybeLaterTap",
                                EVENT_INGAME_HATE_ADS_LETS_GET_PREMIUM      = "HateAdsLetsGetPremiumTap",
                                EVENT_INGAME_HATE_ADS_DONT_REMIND_ME        = "HateAdsDontRemindMeTap";

    public static final String EVENT_INGAME_USE_A_HINT_TAP = "InGameUseAHintTap", EVENT_INGAME_CANCEL_USE_HINT_TAP = "InGameCancelUseHintTap", EVENT_INGAME_HINT_TRY_AGAIN_TAP = "InGameHintTryAgainTap", EVENT_INGAME_HINT_TAP = "InGameHintTap", EVENT_INGAME_HINT_ACTIVATED_CANCEL_TAP = "InGameHintActivatedCancelTap", EVENT_INGAME_HINT_ACTIVATED_NEXT_STEP_TAP = "InGameHintActivatedNextStepTap", EVENT_INGAME_HINT_ASK_TAP = "InGameHintAskTap";

    public static final String EVENT_OUT_OF_HINTS_POPUP_SHOWN = "OutofHintsPopupShown";

    public static final String EVENT_LEVEL_UNLOCK = "LevelUnlock";

    /**
     * A String.format pattern: formatting with 2 gives "Chapter2-Unlocked".
     * EVENT_DAILY_REWARDS_CLAIMED works the same way, where 3 gives "DailyRewardsClaimedD3", and
     * the formatted name is the key looked up in the asset.
     */
    public static final String EVENT_CHAPTER_X_UNLOCKED = "Chapter%d-Unlocked";

    public static final String EVENT_RATE_US_TAP = "RateUsTap", EVENT_RATE_LOVE_TAP = "RateLoveTap", EVENT_RATE_MAYBE_LATER_TAP = "RateMaybeLaterTap";

    /* Daily Rewards Screen events end */

    /* Native Events Constants end */

    public static void logEvent(Context context, String event)
    {
        // A fresh mutable HashMap is passed so that populateMissingParameter can put the event's
        // listed parameters into it.
        ThinkEventsManager.logEvent(context, event, new HashMap<String, String>());
    }

    /**
     * Flurry-only path: no asset lookup, no parameters and no Google Analytics hit, so it works
     * even before getInstance has run.
     */
    public static void logEvent(String event)
    {        
        ThinkUtils.debugLog(TAG,event);
        FlurryAgent.logEvent(event);       
    }
    
    /**
     * Returns the event's "p" keys in asset order, reading through the static instance rather than
     * this. An unknown event, or one without a "p" array, yields an empty list because the
     * JSONException is caught.
     */
    public ArrayList<String> getEventParameterList(String event)
    {
    	ArrayList<String> parameter = new ArrayList<String>();
    	 try
    	 {
    		 for (int i = 0; i < instance.eventJson.getJSONObject(event).getJSONArray(JSON_EVENTS_PARAMETER).length(); i++)
             {
                 parameter.add(instance.eventJson.getJSONObject(event).getJSONArray(JSON_EVENTS_PARAMETER).getString(i));
             }
    	 }
    	 catch(JSONException e)
    	 {
    		 e.printStackTrace();
    	 }
    	 return parameter;
    }

    /**
     * Trace for an entry {"t":"event","p":["HR"]} and an empty caller map: HR is filled from the
     * player's remaining hints, a Google Analytics event goes out with category ui_action and the
     * event name as action, and Flurry gets "PP" = "HR:<count>". The caller's map is changed in
     * place, so it must accept put whenever the event lists parameters.
     */
    public static void logEvent(Context context, String event, Map<String, String> parametes)
    {        
        try
        {
            ArrayList<String> parameter = new ArrayList<String>();

            // An event without an entry or a "p" array throws here, which skips both the parameter
            // filling and the Google Analytics hit; the finally block still logs to Flurry with
            // the caller's map as given.
            for (int i = 0; i < instance.eventJson.getJSONObject(event).getJSONArray(JSON_EVENTS_PARAMETER).length(); i++)
            {
                parameter.add(instance.eventJson.getJSONObject(event).getJSONArray(JSON_EVENTS_PARAMETER).getString(i));
            }

            if (parameter.size() > 0)
            {
                // The returned map is the same object that was passed in, so this assignment only
                // keeps the reference.
                parametes = populateMissingParameter(parameter, parametes);
            }

            // The "t" key is required; if it is absent the JSONException skips the Google
            // Analytics hit, even though the parameters were already filled in above.
            String type = instance.eventJson.getJSONObject(event).getString(JSON_EVENTS_TYPE);

            if (type.equalsIgnoreCase(EVENT_TYPE_SOCIAL))
            {
                // Returns null for names in neither lookup set, and that null is then sent as the
                // network of the social hit; the event name is the action and there is no target.
                String social = getSocialNetwork(event);
                logGoogleAnalyticsSocialNetwork(context, social, event, null);
            }
            else if (type.equalsIgnoreCase(EVENT_TYPE_EVENT))
            {                
                // Uses the entry's "c" value as the category when present, and otherwise falls
                // back to ui_action.
                LogGoogleAnalyticsEventWithCategory(
                        context,
                        instance.eventJson.getJSONObject(event).has(JSON_EVENTS_CATEGORY)? 
                                instance.eventJson.getJSONObject(event).getString(JSON_EVENTS_CATEGORY):EVENT_CATEGORY_UI_ACTION,
                        event, null, null);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Runs whether or not the asset lookup threw, so Flurry receives the event even when
            // Google Analytics does not.
            logFlurryEvent(event,parametes);
        }
    }

    /**
     * src and flowStep are not used; the hit carries only the category and the action, with a null
     * label and a null value.
     */
    private static void LogGoogleAnalyticsEventWithCategory(
            Context context, String category, String event, Object src, Object flowStep)
    {
        EasyTracker easyTracker = EasyTracker.getInstance(context);
        // MapBuilder.createEvent().build() returns a Map of event fields and values
        // that are set and sent with the hit.
        easyTracker.send(MapBuilder.createEvent(category, // Event category (required)
                event,// Event action (required)
                null, // Event label
                null) // Event value
                .build());
    }

    /**
     * Besides sending the app view, the name is stored through ThinkGame.setViaScreen, and
     * getValueForKey returns it for the VIA parameter, so later events report the last screen
     * logged here.
     */
    public static void logScreen(Context context, String event)
    {
        Tracker easyTracker = EasyTracker.getInstance(context);
        // The screen name is set on the tracker itself, so the app view sent on the next line
        // carries it.
        easyTracker.set(Fields.SCREEN_NAME, event);
        easyTracker.send(MapBuilder.createAppView().build());
        ThinkGame.setViaScreen(event);
    }

    /**
     * Logs Google Analytics Social Network Event
     * 
     * @param socialNetwork like Facebook/Twitter/GooglePlus etc.
     * @param socialAction like Like / +1 / Tweet etc.
     * @param socialTarget like post Id/ URL etc.
     */
    private static void logGoogleAnalyticsSocialNetwork(
            Context context, String socialNetwork, String socialAction, String socialTarget)
    {
        Tracker easyTracker = EasyTracker.getInstance(context);
        easyTracker.send(MapBuilder.createSocial(socialNetwork, // Social network
                socialAction, // Social action
                socialTarget) // Social target
                .build());
    }

    /**
     * Sends two hits, the transaction and then its single item, both chosen by the same SKU test
     * so that revenue matches the item price: BUY_HINTS gives 1.99, BUY_PREMIUM gives 4.99 and any
     * other SKU gives 39.99 USD. productSKU must be non-null, because equalsIgnoreCase is called
     * on it.
     */
    public static void LogGoogleAnalyticsTransactionId(
            Context context, String transactionId, String productSKU)
    {
        EasyTracker easyTracker = EasyTracker.getInstance(context);
        easyTracker.send(getMapBuilderForTransaction(transactionId, productSKU).build());
        easyTracker.send(getMapBuilderForItem(transactionId, productSKU).build());
    }

    /**
     * The item's name, SKU and category are fixed strings per branch rather than the productSKU
     * argument, and any SKU other than the two matched ones falls into the unlimited branch.
     */
    private static MapBuilder getMapBuilderForItem(
            String transactionId, String productSKU)
    {
        MapBuilder transaction = null;
        if (productSKU.equalsIgnoreCase(ThinkStoreItem.BUY_HINTS))
        {
            transaction = MapBuilder.createItem(
                    transactionId, // (String) Transaction ID
                    "Pack of 3 hints", // (String) Product Name
                    "com.solrirel.think.inapp.packof3hints", // (String) Product SKU
                    "A pack of 3 hints.", // (String) Product category
                    Double.valueOf(1.99), // (Double) Product price
                    Long.valueOf(1), // (Long) Product quantity
                    "USD"); // (String) Currency code
        }
        else if (productSKU.equalsIgnoreCase(ThinkStoreItem.BUY_PREMIUM))
        {
            transaction = MapBuilder.createItem(
                    transactionId, // (String) Transaction ID
                    "Go Premium!", // (String) Product Name
                    "com.solrirel.think.inapp.premium", // (String) Product SKU
                    "10 Hints and No Ads", // (String) Product category
                    Double.valueOf(4.99), // (Double) Product price
                    Long.valueOf(1), // (Long) Product quantity
                    "USD"); // (String) Currency code
        }
        else
        {
            transaction = MapBuilder.createItem(
                    transactionId, // (String) Transaction ID
                    "Premium Unlimited", // (String) Product Name
                    "com.solrirel.think.inapp.unlimited", // (String) Product SKU
                    "Unlimited Hints and No Ads", // (String) Product category
                    Double.valueOf(39.99), // (Double) Product price
                    Long.valueOf(1), // (Long) Product quantity
                    "USD"); // (String) Currency code
        }
        return transaction;
    }

    /**
     * Only revenue differs between the branches; tax and shipping are zero and the affiliation is
     * "In-app Store" in each case.
     */
    private static MapBuilder getMapBuilderForTransaction(
            String transactionId, String productSKU)
    {
        MapBuilder transaction = null;
        if (productSKU.equalsIgnoreCase(ThinkStoreItem.BUY_HINTS))
        {
            transaction = MapBuilder.createTransaction(
                    transactionId, // (String) Transaction ID
                    "In-app Store", // (String) Transaction affiliation
                    Double.valueOf(1.99), // (Double) Transaction revenue
                    Double.valueOf(0.00), // (Double) Transaction tax
                    Double.valueOf(0.00), // (Double) Transaction shipping
                    "USD"); // (String) Currency code
        }
        else if (productSKU.equalsIgnoreCase(ThinkStoreItem.BUY_PREMIUM))
        {
            transaction = MapBuilder.createTransaction(
                    transactionId, // (String) Transaction ID
                    "In-app Store", // (String) Transaction affiliation
                    Double.valueOf(4.99), // (Double) Transaction revenue
                    Double.valueOf(0.00), // (Double) Transaction tax
                    Double.valueOf(0.00), // (Double) Transaction shipping
                    "USD"); // (String) Currency code
        }
        else
        {
            transaction = MapBuilder.createTransaction(
                    transactionId, // (String) Transaction ID
                    "In-app Store", // (String) Transaction affiliation
                    Double.valueOf(39.99), // (Double) Transaction revenue
                    Double.valueOf(0.00), // (Double) Transaction tax
                    Double.valueOf(0.00), // (Double) Transaction shipping
                    "USD"); // (String) Currency code
        }
        return transaction;
    }

    /**
     * Built on the first call to getSocialNetwork; only the keys are checked with containsKey, and
     * the -1 values are never read.
     */
    private static HashMap<String, Integer> facebookEvents = null;
    private static HashMap<String, Integer> twitterEvents = null;

    /**
     * Facebook names are checked first, so a name present in both sets reports Facebook, and the
     * Twitter set is built only when a lookup misses the Facebook set. A name such as
     * "Home-StoreTap" gets null.
     */
    private static String getSocialNetwork(String event)
    {
        String value = null;

        if (facebookEvents == null)
        {
            facebookEvents = new HashMap<String, Integer>();

            facebookEvents.put(EVENT_FB_CONNECT, -1);
            facebookEvents.put(EVENT_FB_SKIP, -1);
            facebookEvents.put(EVENT_FB_CONNECT_SUCCESS, -1);
            facebookEvents.put(EVENT_FB_SHARE_TAP, -1);
            facebookEvents.put(EVENT_FB_INVITE, -1);
            facebookEvents.put(EVENT_ASK_FRIENDS_TAP, -1);
            facebookEvents.put(EVENT_INVITES_SEND, -1);

            facebookEvents.put(EVENT_SETTINGS_FB_LOGOUT, -1);

            facebookEvents.put(EVENT_CHOOSE_FRIENDS_TAP, -1);
            facebookEvents.put(EVENT_ASK_HELP_FACEBOOK_TAP, -1);
        }

        if (facebookEvents.containsKey(event))
        {
            value = SOCIAL_NETWORK_FACEBOOK;
        }
        else
        {
            if (twitterEvents == null)
            {
                twitterEvents = new HashMap<String, Integer>();
                twitterEvents.put(EVENT_TWEET_TAP, -1);
                twitterEvents.put(EVENT_ASK_HELP_TWITTER_TAP, -1);
            }

            if (twitterEvents.containsKey(event))
            {
                value = SOCIAL_NETWORK_TWITTER;
            }
        }

        return value;
    }

    /**
     * Contains required parameter to log a particular event.
     * 
     * @param parameterList
     * @param map - Populate with missing event.
     * @return Missing event populated map
     */
    public static Map<String, String> populateMissingParameter(
            ArrayList<String> parameterList, Map<String, String> map)
    {
        // Only keys the caller did not supply are filled from current state, so any value passed
        // in for a listed key is kept.
        for (String eventParam : parameterList)
        {
            if (!map.containsKey(eventParam))
            {
                map.put(eventParam, getValueForKey(eventParam));
                // Filling LX also writes QX and QF unconditionally, overwriting caller values for
                // those two. For example, list ["LX"] with map {"QX":"5"} ends with QX replaced by
                // the current question's sequence.
                if(eventParam.equalsIgnoreCase(EVENT_PARAM_CURRENT_LEVEL))
                {
                    map.put(EVENT_PARAM_CURRENT_QUESTION, getValueForKey(EVENT_PARAM_CURRENT_QUESTION));
                    map.put(EVENT_PARAM_CURRENT_QUESTION_FILE, getValueForKey(EVENT_PARAM_CURRENT_QUESTION_FILE));
                }
            }
        }
        return map;
    }

    /**
     * Matches the key case-insensitively against the parameter codes and reads the value from
     * ThinkPlayer or ThinkGame. Codes without a branch, such as UI, SL, POP or GC, come back as
     * the empty string.
     */
    private static String getValueForKey(String key)
    {
        ThinkPlayer player = ThinkPlayer.getPlayer();
        String value = "";

        // Numeric counters are turned into strings by concatenating them with an empty string.
        if (key.equalsIgnoreCase(EVENT_PARAM_ATTEMPTS_TOTAL))
        {
            value = player.getTotalAttempts() + "";
        }
        else if (key.equalsIgnoreCase(EVENT_PARAM_DAYS_SINCE_INSTALL))
        {
            value = player.getDaysForEvents() + "";
        }
        else if (key.equalsIgnoreCase(EVENT_PARAM_HINTS_USED))
        {
            // Counts the entries in the collection of questions solved with hints, rather than
            // reading a separate counter.
            value = player.getQuestionsSolvedWithHints().size() + "";
        }
        else if (key.equalsIgnoreCase(EVENT_PARAM_HINTS_REMAINING))
        {
            value = player.getHintsRemaining() + "";
        }
        else if (key.equalsIgnoreCase(EVENT_PARAM_CURRENT_LEVEL))
        {
            // Requires ThinkGame to have a current level, since getCurrentLevel() is dereferenced
            // here and in the two branches below.
            value = ThinkGame.getInstance().getCurrentLevel().getId() + "";
        }
        else if (key.equalsIgnoreCase(EVENT_PARAM_CURRENT_QUESTION))
        {
            if(ThinkGame.getInstance().getCurrentLevel().getCurrentUnAnsweredQuestion() != null)
            {
                value = ThinkGame.getInstance().getCurrentLevel().getCurrentUnAnsweredQuestion().getSequence();
            }
            else
            {
                // Used when the current level has no unanswered question; QX and QF then report
                // these fixed fallback values.
                value = "12";
            }
        }
        else if (key.equalsIgnoreCase(EVENT_PARAM_CURRENT_QUESTION_FILE))
        {
            if(ThinkGame.getInstance().getCurrentLevel().getCurrentUnAnsweredQuestion()!= null)
            {
                value = ThinkGame.getInstance().getCurrentLevel().getCurrentUnAnsweredQuestion().getFileName();
            }
            else
            {
                value = "348_thor.json";
            }
        }
        else if (key.equalsIgnoreCase(EVENT_PARAM_PREVIOUS_PURCHASES_COUNT))
        {
            value = player.getPurchaseCount() + "";
        }else if (key.equalsIgnoreCase(EVENT_PARAM_CUSTOM_VIA))
        {
            // Returns the screen name last stored by logScreen.
            value = ThinkGame.getViaScreen();
        }else if (key.equalsIgnoreCase(EVENT_PARAM_CREDITS_COLLECTED))
        {
            value = player.getTotalCollectedCredits() + "" ;
        }
        else if (key.equalsIgnoreCase(EVENT_PARAM_CREDITS_SPEND))
        {
            value = player.getTotalSpentCredits() + "" ;
        }
        else if (key.equalsIgnoreCase(EVENT_PARAM_VIDEO_ADS_SEEN))
        {
            value = player.getTotalVideoAdsSeenCount() + "" ;
        }
        return value;
    }

    /**
     * Flurry receives a single parameter "PP" that holds every pair as key:value, joined by ';'.
     * For example, {"HR":"4","LX":"2"} gives "HR:4;LX:2", in whatever order the map iterates, and
     * a null value appears as the text "null".
     */
    private static void logFlurryEvent(String event, Map<String, String> parameter)
    {
        StringBuffer sb = new StringBuffer();

        for (String param : parameter.keySet())
        {
            // The separator goes before every pair except the first, so the string has no leading
            // or trailing ';'.
            if (sb.length() > 0)
                sb.append(';');
            sb.append(param + ":" + parameter.get(param));
        }
        ThinkUtils.debugLog(TAG,"PARAMETER STRING" + sb.toString());
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("PP", sb.toString());
        FlurryAgent.logEvent(event, map);
    }

}
