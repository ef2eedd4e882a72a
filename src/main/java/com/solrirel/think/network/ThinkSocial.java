/*
 * Runs each of the game's server calls as a one-shot background task and reports the result to the
 * caller through IAsyncResponse. Each public method builds an anonymous NetworkAsyncHelper and
 * then calls execute(). Its backgroundTask reads device and player details, calls ThinkApi and
 * keeps the reply or its parsed data in the task's own fields. Its response then runs on the UI
 * thread and calls onSuccess or onError. isErrorResponse is the shared test for a failed reply.
 * Some tasks also change local state: the saved daily rewards, the saved store JSON, the
 * version-check counter and the caller's invitee list.
 */
package com.solrirel.think.network;

import android.os.AsyncTask;

import com.solrirel.think.Constants;
import com.solrirel.think.activity.ThinkUtils;
import com.solrirel.think.pojo.ThinkGame;
import com.solrirel.think.pojo.ThinkGift;
import com.solrirel.think.pojo.ThinkInvite;
import com.solrirel.think.pojo.ThinkNewLevels;
import com.solrirel.think.pojo.ThinkNews;
import com.solrirel.think.pojo.ThinkPlayer;
import com.solrirel.think.pojo.ThinkRewards;
import com.solrirel.think.pojo.ThinkUpdate;
import com.solrirel.think.purchases.ThinkStoreItem;
import com.solrirel.think.purchases.ThinkStoreManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to sync local game profile with server profile.
 * Also handles gifts, invites, updates, news, daily rewards, new levels and the store on background tasks.
 */
public class ThinkSocial {

    /**
     * Sends the whole local profile to the server: device and push ids, Facebook identity, hints
     * and credits, current level and first unanswered question, question series, claimed gifts and
     * data version. When the game is over, backgroundTask returns before any request, isError
     * keeps its false default, and the handler still gets onSuccess(true).
     */
    public static void syncProfile(final IAsyncResponse responseHandler) {
        NetworkAsyncHelper syncProfileTask = new NetworkAsyncHelper() {
            @Override
            public void backgroundTask() {
                if (ThinkGame.isGameOver()) // a finished game has no current question: nothing to sync, as on the home screen
                    return;
                // Every value is read from the player and game singletons when the task runs on
                // the background thread, not when syncProfile was called. The question id and
                // series arrive as strings and are parsed to int, so both must be numeric.
                JSONObject resposne = ThinkApi.profileSync(ThinkUtils.getDeviceId(),
                        ThinkUtils.getDeviceType(),
                        ThinkPlayer.getPlayer().getFacebookId(),
                        ThinkPlayer.getPlayer().getFacebookToken(),
                        ThinkPlayer.getPlayer().getPushToken(),
                        ThinkPlayer.getPlayer().getHintsRemaining(),
                        ThinkGame.getInstance().getCurrentLevel().getId(),
                        Integer.parseInt(ThinkGame.getInstance().getCurrentLevel().getCurrentUnAnsweredQuestion().getId()),
                        Integer.parseInt(ThinkUtils.getQuestionSeriesToUse()),
                        ThinkPlayer.getPlayer().getClaimedServerGifts(),
                        Constants.DATA_VERSION,
                        ThinkPlayer.getPlayer().getCreditsRemaining());

                this.isError = isErrorResponse(resposne);
            }

            @Override
            public void response() {
                // The handler is optional here; with null the outcome is dropped. onSuccess always
                // carries true, because that branch runs only when isError is false.
                if (responseHandler != null) {
                    if (isError)
                        responseHandler.onError();
                    else
                        responseHandler.onSuccess(!isError);
                }
            }
        };
        // execute() returns at once and both callbacks run later. An AsyncTask instance can be
        // executed only once, so every call builds a new task.
        syncProfileTask.execute();
    }

    /**
     * Reports a word together with its question and image, and ignores the reply; response does
     * nothing, so the caller gets no result.
     */
    public static void logIncorrectWord(final String word, final String question, final String image) {
        NetworkAsyncHelper logMissingQuestionTask = new NetworkAsyncHelper() {
            @Override
            public void backgroundTask() {
                ThinkApi.logIncorrectWord(word, question, image);
            }

            @Override
            public void response() {
            }
        };
        logMissingQuestionTask.execute();
    }

