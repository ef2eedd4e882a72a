/*
 * Loads free-credit offers from the "fcr" array of a stored or bundled JSON file into a static
 * cached list and grants credits from them to the shared ThinkPlayer. An offer needing one
 * question pays once per level, question series and question sequence, with boolean flags kept
 * through ThinkUtils recording what was paid. Offers needing more questions pay when today's
 * answered count equals their threshold. The "Complete Levels" offer pays once per level and
 * series. Descriptions are templates: "<cr>" is replaced by the credit amount and "<rem>" by the
 * questions still needed today.
 */
package com.solrirel.think.pojo;

import android.content.Context;

import com.solrirel.think.activity.ThinkUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThinkFreeCreditsItem implements Comparator<ThinkFreeCreditsItem>{
	
	private boolean isActionable;
	private String name, description;
	private int creditsEarned, questionsToAnswer, sequenceId;
	/**
	 * Shared by every caller; filled by getAllFreeCredits and also updated in place when a
	 * multi-question offer rewrites its description.
	 */
	private static ArrayList<ThinkFreeCreditsItem> allItems=null;

	
	private static String FREE_CREDITS_FILE_NAME = "frcr.db";
	private static String FREE_CREDIT_ITEM_NAME_KEY = "n";
	private static String FREE_CREDIT_ITEM_DESCRIPTION_KEY = "d";
	private static String FREE_CREDIT_ITEM_CREDITS_TO_GRANT_KEY = "c";
	private static String FREE_CREDIT_ITEM_IS_ACTIONABLE_KEY = "a";
	private static String FREE_CREDIT_ITEM_QUESTIONS_TO_ANSWER_KEY = "q";
	private static String FREE_CREDIT_ITEM_SEQUENCEID_KEY = "sid";
	
	public ThinkFreeCreditsItem()
	{
	}
	
	public ThinkFreeCreditsItem(JSONObject json)
	{
		name = json.optString(FREE_CREDIT_ITEM_NAME_KEY);
		description = json.optString(FREE_CREDIT_ITEM_DESCRIPTION_KEY);
		creditsEarned = json.optInt(FREE_CREDIT_ITEM_CREDITS_TO_GRANT_KEY);
		isActionable = json.optBoolean(FREE_CREDIT_ITEM_IS_ACTIONABLE_KEY);
		// -1 marks a missing "q" key. Offers with -1 or 0 take neither branch in
		// provideCreditsForAnsweringQuestions.
		questionsToAnswer = (json.has(FREE_CREDIT_ITEM_QUESTIONS_TO_ANSWER_KEY) ? json.optInt(FREE_CREDIT_ITEM_QUESTIONS_TO_ANSWER_KEY) : -1);
		sequenceId = json.optInt(FREE_CREDIT_ITEM_SEQUENCEID_KEY);
	}
	public static ArrayList<ThinkFreeCreditsItem> getAllFreeCredits() {
		String fileContent;
		// The cache is reused only when non-empty, so an empty or failed load triggers a fresh
		// read on the next call.
		if(allItems != null && allItems.size()>0)
			return allItems;
		if (ThinkUtils.isFileExists(FREE_CREDITS_FILE_NAME)) {
            fileContent = ThinkUtils.deSerializeString(FREE_CREDITS_FILE_NAME);
        } else {
            fileContent = ThinkUtils.deserializeJSONFromAssets(FREE_CREDITS_FILE_NAME).toString();
        }
		try {
			// If parsing fails, the trace is printed and allItems keeps its previous value.
			JSONArray freeCreditsArray = new JSONObject(fileContent).getJSONArray("fcr");
			allItems =  getFreeCreditsFromArray(freeCreditsArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return allItems;
	}
	
	/**
	 * Entries that are not JSON objects are skipped.
	 */
	private static ArrayList<ThinkFreeCreditsItem> getFreeCreditsFromArray(JSONArray arr)
	{
		ArrayList<ThinkFreeCreditsItem> freeCreditsList = new ArrayList<ThinkFreeCreditsItem>();
		for(int index = 0; index<arr.length(); index++)
		{
			try {
				ThinkFreeCreditsItem creditsItem = new ThinkFreeCreditsItem(arr.getJSONObject(index));
				freeCreditsList.add(creditsItem);
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		}
		
		return freeCreditsList;
	}
	
	public static void provideCreditsForAnsweringQuestions(Context context, int levelId, String sequenceId)
	{
		ArrayList<ThinkFreeCreditsItem> list = ThinkFreeCreditsItem.getAllFreeCredits();
		ArrayList<ThinkFreeCreditsItem> multipleQuestionItemsList = new ArrayList<ThinkFreeCreditsItem>();
		for (ThinkFreeCreditsItem item: list)
		{
			// The awarded flag is keyed only by level, series and question, so once the first
			// single-question offer sets it, later such offers in the same loop pay nothing.
			if(item.questionsToAnswer == 1)
			{
				if(!checkIfCreditsAlreadyAwardedForQuestion(levelId, sequenceId))
				{
					item.provideCredits(context);
					setCreditAwardedForQuestion(levelId, sequenceId);
				}
			}
			else if(item.questionsToAnswer>1)
			{
				multipleQuestionItemsList.add(item);
			}
		}
		
		// Multi-question offers are evaluated only after the loop has collected them.
		checkForOtherQuestionsAnsweredBasedFreeCreditsToGrant(context, multipleQuestionItemsList);
	}
	
	private static boolean checkIfCreditsAlreadyAwardedForQuestion(int levelId, String questionSequence)
	{
		// Level 3 with sequence "7" yields "TIQUIZCREDITAWARDEDUL3QS" + series + "D7". This format
		// must match setCreditAwardedForQuestion exactly, or the flag is never found.
		String key = String.format("TIQUIZCREDITAWARDEDUL%sQS%sD%s", levelId+"",ThinkUtils.getQuestionSeriesToUse(),questionSequence);
		return ThinkUtils.getBoolean(key);
	}
	
	private static void setCreditAwardedForQuestion(int levelId, String questionSequenceId)
	{
		String key = String.format("TIQUIZCREDITAWARDEDUL%sQS%sD%s",levelId+"",ThinkUtils.getQuestionSeriesToUse(),questionSequenceId);
		ThinkUtils.putBoolean(key, true);
	}
	
	private static void checkForOtherQuestionsAnsweredBasedFreeCreditsToGrant(Context context, ArrayList<ThinkFreeCreditsItem> multipleQuestionItemsList)
	{
		for (ThinkFreeCreditsItem item:multipleQuestionItemsList)
		{
			// Equality rather than >= means payment happens only on the call where today's count
			// reaches the threshold exactly. The rewritten description has no template tokens, so
			// formatDescription leaves it unchanged.
			if(item.questionsToAnswer == ThinkQuestion.getQuestionsAnsweredToday())
			{
				item.provideCredits(context);
				item.description = String.format("You received %s credits today", NumberFormat.getInstance().format(item.creditsEarned));
			}
		}
	}
	
	/**
	 * Looked up by display name, ignoring case; returns null when no offer has that name.
	 */
	public static ThinkFreeCreditsItem watchAnAdItem()
	{
		for (ThinkFreeCreditsItem item:getAllFreeCredits())
		{
			if(item.name.equalsIgnoreCase("Watch a Video Ad"))
			{
				return item;
			}
		}
		return null;
	}
	
	private void provideCredits(Context context)
	{
		ThinkPlayer.getPlayer().incrementCreditsCount(context, creditsEarned);
	}
	
	private static ThinkFreeCreditsItem getChapterCompletionItem()
	{
		ArrayList<ThinkFreeCreditsItem> arr = getAllFreeCredits();
		for (ThinkFreeCreditsItem item:arr)
		{
			if(item.name.equalsIgnoreCase("Complete Levels"))
			{
				return item;
			}
		}
		return null;
	}
	
	public static void checkAndAwardCreditsForLevelCompletion(Context context, int levelId)
	{
		// Credits are granted before the flag is stored, and both key helpers must build the same
		// string.
		if(!checkIfCreditsAwardedForLevel(levelId))
		{
			getChapterCompletionItem().provideCredits(context);
			setCreditsAwaredForLevel(levelId);
		}
	}
	
	private static void setCreditsAwaredForLevel(int levelId)
	{
		// Level 5 yields "TILEVELCREDITAWARDEDUL5QS" followed by the current series.
		String key = String.format("TILEVELCREDITAWARDEDUL%sQS%s",levelId+"",ThinkUtils.getQuestionSeriesToUse());
		ThinkUtils.putBoolean(key, true);
	}
	
	private static boolean checkIfCreditsAwardedForLevel(int levelId)
	{
		String key = String.format("TILEVELCREDITAWARDEDUL%sQS%s",levelId+"",ThinkUtils.getQuestionSeriesToUse());
		return ThinkUtils.getBoolean(key);
	}
	
	private String formatDescription(String desc)
	{
		String newString = desc.replace("<cr>", creditsEarned+"");
		int questionLeft = questionsToAnswer - ThinkQuestion.getQuestionsAnsweredToday();
		// split drops trailing empty parts, so a template that ends with "<rem>" gives a length of
		// 1 and never switches to the received text. Example: "Answer <rem> more for <cr>" with 10
		// credits, 5 required and 2 answered gives "Answer 3 more for 10".
		int len = newString.split("<rem>").length;
		newString = newString.replace("<rem>", questionLeft+"");
		if(len>1 && questionLeft<=0)
		{
			// Replaces the whole text once the remaining count reaches zero or below.
			newString = String.format("You received %d credits today.", creditsEarned);
		}
		return newString;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		// Formats on every call, so the remaining count follows today's answers.
		return formatDescription(description);
	}

	public int getCreditsEarned() {
		return creditsEarned;
	}

	public int getQuestionsToAnswer() {
		return questionsToAnswer;
	}

	public boolean isActionable() {
		return isActionable;
	}

	@Override
	public int compare(ThinkFreeCreditsItem lhs, ThinkFreeCreditsItem rhs) {
		// Actionable offers sort first; ties go by ascending sequence id, so ids 4 and 2 with
		// equal flags order as 2, 4.
		if(lhs.isActionable == rhs.isActionable)
			return lhs.sequenceId<=rhs.sequenceId?(lhs.sequenceId<rhs.sequenceId?-1:0):1;
		else
			return lhs.isActionable?-1:1;
	}
}
