/*
 * Parses a question's reply prompts from JSON and picks the one that fits a player's typed answer.
 * Each prompt carries candidate message texts, option words that input is compared against, and a
 * flag telling whether a match counts as a correct answer. A prompt with no options acts as the
 * default reply to wrong answers. findThinkPrompt scores each option prompt through
 * checkIfOptionMatches, which records the closest option distance on the prompt, and keeps the
 * closest match. It falls back to the default prompt only on every Nth call, counted by that
 * prompt's attempt counter.
 */
package com.solrirel.think.pojo;

import com.solrirel.think.Constants;
import com.solrirel.think.activity.ThinkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThinkPrompt
{
	private List<String> message; 
	private List<String> options; 
	private String answer;
	private boolean IsAnswer;
	private int answerAttempts;
	/**
	 * Overwritten by checkIfOptionMatches whenever an option matches. It starts at 100, the same
	 * ceiling the search uses.
	 */
	private int promptDistance = 100;
	private IPromptsGetter thinkPromptListener;
	
	private ThinkPrompt(){thinkPromptListener = null;};
	
	/**
	 * Reads the keys "m" (messages), "t" (options) and "a" (answer flag). A parse failure leaves
	 * the remaining fields unset, but the listener is still stored because it is assigned after
	 * the try.
	 */
	public ThinkPrompt(JSONObject promptJsonObject, IPromptsGetter questionObjectListener){
		try {
			this.message = ThinkUtils.getStringList(promptJsonObject.getJSONArray("m"));
			this.options = ThinkUtils.getStringList(promptJsonObject.getJSONArray("t"));			
			this.IsAnswer = promptJsonObject.getBoolean("a");			

		} catch (JSONException e) {
			e.printStackTrace();
		}	
		thinkPromptListener = questionObjectListener;		
	}	
	public static ArrayList<ThinkPrompt> getPrompts(JSONArray promptsObj, IPromptsGetter questionObjectListener) {
		ArrayList<ThinkPrompt> allPrompts = new ArrayList<ThinkPrompt>(); 
		for(int i = 0; i < promptsObj.length(); i++){
			try {
				ThinkPrompt prompt = new ThinkPrompt(promptsObj.getJSONObject(i), questionObjectListener);
				allPrompts.add(prompt);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return allPrompts;
	}
	
	public String getMessage() {
		// Picks a message at random on each call, so repeated calls can return different texts.
		// Returns null when there are no messages.
		return message == null || message.size() == 0 ? null : message.get(new Random().nextInt(100) % message.size());
	}
	public List<String> getOptions() {
		return options;
	}
	public String getAnswer() {
		return answer;
	}	
	public boolean isIsAnswer() {
		return IsAnswer;
	}
	public boolean IsDefaultInCorrectPrompt(){
		return options == null || options.size() == 0;
	}
	public int getAnswerAttempts(){ 
		return answerAttempts; 
	}
	public Object getThinkPromptListener() {
		return thinkPromptListener;
	}
	
	public static ThinkPrompt findThinkPrompt(String inputAnswer, ArrayList<ThinkPrompt> thinkPrompts, int MaxPromptDistance) {
		int maxPromptDistance = MaxPromptDistance;
		ThinkPrompt matchedPrompt = null;
		
		if(thinkPrompts != null){
			ThinkPrompt defaultIncorrectThinkPrompt = null;
		
			for (ThinkPrompt thinkPrompt : thinkPrompts) {
				
				//if default in correct prompt then increase the incorrect attempts by one and add the prompt as the default wrong prompt if its time
				if(thinkPrompt.IsDefaultInCorrectPrompt()){
					// The counter grows on every search call, whether or not anything matches.
					// With N = INCORRECT_ANSWERS_TO_SHOW_DEFAULT_PROMPT, the default prompt is
					// offered only on calls N, 2N, 3N and so on.
					thinkPrompt.answerAttempts++;
					if(thinkPrompt.answerAttempts % Constants.INCORRECT_ANSWERS_TO_SHOW_DEFAULT_PROMPT == 0){
						defaultIncorrectThinkPrompt = thinkPrompt;
					}
					continue;
				}
								
				// checkIfOptionMatches runs first and updates promptDistance, so the comparison
				// uses the fresh value, and >= lets a later prompt win a tie. Example: with
				// ceiling 100, A at distance 3 lowers the ceiling to 3, B at 3 replaces A, and C
				// at 5 is rejected.
				if(checkIfOptionMatches(inputAnswer, thinkPrompt) != null && maxPromptDistance >= thinkPrompt.promptDistance){					
					maxPromptDistance = thinkPrompt.promptDistance;
					matchedPrompt  = thinkPrompt;
				}
			}
			
			if(matchedPrompt == null){
				matchedPrompt = defaultIncorrectThinkPrompt;
			}
			
			
		}
		return matchedPrompt;
	}

	private static ThinkPrompt checkIfOptionMatches(String inputAnswer, ThinkPrompt thinkPrompt) {
		int smallerD = 100;
		boolean answerMatched = false;
		// Requires non-null options. The distance starts at 100 on each call and is lowered only
		// by options not judged InCorrect.
		for (String option : thinkPrompt.options) {
			ThinkAnswerStatus result = new ThinkAnswerStatus();
			result = ThinkUtils.checkAnswer(option, inputAnswer, result);
			if(result.answerStaus != ThinkAnswerStatus.AnswerStatus.InCorrect){
				smallerD = Math.min(smallerD, result.answerDistance);
				thinkPrompt.promptDistance = smallerD;
				answerMatched = true;
			}			
		}
		
		return answerMatched ? thinkPrompt : null; 
	}

	@Override
	public String toString() {
		return "ThinkPrompt [message=" + message + ", options=" + options
				+ ", answer=" + answer + ", IsAnswer=" + IsAnswer
				+ ", answerAttempts=" + answerAttempts
				+ ", thinkPromptListener=" + thinkPromptListener + "]";
	}
	public int getPromptDistance() {
		return promptDistance;
	}
	
	public static ThinkPrompt findNonAnswerPromptWithOption(String userInputWord,  ArrayList<ThinkPrompt> promptsList, int distance){
		ArrayList<ThinkPrompt> arrNonAnswerPrompt = null;
		
		for (ThinkPrompt thinkPrompt : promptsList) {
			// Keeps only prompts that have options and don't count as answers. If none qualify,
			// the null list makes findThinkPrompt return null. Because default prompts are
			// excluded, their attempt counters are left untouched.
			if(!thinkPrompt.IsDefaultInCorrectPrompt() && !thinkPrompt.IsAnswer){
				if(arrNonAnswerPrompt == null)
					arrNonAnswerPrompt = new ArrayList<ThinkPrompt>();
				arrNonAnswerPrompt.add(thinkPrompt);
			}	 
		}
		
		return findThinkPrompt(userInputWord, arrNonAnswerPrompt, distance);
	}
}