    /**
     * Fetches the gifts waiting for this device and tags each one with the server sender type. The
     * list field carries the parsed gifts from the background thread to response.
     */
    public static void getServerGifts(final IAsyncResponse responseHandler) {
        NetworkAsyncHelper getGiftsTask = new NetworkAsyncHelper() {
            ArrayList<ThinkGift> list = null;

            @Override
            public void backgroundTask() {
                JSONObject responseObj = ThinkApi.getServerGifts(ThinkUtils.getDeviceId());
                if (isErrorResponse(responseObj))
                    this.isError = true;
                else {
                    try {
                        this.list = ThinkGift.getGifts(responseObj.getJSONArray("gifts"), ThinkGift.GiftSender.GiftSenderServer);
                    } catch (JSONException e) {
                        // A reply without a "gifts" array leaves list null, and response turns
                        // that into onError.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void response() {
                // An empty list counts as failure too, so onSuccess always receives at least one
                // gift. The handler is called without a null check, so callers must pass one.
                if (isError || list == null || list.size() == 0)
                    responseHandler.onError();
                else
                    responseHandler.onSuccess(list);
            }
        };
        getGiftsTask.execute();
    }

    /**
     * Same flow as getServerGifts, but keyed on the player's Facebook id, and gifts are tagged as
     * sent by friends; the same empty-list and non-null handler rules apply.
     */
    public static void getFriendsGifts(final IAsyncResponse responseHandler) {
        NetworkAsyncHelper getGiftsTask = new NetworkAsyncHelper() {
            ArrayList<ThinkGift> list = null;

            @Override
            public void backgroundTask() {
                JSONObject responseObj = ThinkApi.getFriendsGifts(ThinkPlayer.getPlayer().getFacebookId());
                if (isErrorResponse(responseObj))
                    this.isError = true;
                else {
                    try {
                        this.list = ThinkGift.getGifts(responseObj.getJSONArray("gifts"), ThinkGift.GiftSender.GiftSenderFriend);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void response() {
                if (isError || list == null || list.size() == 0)
                    responseHandler.onError();
                else
                    responseHandler.onSuccess(list);
            }
        };
        getGiftsTask.execute();
    }

    /**
     * Tells the server which device gifts were taken. Only a success flag comes back.
     */
    public static void acceptServerGifts(final List<String> giftIds, final IAsyncResponse responseHandler) {
        NetworkAsyncHelper acceptGiftsTask = new NetworkAsyncHelper() {
            @Override
            public void backgroundTask() {
                JSONObject responseObj = ThinkApi.acceptServerGifts(ThinkUtils.getDeviceId(), giftIds);
                this.isError = isErrorResponse(responseObj);
            }

            @Override
            public void response() {
                if (responseHandler != null && !isError)
                    responseHandler.onSuccess(!isError);
                else if (responseHandler != null)
                    responseHandler.onError();
            }
        };
        acceptGiftsTask.execute();
    }

    /**
     * Reports both the ignored and the accepted friend gifts in one call, keyed on the Facebook
     * id.
     */
    public static void acceptFriendsGifts(final List<String> ignoredGifts, final List<String> acceptedGifts, final IAsyncResponse responseHandler) {
        NetworkAsyncHelper acceptGiftsTask = new NetworkAsyncHelper() {
            @Override
            public void backgroundTask() {
                JSONObject responseObj = ThinkApi.acceptFriendsGifts(ThinkPlayer.getPlayer().getFacebookId(), ignoredGifts, acceptedGifts);
                this.isError = isErrorResponse(responseObj);
            }

            @Override
            public void response() {
                if (responseHandler != null && !isError)
                    responseHandler.onSuccess(!isError);
                else if (responseHandler != null)
                    responseHandler.onError();
            }
        };
        acceptGiftsTask.execute();
    }

    /**
     * Asks the server to send a gift from the player to each listed friend id; the outcome is a
     * plain success flag.
     */
    public static void sendGiftsToFriends(final List<String> friendsFacebookIds, final IAsyncResponse responseHandler) {
        NetworkAsyncHelper sendGiftsTask = new NetworkAsyncHelper() {
            @Override
            public void backgroundTask() {
                JSONObject responseObj = ThinkApi.sendGiftsToFriends(ThinkPlayer.getPlayer().getFacebookId(), friendsFacebookIds);
                this.isError = isErrorResponse(responseObj);
            }

            @Override
            public void response() {
                if (responseHandler != null && !isError)
                    responseHandler.onSuccess(!isError);
                else if (responseHandler != null)
                    responseHandler.onError();
            }
        };
        sendGiftsTask.execute();
    }

    /**
     * Records invites from the player to the listed friends, with the same success-or-error
     * reporting.
     */
    public static void sendInvites(final List<String> friendsFacebookIds, final IAsyncResponse responseHandler) {
        NetworkAsyncHelper sendInvitesTask = new NetworkAsyncHelper() {
            @Override
            public void backgroundTask() {
                JSONObject responseObj = ThinkApi.SendInvites(ThinkPlayer.getPlayer().getFacebookId(), friendsFacebookIds);
                this.isError = isErrorResponse(responseObj);
            }

            @Override
            public void response() {
                if (responseHandler != null && !isError)
                    responseHandler.onSuccess(!isError);
                else if (responseHandler != null)
                    responseHandler.onError();
            }
        };
        sendInvitesTask.execute();
    }

    /**
     * Loads the status of the player's invites from the "invites" array. As with gifts, an error
     * reply, a missing array or an empty list all end in onError, and the handler must not be
     * null.
     */
    public static void checkInvitesStatus(final IAsyncResponse responseHandler) {
        NetworkAsyncHelper checkInvitesStatusTask = new NetworkAsyncHelper() {
            ArrayList<ThinkInvite> list = null;

            @Override
            public void backgroundTask() {
                JSONObject responseObj = ThinkApi.checkInvitesStatus(ThinkPlayer.getPlayer().getFacebookId());
                if (isErrorResponse(responseObj))
                    this.isError = true;
                else {
                    try {
                        this.list = ThinkInvite.getInvites(responseObj.getJSONArray("invites"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void response() {
                if (isError || list == null || list.size() == 0)
                    responseHandler.onError();
                else
                    responseHandler.onSuccess(list);
            }
        };
        checkInvitesStatusTask.execute();
    }

    public static void claimInvites(final List<String> invitees, final IAsyncResponse responseHandler) {
        NetworkAsyncHelper claimInvitesTask = new NetworkAsyncHelper() {
            @Override
            public void backgroundTask() {
                // keep at most the first five invitees
                for (int i = invitees.size() - 1; i > 4; i--) {
                    // Removes entries from the end backwards, so the indexes still to be checked
                    // do not shift. With eight invitees, indexes 7, 6 and 5 go and 0 to 4 stay.
                    // This edits the caller's own list on the background thread.
                    invitees.remove(i);
                }
                JSONObject responseObj = ThinkApi.claimInvites(ThinkPlayer.getPlayer().getFacebookId(), invitees);
                this.isError = isErrorResponse(responseObj);
            }

            @Override
            public void response() {
                if (responseHandler != null && !isError)
                    responseHandler.onSuccess(!isError);
                else if (responseHandler != null)
                    responseHandler.onError();
            }
        };
        claimInvitesTask.execute();
    }

    /**
     * Reads the player's server profile by Facebook id and returns the integers "l", "q" and "dv"
     * from its "profile" object as a map.
     */
    public static void getPlayerProfile(final IAsyncResponse responseHandler) {
        NetworkAsyncHelper getProfileTask = new NetworkAsyncHelper() {
            private JSONObject responseObj = null;

            @Override
            public void backgroundTask() {
                this.responseObj = ThinkApi.getPlayerProfile(ThinkPlayer.getPlayer().getFacebookId());
                this.isError = isErrorResponse(responseObj);
            }

            @Override
            public void response() {
                // Parsing happens here on the UI thread, not in backgroundTask.
                Map<String, Integer> profile = new HashMap<String, Integer>();
                if (responseHandler != null && !isError) {
                    try {
                        profile.put("l", this.responseObj.getJSONObject("profile").getInt("l"));
                        profile.put("q", this.responseObj.getJSONObject("profile").getInt("q"));
                        profile.put("dv", this.responseObj.getJSONObject("profile").getInt("dv"));
                    } catch (JSONException e) {
                        // A missing field stops parsing, but onSuccess still follows. If "dv" is
                        // absent the map holds only "l" and "q"; if "profile" is absent the map is
                        // empty. Callers should therefore check for keys.
                        e.printStackTrace();
                    }
                    responseHandler.onSuccess(profile);
                } else if (responseHandler != null) {
                    responseHandler.onError();
                }
            }
        };
        getProfileTask.execute();
    }

    /**
     * Asks for the list of updates that come after currentUpdateNo.
     */
    public static void getUpdateSince(final int currentUpdateNo, final IAsyncResponse responseHandler) {
        NetworkAsyncHelper getUpdateTask = new NetworkAsyncHelper() {
            ArrayList<ThinkUpdate> list = null;

            @Override
            public void backgroundTask() {
                JSONObject response = ThinkApi.getUpdatesList(currentUpdateNo);
                this.isError = isErrorResponse(response);
                // The list is parsed whenever a reply exists, even one flagged as an error, but
                // response hands it on only when isError is false. If "updates" is missing, list
                // stays null and onSuccess(null) is delivered.
                if (response != null) {
                    try {
                        list = ThinkUpdate.getUpdates(response.getJSONArray("updates"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void response() {
                if (responseHandler != null && !isError)
                    responseHandler.onSuccess(list);
                else if (responseHandler != null)
                    responseHandler.onError();
            }
        };
        getUpdateTask.execute();
    }

    /**
     * Limits how often the version check runs by using a saved counter, which is read and written
     * on the calling thread.
     */
    public static void checkLatestVersion(final IAsyncResponse responseHandler) {
        if (ThinkUtils.hasKey("LATEST_VERSION_CHECK_COUNT")) {
            int count = ThinkUtils.getInteger("LATEST_VERSION_CHECK_COUNT");
            ThinkUtils.putInteger("LATEST_VERSION_CHECK_COUNT", count + 1);
            // The first call finds no key, skips this block and runs the check. Later calls see 1,
            // 2, 3 and 4, raise the counter and return. The call that sees 5 writes 6, falls
            // through, and the reset below sets 1 again. So the check runs on calls 1, 6, 11 and
            // so on.
            if (count % 5 != 0)
                return;
        }
        ThinkUtils.putInteger("LATEST_VERSION_CHECK_COUNT", 1);

        NetworkAsyncHelper getLatestVersionTask = new NetworkAsyncHelper() {
            JSONObject response = null;

            @Override
            public void backgroundTask() {
                response = ThinkApi.checkLatestVersionFromServer();
                this.isError = isErrorResponse(response);
            }

            @Override
            public void response() {
                // The raw reply is passed on whole, and the caller reads its fields.
                if (responseHandler != null && !isError)
                    responseHandler.onSuccess(response);
                else if (responseHandler != null)
                    responseHandler.onError();
            }
        };
        getLatestVersionTask.execute();
    }

    /**
     * Downloads each update in list order, one after another on a single background thread.
     */
    public static void downloadUpdates(final ArrayList<ThinkUpdate> updates, final IAsyncResponse responseHandler) {
        NetworkAsyncHelper downloadUpdateTask = new NetworkAsyncHelper() {
            ArrayList<ThinkUpdate> list = null;

            @Override
            public void backgroundTask() {
                for (int i = 0; i < updates.size(); i++) {
                    updates.get(i).downloadUpdate();
                }
            }

            @Override
            public void response() {
                // Nothing in this task sets isError. Once every download returns, the handler gets
                // onSuccess with the list field, which is still null.
                if (responseHandler != null && !isError)
                    responseHandler.onSuccess(list);
                else if (responseHandler != null)
                    responseHandler.onError();
            }
        };
        downloadUpdateTask.execute();
    }

    /**
     * Same pattern for one news item: news.downloadNews() runs in the background, and the handler
     * then receives onSuccess(null).
     */
    public static void downloadNews(final ThinkNews news, final IAsyncResponse responseHandler) {
        NetworkAsyncHelper downloadUpdateTask = new NetworkAsyncHelper() {
            ArrayList<ThinkUpdate> list = null;

            @Override
            public void backgroundTask() {
                news.downloadNews();
            }

            @Override
            public void response() {
                if (responseHandler != null && !isError)
                    responseHandler.onSuccess(list);
                else if (responseHandler != null)
                    responseHandler.onError();
            }
        };
        downloadUpdateTask.execute();
    }

    /**
     * Asks for news newer than lastNewsId for this device type and app version.
     */
    public static void fetchNewsUpdatesFromServer(final String appVersion, final int lastNewsId, final IAsyncResponse responseHandler) {
        NetworkAsyncHelper fetchNewsDownloadUpdateTask = new NetworkAsyncHelper() {
            ArrayList<ThinkUpdate> list = null;

            @Override
            public void backgroundTask() {
                JSONObject response = ThinkApi.getNewsUpdatesWithLastFetchedId(ThinkUtils.getDeviceType(), lastNewsId, appVersion);
                this.isError = isErrorResponse(response);
                if (!isError) {
                    try {
                        // The value that getNewsFromJSON returns is not kept. The handler receives
                        // the list field, which stays null, so success here only means the reply
                        // was not an error.
                        ThinkNews.getNewsFromJSON(response.getJSONArray("news"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void response() {
                if (responseHandler != null && !isError)
                    responseHandler.onSuccess(list);
                else if (responseHandler != null)
                    responseHandler.onError();
            }
        };
        fetchNewsDownloadUpdateTask.execute();
    }

    /**
     * Marks a news item as read for this device type; the handler learns only success or failure.
     */
    public static void readNews(final int newsId, final IAsyncResponse responseHandler) {
        NetworkAsyncHelper updateReadNewsTask = new NetworkAsyncHelper() {
            @Override
            public void backgroundTask() {
                JSONObject response = ThinkApi.readNews(newsId, ThinkUtils.getDeviceType());
                this.isError = isErrorResponse(response);
            }

            @Override
            public void response() {
                if (responseHandler != null && !isError)
                    responseHandler.onSuccess(!isError);
                else if (responseHandler != null)
                    responseHandler.onError();
            }
        };
        updateReadNewsTask.execute();
    }

    /**
     * Loads the daily rewards for this device and Facebook id and saves them locally before the
     * handler sees the raw reply.
     */
    public static void getDailyRewardsList(final IAsyncResponse responseHandler) {
        NetworkAsyncHelper fetchDailyRewardsTask = new NetworkAsyncHelper() {
            JSONObject response = null;

            @Override
            public void backgroundTask() {
                this.response = ThinkApi.getDailyRewardsList(ThinkUtils.getDeviceId(),
                        ThinkPlayer.getPlayer().getFacebookId());
                this.isError = isErrorResponse(response);

                if (!isError) {
                    // optJSONArray returns null when "list" is missing or not an array.
                    // saveRewards is therefore called only for a non-empty array, and this code
                    // leaves the saved rewards alone when the list is absent or empty.
                    JSONArray arr = response.optJSONArray("list");
                    if (arr != null && arr.length() > 0)
                        ThinkRewards.saveRewards(ThinkRewards.getDailyRewardsMapFromJSONArray(arr));
                }
            }

            @Override
            public void response() {
                if (responseHandler != null && !isError)
                    responseHandler.onSuccess(response);
                else if (responseHandler != null)
                    responseHandler.onError();
            }
        };
        fetchDailyRewardsTask.execute();
    }

    /**
     * Claims the reward for the given day offset on behalf of this device and player.
     */
    public static void claimDailyReward(final int dayOffset, final IAsyncResponse responseHandler) {
        NetworkAsyncHelper claimDailyRewardTask = new NetworkAsyncHelper() {
            @Override
            public void backgroundTask() {
                JSONObject response = ThinkApi.claimDailyReward(dayOffset,
                        ThinkUtils.getDeviceId(),
                        ThinkPlayer.getPlayer().getFacebookId());
                this.isError = isErrorResponse(response);
            }

            @Override
            public void response() {
                if (responseHandler != null && !isError)
                    responseHandler.onSuccess(!isError);
                else if (responseHandler != null)
                    responseHandler.onError();
            }
        };
        claimDailyRewardTask.execute();
    }

    /**
     * Fetches percentile data for a sequence when the server has anything newer than
     * lastFetchedTimeStamp.
     */
    public static void getPercentileDataWithLastFetchedTimeStamp(final long lastFetchedTimeStamp,
                                                                 final int sequenceId,
                                                                 final IAsyncResponse responseHandler) {
        NetworkAsyncHelper fetchPercentileDataTask = new NetworkAsyncHelper() {
            JSONObject response = null;

            @Override
            public void backgroundTask() {
                this.response = ThinkApi.getPercentileDataForSequence(lastFetchedTimeStamp,
                        sequenceId);
                this.isError = isErrorResponse(response);

                // optBoolean gives false when "updated" is missing. So a reply such as {"updated":
                // false}, or one without the key, reaches the handler as onError, just like a
                // failed call.
                if (response != null && !response.optBoolean("updated"))
                    this.isError = true;
            }

            @Override
            public void response() {
                if (responseHandler != null && !isError)
                    responseHandler.onSuccess(response);
                else if (responseHandler != null)
                    responseHandler.onError();
            }
        };
        fetchPercentileDataTask.execute();
    }

    /**
     * Reports a completed purchase with the item's name, quantity, SKU and the app version code;
     * the price string is turned into a float first.
     */
    public static void logPurchase(final ThinkStoreItem storeItem) {
        NetworkAsyncHelper logPurchaseTask = new NetworkAsyncHelper() {
            @Override
            public void backgroundTask() {
                JSONObject response = ThinkApi.logPurchase(ThinkUtils.getDeviceId(),
                        ThinkPlayer.getPlayer().getFacebookId(),
                        storeItem.getName(),
                        storeItem.getQuantity(),
                        ThinkUtils.getFloatFromStringPrice(storeItem.getPrice()),
                        storeItem.getProductSKU(),
                        ThinkUtils.getAppVersionCode());
                // isError is recorded, but response is empty, so the outcome reaches no one.
                this.isError = isErrorResponse(response);
            }

            @Override
            public void response() {
            }
        };
        logPurchaseTask.execute();
    }

    /**
     * Reports that a hint was used on the given question file, along with device and player
     * identity; like logPurchase, it returns nothing to the caller.
     */
    public static void logHintUsed(final String questionFileName) {
        NetworkAsyncHelper logHintUsedTask = new NetworkAsyncHelper() {
            @Override
            public void backgroundTask() {
                JSONObject response = ThinkApi.logHintUsed(ThinkUtils.getDeviceId(),
                        ThinkPlayer.getPlayer().getFacebookId(),
                        questionFileName,
                        ThinkUtils.getDeviceType());
                this.isError = isErrorResponse(response);
            }

            @Override
            public void response() {
            }
        };
        logHintUsedTask.execute();
    }

    /**
     * Asks which new levels exist past the last downloaded level. It sends device and player
     * identity, app and data versions, and the question series parsed as a number.
     */
    public static void checkForNewLevels(final int lastLevelId,
                                         final IAsyncResponse reposneHandler) {
        NetworkAsyncHelper checkNewLevels = new NetworkAsyncHelper() {

            ArrayList<ThinkNewLevels> list = null;

            @Override
            public void backgroundTask() {
                JSONObject response = ThinkApi.checkForNewLevels(ThinkUtils.getDeviceId(),
                        ThinkUtils.getDeviceType(),
                        ThinkPlayer.getPlayer().getFacebookId(),
                        ThinkUtils.getLastDownloadedLevel(),
                        ThinkUtils.getAppVersionCode(),
                        Constants.DATA_VERSION,
                        Integer.parseInt(ThinkUtils.getQuestionSeriesToUse()));

                this.isError = isErrorResponse(response);
                // The reply goes to the parser before isError is consulted; response delivers the
                // list only when the reply was not an error.
                this.list = ThinkNewLevels.getAllNewsLevelsFromJSON(response);
            }

            @Override
            public void response() {
                // With a null handler neither branch runs, and the result is dropped.
                if (!isError && reposneHandler != null)
                    reposneHandler.onSuccess(list);
                else if (isError && reposneHandler != null)
                    reposneHandler.onError();
            }
        };
        checkNewLevels.execute();
    }

    /**
     * Downloads the level after lastLevelId and wraps the reply in a single ThinkNewLevels.
     */
    public static void getNewLevel(final int lastLevelId,
                                   final IAsyncResponse reposneHandler) {
        NetworkAsyncHelper getNewLevel = new NetworkAsyncHelper() {

            ThinkNewLevels newLevel = null;

            @Override
            public void backgroundTask() {
                JSONObject response = ThinkApi.getNewLevels(ThinkUtils.getDeviceId(),
                        ThinkUtils.getDeviceType(),
                        ThinkPlayer.getPlayer().getFacebookId(),
                        lastLevelId,
                        ThinkUtils.getAppVersionCode(),
                        Constants.DATA_VERSION,
                        Integer.parseInt(ThinkUtils.getQuestionSeriesToUse()));

                this.isError = isErrorResponse(response);
                // The object is built only from a good reply, so onSuccess never receives null
                // from this task.
                if (!isError)
                    this.newLevel = new ThinkNewLevels(response);
            }

            @Override
            public void response() {
                if (!isError && reposneHandler != null)
                    reposneHandler.onSuccess(newLevel);
                else if (isError && reposneHandler != null)
                    reposneHandler.onError();
            }
        };
        getNewLevel.execute();
    }

    /**
     * Fetches the store catalogue for this device and player.
     */
    public static void getStoreJSON(final IAsyncResponse resposneHanler) {
        NetworkAsyncHelper getStoreDetails = new NetworkAsyncHelper() {

            JSONObject response = null;

            @Override
            public void backgroundTask() {
                this.response = ThinkApi.getStore(ThinkUtils.getDeviceId(),
                        ThinkUtils.getDeviceType(),
                        ThinkPlayer.getPlayer().getFacebookId());
                this.isError = isErrorResponse(response);
            }

            @Override
            public void response() {
                if (isError) {
                    if (resposneHanler != null)
                        resposneHanler.onError();
                } else {
                    // The save happens in response on the UI thread, before the null check on the
                    // handler, so the store is kept even when no handler is given. An error reply
                    // does not reach this save.
                    ThinkStoreManager.saveStoreJSON(response.toString());
                    if (resposneHanler != null)
                        resposneHanler.onSuccess(response);
                }
            }
        };
        getStoreDetails.execute();
    }

    /**
     * Gets the server time and passes the raw reply to the handler.
     */
    public static void getServerTime(final IAsyncResponse resposneHanler) {
        NetworkAsyncHelper getServerTime = new NetworkAsyncHelper() {

            JSONObject response = null;

            @Override
            public void backgroundTask() {
                this.response = ThinkApi.getServerTime();
                this.isError = isErrorResponse(response);
            }

            @Override
            public void response() {
                if (!isError && resposneHanler != null)
                    resposneHanler.onSuccess(response);
                else if (resposneHanler != null)
                    resposneHanler.onError();
            }
        };
        getServerTime.execute();
    }

    /**
     * A null reply, or a reply whose "error" is true, counts as failure. A missing "error" key
     * reads as false, so a reply without it counts as success.
     */
    private static boolean isErrorResponse(JSONObject response) {
        return response == null ||
                response.optBoolean("error");
    }

    /**
     * Base for every task in this class. Subclasses put the network call in backgroundTask and the
     * callback in response, and keep any data passed between the two in their own fields.
     * AsyncTask makes writes from doInBackground visible in onPostExecute, so isError and those
     * fields need no extra synchronisation.
     */
    abstract static class NetworkAsyncHelper extends AsyncTask<Integer, Integer, Integer> {

        /**
         * Set by backgroundTask and read by response. It starts false, so a task that never sets
         * it reports success.
         */
        boolean isError = false;

        /**
         * Runs {@link #backgroundTask()} on a background thread.
         */
        @Override
        protected Integer doInBackground(Integer... params) {
            backgroundTask();
            // The Integer result is not used; the outcome travels in isError and the subclass
            // fields.
            return null;
        }

        /**
         * Runs on the UI thread after {@link #doInBackground} and calls {@link #response()}.
         * <p/>
         * This method won't be invoked if the task was cancelled.
         */
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            response();
        }

        /**
         * Runs on a worker thread, so it must not touch views.
         */
        public abstract void backgroundTask();

        /**
         * Runs on the UI thread once backgroundTask has finished, so handlers called from here may
         * update views.
         */
        public abstract void response();
    }
}
