/*
 * Loads a list of credit-redemption offers from the "cr" array of a JSON object and caches it in a
 * static field. The JSON comes from a stored file when ThinkUtils reports one exists, and
 * otherwise from the bundled asset with the same name. Each offer checks whether the player's
 * remaining credits cover its cost, then redeem applies its effects to the shared ThinkPlayer. The
 * confirmation text, already-redeemed check and event name all use the same precedence: platinum
 * first, then premium, then ad-free, then hints. As a Comparator, offers sort by ascending
 * sequence id.
 */
package com.solrirel.think.pojo;

import android.content.Context;

import com.solrirel.think.activity.ThinkUtils;

import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThinkCreditRedemptionItem implements Comparator<ThinkCreditRedemptionItem> {

    private static final String CREDITS_REDEMPTION_FILE_NAME = "crred.db";
    private String name, description;
    private int creditPointsRequired, hintsCount, sequenceId;
    private boolean isPremium, isPlatinum, isAdFree;
    /**
     * Shared by every caller. Stays null until a load parses successfully.
     */
    private static ArrayList<ThinkCreditRedemptionItem> allItems = null;

    {
        creditPointsRequired = hintsCount = -1;
        isPremium = isPlatinum = isAdFree = false;
        sequenceId = 0;
    }

    /**
     * Any missing key falls back to the opt default: 0 for ints, false for booleans and an empty
     * string for strings.
     */
    public ThinkCreditRedemptionItem(JSONObject jsonObject) {
        sequenceId = jsonObject.optInt("sid");
        name = jsonObject.optString("n");
        description = jsonObject.optString("d");
        creditPointsRequired = jsonObject.optInt("c");
        hintsCount = jsonObject.optInt("h");
        isPremium = jsonObject.optBoolean("prem");
        isPlatinum = jsonObject.optBoolean("plat");
        isAdFree = jsonObject.optBoolean("no-ads");
    }

    public static ArrayList<ThinkCreditRedemptionItem> getAllItems() {
        String fileContent;
        // The cache is reused only when it is non-empty, so a failed parse or an empty "cr" array
        // makes every call read and parse the file again.
        if (allItems != null && allItems.size() > 0)
            return allItems;
        if (ThinkUtils.isFileExists(CREDITS_REDEMPTION_FILE_NAME)) {
            fileContent = ThinkUtils.deSerializeString(CREDITS_REDEMPTION_FILE_NAME);
        } else {
            fileContent = ThinkUtils.deserializeJSONFromAssets(CREDITS_REDEMPTION_FILE_NAME).toString();
        }
        try {
            // If the content is not valid JSON or has no "cr" array, the trace is printed and
            // allItems keeps its previous value, which is null before the first successful load.
            JSONArray itemsArray = new JSONObject(fileContent).getJSONArray("cr");
            allItems = getRedemptionItemsFromArray(itemsArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return allItems;
    }

    /**
     * An element that is not a JSON object is skipped, so the returned list can be shorter than
     * the array.
     */
    private static ArrayList<ThinkCreditRedemptionItem> getRedemptionItemsFromArray(JSONArray arr) {
        ArrayList<ThinkCreditRedemptionItem> itemsList = new ArrayList<>();
        for (int index = 0; index < arr.length(); index++) {
            try {
                ThinkCreditRedemptionItem creditRedemptionItem = new ThinkCreditRedemptionItem(arr.getJSONObject(index));
                itemsList.add(creditRedemptionItem);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return itemsList;
    }

    public boolean canRedeem() {
        // The test is inclusive, so with 50 credits left an offer costing 50 is redeemable.
        return ThinkPlayer.getPlayer().getCreditsRemaining() >= creditPointsRequired;
    }

    /**
     * Does not check canRedeem. Effects add up: one offer can deduct credits, add hints and set
     * any of the three flags in a single call.
     */
    public void redeem(Context context) {
        ThinkPlayer player = ThinkPlayer.getPlayer();
        player.decrementCredits(context, creditPointsRequired);
        player.incrementHints(context, hintsCount);
        if (isAdFree)
            player.setAdRemoved(context);
        if (isPremium)
            player.setPurchasedPremium(context);
        if(isPlatinum)
            player.setPurchasedPlatinum(context);
    }

    /**
     * Returns an empty string for an offer with no flag and no positive hint count. Example: cost
     * 20 with 3 hints gives "Redeem 20 credits for 3 hints?", and with 1 hint the "s" is dropped.
     */
    public String getConfirmationMessage() {
        return isPlatinum ? String.format("Redeem %d credits to upgrade to Platinum (ad-free and Unlimited hints)?",creditPointsRequired)
                : isPremium ? String.format("Redeem %d credits to upgrade to Premium (ad-free and 10 hints)?", creditPointsRequired)
                : isAdFree ? String.format("Redeem %d credits to have an ad-free experience?", creditPointsRequired)
                : hintsCount > 0 ? String.format("Redeem %d credits for %d hint%s?", creditPointsRequired, hintsCount,hintsCount==1?"":"s") : "";
    }

    public boolean alreadyRedeemed(Context context) {
        ThinkPlayer player = ThinkPlayer.getPlayer();
        // Hint-only offers always report false here.
        return isPlatinum ? player.hasPurchasedPlatinum(context)
                : isPremium ? player.hasPurchasedPremium(context)
                : isAdFree ? player.hasAdRemoved(context) : false;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getCreditPointsRequired() {
        return creditPointsRequired;
    }

    public int getHintsCount() {
        return hintsCount;
    }

    public int getSequenceId() {
        return sequenceId;
    }

    public boolean isPremium() {
        return isPremium;
    }

    public boolean isPlatinum() {
        return isPlatinum;
    }

    public boolean isAdFree() {
        return isAdFree;
    }

    @Override
    public int compare(ThinkCreditRedemptionItem lhs, ThinkCreditRedemptionItem rhs) {
        // Uses comparisons rather than subtraction, so ids of opposite sign far apart cannot
        // overflow.
        return lhs.getSequenceId() > rhs.getSequenceId() ? 1 :
                lhs.getSequenceId() < rhs.getSequenceId() ? -1 : 0;
    }

    public String getEventName() {
        // Any offer without a flag and with more than one hint maps to "Redeem3Hints", whatever
        // its actual count; 0 or 1 hint maps to "Redeem1Hint".
        return isPlatinum?"RedeemPlatinum":isPremium?"RedeemPremium"
                :isAdFree?"RedeemAdFree"
                :getHintsCount()>1?"Redeem3Hints":"Redeem1Hint";
    }
}
