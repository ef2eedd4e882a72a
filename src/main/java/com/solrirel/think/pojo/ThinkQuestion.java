/*
 * Models one puzzle question: its answer, category, images, reply prompts and hint words, all
 * parsed from JSON. It also keeps per-question progress flags through ThinkUtils, under keys built
 * from the level id and question id. checkAnswer is the main path: it compares the input with the
 * question's answer, or in hint mode with the current hint image's answer. It then consults the
 * prompts for a closer or default reply, and updates hint progress, the answered flag, the daily
 * count, player statistics and logging. Hint mode walks hintIndex through the hints map, whose
 * entries point at image ids, and marks the question answered only once every hint word is solved.
 */
package com.solrirel.think.pojo;

import com.solrirel.think.activity.ThinkUtils;
import com.solrirel.think.network.ThinkSocial;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ThinkQuestion implements IPromptsGetter, Serializable{
	private String id;
	
	private ArrayList<ThinkImage> images;
	private ArrayList<ThinkPrompt> prompts;
	/**
	 * Maps each hint word to 0 until it is solved in hint mode, then to 1. When every value is 1,
	 * the hint round is complete.
	 */
	private HashMap<String, Integer> WordsAndAnswerStatus;
	private ArrayList<String> hintWords;
	
	/**
	 * Maps a hint index string to an image id, as read from the "hints" object.
	 */
	private HashMap<String, Integer> hintSequenceMap;	
	private int hintIndex;
	private String category;
	private String answer;
	private ThinkLevel level;
	private int levelId;
	private String fileName;
	private String sequence;
	
	private static String QUESTION_ANSWERED_TODAY_KEY = "QUESTION_ANSWERED_TODAY_KEY_XXXX";
	private static String LAST_QUESTION_ANSWERED_TIME_STAMP = "LAST_QUESTION_ANSWERED_TIMESTAMP";

	/**
	 * Requires a non-null level, because it is read before the try. The JSON keys are "c", "a",
	 * "o", "img" and "hints". Level is assigned last inside the try, so a parse failure leaves it
	 * null.
	 */
	public ThinkQuestion(int sequence, JSONObject questionJsonObject, ThinkLevel level, String seq, String fileNme){
		if(questionJsonObject != null){
			this.sequence = seq;
			levelId = level.getId();
			fileName = fileNme;
			try {
				this.id = sequence + "";
				
				this.category = questionJsonObject.getString("c");
				this.answer = questionJsonObject.getString("a");
				// Passes this question to each prompt as its listener.
				this.prompts = ThinkPrompt.getPrompts(questionJsonObject.getJSONArray("o"), this);
				this.images = ThinkImage.getAllQuestionsImages(questionJsonObject.getJSONObject("img"), this);
				extractWords(questionJsonObject.getJSONObject("hints"));
				this.level = level;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// When there is only one image, that image is given every prompt except the default
			// incorrect one.
			if(IsSingleImageQuestion()){
				ArrayList<ThinkPrompt> imagePrompts = new ArrayList<ThinkPrompt>(); 
				ThinkImage image = images.get(0);
				for (ThinkPrompt thinkPrompt : prompts) {
					if(!thinkPrompt.IsDefaultInCorrectPrompt())
						imagePrompts.add(thinkPrompt) ;
				}
				image.setPrompts(imagePrompts);
			}
			// Requires hintWords to be non-null, which means the hints object must contain key
			// "0".
			for (String wrd : hintWords) {
				if(WordsAndAnswerStatus == null)
					WordsAndAnswerStatus = new HashMap<String, Integer>();
				WordsAndAnswerStatus.put(wrd, 0);
			}

		}
	}
	
	public ThinkLevel getLevel(){
		return level;
	}
	
	
	public String getSequence(){
		return sequence;
	}
	
	/**
	 * Reads the hint keys "0", "1", and so on, until the first gap. Each value is an image id, and
	 * the matching image's answer becomes that hint's word. Every id must therefore match an
	 * image, since getHintImage returns null otherwise.
	 */
	private void extractWords(JSONObject hintSequence) {
		int index = 0;
		if(hintSequence.has(index+"")){
			do{
				if(hintSequenceMap == null)
					hintSequenceMap = new HashMap<String, Integer>();
				try {
					hintSequenceMap.put(index + "", hintSequence.getInt(index+""));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ThinkImage img = getHintImage(index+"");
				if(hintWords == null)
					hintWords = new ArrayList<String>();
				hintWords.add(img.getAnswer());
				index++;
			}while(hintSequence.has(index+""));
		}
	}
	
	public void ResetImages() {
	}
	

	
	public ThinkImage getCurrentHintImage() {
		return getHintImage(hintIndex+"");
	}
	
	/**
	 * Besides setting the flag, counts one question toward today's total and syncs the profile
	 * unless the game is over. setAsAnsweredWithoutSync sets only the flag.
	 */
	public void setAsAnswered() {
		ThinkUtils.putBoolean(String.format("TIANSL%sQS%sD%s", getLevel().getId(), "0", this.id), true);
		updateQuestionAnsweredTodayWithCount(1);
		if (!ThinkGame.isGameOver())
			ThinkSocial.syncProfile(null);
	}
	
	public void setAsNotAnswered() {
		ThinkUtils.putBoolean(String.format("TIANSL%sQS%sD%s", getLevel().getId(), "0", this.id), false);

	}
	
	public boolean isAnswered() {
		return ThinkUtils.getBoolean(String.format("TIANSL%sQS%sD%s", getLevel().getId(), "0", this.id));
	}
	
	public void setAsAnsweredWithoutSync() {
		ThinkUtils.putBoolean(String.format("TIANSL%sQS%sD%s", getLevel().getId(), "0", this.id), true);

	}
	
	public ArrayList<ThinkImage> getImages() {
		return images;
	}
	/**
	 * Looks up the image id for a hint index and returns the first image with that id, or null if
	 * none has it. The index must be present in the hints map.
	 */
	private ThinkImage getHintImage(String index) {
		int imageId = hintSequenceMap.get(index);
		for (ThinkImage img : images) {
			if(img.getId() == imageId)
				return img;
		}

		return null;
	}

	public boolean IsSingleImageQuestion() {
		return images.size() == 1;
	}

	@Override
	public String getAnswer(){
		
		return answer;
	}
	
	/**
	 * Sets the hint flag, logs the use with this question's file name, and restarts hint progress
	 * at the first hint.
	 */
	public void setHintUsed(){
		setHintUsed(true);
		ThinkSocial.logHintUsed(fileName);
		hintIndex = 0;
	}
	
	public void setHintUsed(boolean b){
		ThinkUtils.putBoolean(String.format("TIHINTUL%sQS%sD%s", getLevel().getId(), "0", this.id), b);
	}
	
	public void resetHintIndex(){
		hintIndex = 0;
	}
	
	public boolean isHintUsed() {
		return ThinkUtils.getBoolean(String.format("TIHINTUL%sQS%sD%s", getLevel().getId(), "0", this.id));
	}
	
	
	
	/**
	 * Clamps at the last image index. Example: with 3 images, index 2 stays at 2.
	 */
	public void IncrementHintIndex() {
		hintIndex++;
		if(hintIndex >= images.size())
			hintIndex = images.size() - 1;
	}
	
	public int getCurrentHintIndex()
	{
		return hintIndex;
	}
	
	public ThinkImage getImageWithAnswer(String answer) {
		for (ThinkImage thinkImage : images) {
			if(answer.equalsIgnoreCase(thinkImage.getAnswer())){
				return thinkImage;
			}
		}
		return null;
	}
	
	public ArrayList<String> getHintWords() {
		return hintWords;
	}

	public int getHintsWordCount(){
		return hintWords.size();
	}
	
	public ThinkNote getBeforeNote() {
		return level.getNotes(sequence, ThinkNoteEventType.Before);
	}
	public ThinkNote getAfterNote() {
		return level.getNotes(sequence, ThinkNoteEventType.After);
	}
	public String getId() {
		return id;
	}
	public void reset()
	{
		setHintUsed(false);
		ThinkUtils.putBoolean(String.format("TIANSL%sQS%sD%s", getLevel().getId(), "0", this.id), false);
		ThinkUtils.putBoolean(String.format("TIHINTUL%sQS%sD%s", getLevel().getId(), "0", this.id), false);
	}
	public ArrayList<ThinkPrompt> getPrompts() {
		return prompts;
	}
	/**
	 * Decides the status in three steps: a direct comparison, then a prompt search unless that
	 * comparison was an exact match, then progress and statistics updates.
	 */
	public ThinkAnswerStatus checkAnswer(String inputAnswer, boolean isHintModeActive) {
		ThinkAnswerStatus result = new ThinkAnswerStatus();
		result.answerStaus = ThinkAnswerStatus.AnswerStatus.InCorrect;
		ArrayList<ThinkPrompt> usePrompts = null;
		String answerToCheck = null;
		int maxPromptDistance = 100;
		if(isHintModeActive){
			answerToCheck = getCurrentHintImage().getAnswer();
			result = ThinkUtils.checkAnswer(answerToCheck, inputAnswer, result);
			usePrompts = getCurrentHintImage().getPrompts();
		}
		else{
			answerToCheck = getAnswer();
			result = ThinkUtils.checkAnswer(answerToCheck, inputAnswer, result);
			usePrompts = getPrompts();
		}
		ThinkPrompt thinkPrompt;
		
		if(result.answerStaus != ThinkAnswerStatus.AnswerStatus.ExactMatch)
		{
			thinkPrompt = ThinkPrompt.findThinkPrompt(inputAnswer, usePrompts, maxPromptDistance);
			
			// && binds tighter than ||, so a found prompt wins either if it is closer than the
			// direct comparison or if it is the default incorrect prompt. The winning prompt's
			// answer flag then sets the status.
			if(thinkPrompt != null && thinkPrompt.getPromptDistance() < result.answerDistance || thinkPrompt != null && thinkPrompt.IsDefaultInCorrectPrompt() ){
				result.answerStaus = thinkPrompt.isIsAnswer() ? ThinkAnswerStatus.AnswerStatus.Correct : ThinkAnswerStatus.AnswerStatus.InCorrect;
				result.prompt = thinkPrompt;
			}
		}
		
		//check if the word was a right answer				
		if(result.answerStaus == ThinkAnswerStatus.AnswerStatus.Correct || result.answerStaus == ThinkAnswerStatus.AnswerStatus.ExactMatch){	
			// Hint-mode example: with hint words w1 and w2 both at 0, solving w1 gives {1,0}, so
			// the question stays open and the index moves to 1. Solving w2 makes every value 1,
			// and the question is marked answered.
			boolean moveToNextQuestion = !isHintModeActive;
			if (isHintModeActive){
				moveToNextQuestion = true;
				WordsAndAnswerStatus.put(answerToCheck, 1);
				IncrementHintIndex();
				for (int i : WordsAndAnswerStatus.values()) {
					moveToNextQuestion &= i != 0;
					if(!moveToNextQuestion)
						break;
				}
			}
			
			if(moveToNextQuestion)
				setAsAnswered();
			
				// This if is not nested under the one above. In hint mode the attempt count rises
				// only when the last hint word is solved, while outside hint mode it rises on
				// every call further down.
				if(isHintModeActive && moveToNextQuestion)
				ThinkPlayer.getPlayer().incrementAttemptCount();
		}	
		else {
			// Requires a default incorrect prompt among the prompts, because its attempt count is
			// read here.
			ThinkPlayer.getPlayer().updateToughestQuestion(String.format("\"%s\" (%s)", answer, category.toLowerCase()), getDefaultIncorrectPrompt().getAnswerAttempts());
			ThinkSocial.logIncorrectWord(inputAnswer, getFileName(), isHintModeActive ? getCurrentHintImage().getFileName() : "");
		}
		
		if(!isHintModeActive)
			ThinkPlayer.getPlayer().incrementAttemptCount();
		
		
		return result;
	}
	
	/**
	 * Returns the first prompt without options, or null if there is none.
	 */
	private ThinkPrompt getDefaultIncorrectPrompt() {
		for (int i = 0; i < getPrompts().size(); i++) {
			ThinkPrompt thinkPrompt = getPrompts().get(i);
			if(thinkPrompt.IsDefaultInCorrectPrompt())
				return thinkPrompt;
		}			
		return null;
	}
	
	public String getCategory() {
		return category;
	}
	public String getFileName() {
		return fileName;
	}
	
	public boolean isFirstQuestion(){
		// Compares this question's id, ignoring case, with the id of the level's first question.
		return level.getQuestions().get(0).getId().equalsIgnoreCase(this.getId());
	}
	
	/**
	 * Running the update with 0 first resets any count left from an earlier day before the count
	 * is read.
	 */
	public static int getQuestionsAnsweredToday(){
		updateQuestionAnsweredTodayWithCount(0);
		return ThinkUtils.getInteger(QUESTION_ANSWERED_TODAY_KEY);
	}

	/**
	 * Adds value to the stored count when the stored timestamp falls on today's calendar date;
	 * otherwise the count starts over at value. The timestamp is then set to now. Example: 4
	 * stored yesterday plus 1 gives 1, while 4 stored today plus 1 gives 5.
	 */
	public static void updateQuestionAnsweredTodayWithCount(int value) {
		Calendar calender = Calendar.getInstance();
		long lastQuestionAnsweredTS = ThinkUtils.getLong(LAST_QUESTION_ANSWERED_TIME_STAMP);
		Calendar cal1 = Calendar.getInstance();
		cal1.setTimeInMillis(lastQuestionAnsweredTS);
		boolean hasDayChanged = true;

		if(calender.get(Calendar.DAY_OF_MONTH) == cal1.get(Calendar.DAY_OF_MONTH) && calender.get(Calendar.MONTH) == cal1.get(Calendar.MONTH) &&
				calender.get(Calendar.YEAR) == cal1.get(Calendar.YEAR))
			hasDayChanged = false;

		int count = hasDayChanged ? value : value + ThinkUtils.getInteger(QUESTION_ANSWERED_TODAY_KEY); 
		ThinkUtils.putInteger(QUESTION_ANSWERED_TODAY_KEY, count);
		ThinkUtils.putLong(LAST_QUESTION_ANSWERED_TIME_STAMP, calender.getTimeInMillis());
	}

	/**
	 * Splits on single spaces, tries the longest words first, and returns the first non-answer
	 * option prompt that matches a word, or null. Example: "big red apple" is tried as "apple",
	 * "big", "red", since Arrays.sort keeps equal-length words in their original order.
	 */
	public ThinkPrompt getPromptForUserInputWordThatIsPartOfAnswer(String inputAnswer) {
		ThinkPrompt userInputWordRelatedPrompt = null;
		String[] words = inputAnswer.split(" ");
		if(words.length > 1){
			Comparator<String> comparator = new Comparator<String>() {
				@Override
				public int compare(String arg0, String arg1) {
					// Orders by descending length.
					return arg0.length() > arg1.length() ? -1 : arg0.length() < arg1.length() ? 1 : 0;
				}
			};
			Arrays.sort(words, comparator);
		}


		for (String userInputWord : words) {
			userInputWord = userInputWord.trim();
			int promptDistance = 100;
			userInputWordRelatedPrompt = ThinkPrompt.findNonAnswerPromptWithOption(userInputWord, prompts, promptDistance); 
			if(userInputWordRelatedPrompt != null)
				break;
		}
		return userInputWordRelatedPrompt;
	}
}
