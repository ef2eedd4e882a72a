/*
 * Loads one level from JSON: its id and name, then the question series picked by ThinkUtils. That
 * series holds a "questions" object of numbered file names and a "notes" object that becomes a map
 * of ThinkNote. Once loaded, the question list drives progress. The first unanswered question is
 * the current one, the level is complete when none is left, and progress is the answered fraction.
 * Notes are found by scanning numbered keys for a matching question sequence and event type.
 */
package com.solrirel.think.pojo;

import com.solrirel.think.activity.ThinkUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * A level of the Think game, loaded from the question series selected for use.
 *
 */
public class ThinkLevel{

	
	private int id;
	private String name;
	private String description;
	private HashMap<String, ThinkNote> notesMap;
	private ArrayList<ThinkQuestion> questions = null;
	private double percentile = 0;

	
	public ThinkLevel(JSONObject levelJson)
	{
		// A null JSON leaves every field at its default. A JSONException stops loading at that
		// step, so the questions or the notes may stay null.
		if (levelJson != null) {
			try {
				
				id = levelJson.getInt("id");
				name = levelJson.getString("name");		
				
				JSONObject obj = levelJson.getJSONObject("series");
				
				// obj now points at the chosen series; both "questions" and "notes" must exist in
				// it, or loading stops with a JSONException.
				obj = obj.getJSONObject(getQuestionSeriesToUse());
				loadQuestions(obj.getJSONObject("questions"));
				notesMap = ThinkNote.getNotes(obj.getJSONObject("notes"),this); 
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}



	public String getName() {
		return name;
	}



	public String getDescription() {
		return description;
	}



	public int getId() {
		return id;
	}



	public ArrayList<ThinkQuestion> getQuestions() {
		return questions;
	}
	
	
	private void loadQuestions(JSONObject questionsObject) throws JSONException
	{
		// Keys "0", "1" and so on are read until the first gap. Each value is a file name whose
		// JSON, loaded through ThinkUtils, must hold a "question" object. Without key "0" the list
		// stays null rather than empty.
		questions = null;
		int count = 0;
		int maxAnswerLength = 0;
		
		String questionSequenceNumber = count+"";
		if (questionsObject.has(questionSequenceNumber)) {
			do
			{
				questionSequenceNumber = count+"";
				String fileName = questionsObject.getString(questionSequenceNumber);
				JSONObject questionObject = ThinkUtils.getQuestionJsonObject(fileName);
					
					// The loop count is passed both as an int and as its string form, the
					// question's sequence number.
					ThinkQuestion question = new ThinkQuestion(count,questionObject.getJSONObject("question"),this,questionSequenceNumber,fileName);

					if(question.getAnswer().length() > maxAnswerLength)
					{
						maxAnswerLength= question.getAnswer().length();
					}
					if(questions == null)
					{
						questions = new ArrayList<ThinkQuestion>();
					}
					questions.add(question);
				
				count++;
				
			} while (questionsObject.has(count+""));
		}
	}
	
	public ThinkQuestion getCurrentUnAnsweredQuestion()
	{
		// Scans in load order, so the current question is the lowest-numbered one not yet
		// answered.
		for (int i=0; i<questions.size(); i++)
		{
			ThinkQuestion aQuestion = questions.get(i);
			if(aQuestion.isAnswered() == false)
			{
				return aQuestion;
			}
		}
		return null;
	}
	
	public boolean IsCompleted()
	{
		return  getCurrentUnAnsweredQuestion() == null;
	}
	
	
	
	public String getQuestionSeriesToUse()
	{
		return ThinkUtils.getQuestionSeriesToUse();
	}
	
	public ThinkNote getNotes(String questionSequence, ThinkNoteEventType noteType)
	{
		if (notesMap !=null) {
			// Assumes the keys run from "0" to size-1. Returns the first note whose question
			// sequence matches, ignoring case, and whose event type is equal.
			for (int i=0; i < notesMap.keySet().size(); i++)
			{
				ThinkNote aNote = notesMap.get(i+"");
				if(aNote.getQuestionSequence().equalsIgnoreCase(questionSequence) && aNote.getEventType() == noteType)
				{
					return aNote;
				}
			}
		}
		return null;

	}
	
	
	
	public ThinkNote getNextNote(ThinkNote thinkNote) {
		// Starts one past the given note's number: for note "2" in a map of five notes, only keys
		// "3" and "4" are checked.
		int noteSequence=Integer.parseInt(thinkNote.getNoteSequence())+1;
		for (; noteSequence<notesMap.keySet().size(); noteSequence++)
		{
		ThinkNote aNote = notesMap.get(noteSequence+"");
		if(aNote.getQuestionSequence().equalsIgnoreCase(thinkNote.getQuestionSequence()) && aNote.getEventType() == thinkNote.getEventType())
		{
		return aNote;
		}
		}
		return null;
	}



	/**
	 * 
	 * @return float progress percentage. This will be calculated based on the question answered and here user gets the percentage of
	 * the level completed.
	 */
	public float getProgressPercentage(){
		// Gives a fraction, not a 0 to 100 value: 3 answered of 4 gives 0.75. An empty list gives
		// 0/0, which is NaN in float division.
		float total = questions.size();
		int answerd =0;
		for (ThinkQuestion quiz : questions) {
			if(quiz.isAnswered()){
				answerd++;
			}
		}
		return ((float) answerd/total);
	}


	@Override
	public String toString() {
		return "ThinkLevel [id=" + id + ", name=" + name + ", description="
				+ description + ", notesMap=" + notesMap  + ", questions="
				+ questions + "]";
	}
	
	public boolean isUnlocked() {
		// Every level reports itself as unlocked.
		return true;
	}
	
	
	public void reset() {

		for (ThinkQuestion quiz : getQuestions()) {
			quiz.reset();
		}
		
	}
	
	
	public int getQuestionsInLevel() {
		return questions.size();
		}
	
	public void setPercenTile(double newPercentile) {
		this.percentile = newPercentile;
	}
	
	public float getLevelPercentile() {
		// Stored as a double by setPercenTile and narrowed to float on read.
		return (float) this.percentile;
	}
	
}
