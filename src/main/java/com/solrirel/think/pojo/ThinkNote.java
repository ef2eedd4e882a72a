/*
 * Builds note objects from a JSON map keyed by consecutive index strings, and holds each note's
 * event timing, linked question sequence, message text, optional image and font settings. getNotes
 * walks the keys "0", "1", and so on, and constructs one ThinkNote per entry. It stamps each note
 * with its key as the note sequence. Each note also keeps its level, so getNextNote can ask that
 * level for the following note.
 */
package com.solrirel.think.pojo;

import com.solrirel.think.activity.ThinkUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ThinkNote {
    private ThinkNoteEventType eventType;
    private String questionSequence;
    private String message; 
    private String noteSequence;
    private String imageFileName;
    private int fontColor;
    private float fontSize;
    private ThinkLevel level; 
	/**
	 * Stops at the first missing index, so keys after a gap are never read. Returns null rather
	 * than an empty map when key "0" is absent. An entry that fails to parse is skipped, but the
	 * index still advances.
	 */
	public static HashMap<String, ThinkNote> getNotes(JSONObject notesJson, ThinkLevel level) {
		HashMap<String, ThinkNote> thinkNotes= null;
		int index = 0;
		if(notesJson.has(index+"")){
			do{
				String id  = index+"";
				try {
					JSONObject jsonObject = notesJson.getJSONObject(id);
					ThinkNote note = new ThinkNote(jsonObject, level);
					note.setNoteSequence(id);
					if(thinkNotes == null)
						thinkNotes = new HashMap<String, ThinkNote>();
					thinkNotes.put(id, note);
				} catch (JSONException e) {
					e.printStackTrace();
				}				
				index++;
			}while(notesJson.has(index+""));
		}
		return thinkNotes;
	}	
	
	public ThinkNote(JSONObject jsonObject, ThinkLevel level) {
		if(jsonObject != null){
			try {
				// An event other than "before" or "after" (in any case) leaves eventType null.
				if(jsonObject.getString("event").equalsIgnoreCase("before")){
					eventType = ThinkNoteEventType.Before;
				}
				else if(jsonObject.getString("event").equalsIgnoreCase("after")){
					eventType = ThinkNoteEventType.After;
				}
				
				questionSequence = jsonObject.getString("ques_seq");
				// optString yields an empty string when "image" is absent, and isImagePresent
				// treats that as no image.
				imageFileName = jsonObject.optString("image");
				message = jsonObject.getString("message");
				fontColor = ThinkUtils.getColorFromString(jsonObject.getJSONObject("font").getString("color"));
				// The size is read as a long, so a fractional size loses its fraction before it is
				// widened to float.
				fontSize = jsonObject.getJSONObject("font").getLong("size");
				this.level = level;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public String[] getMessageLines() {
		return message.split("\\r?\\n");
	}
	public boolean isImagePresent() {
		return imageFileName != null && imageFileName.length() > 0;
	}
	public ThinkNote getNextNote() {
		return level.getNextNote(this);
	}
	public ThinkNoteEventType getEventType(){
		return eventType;
	}
	public String getQuestionSequence() {
		return questionSequence;
	}
	public void setNoteSequence(String id) {
		noteSequence = id;
	}
	public String getMessage() {
		return message;
	}
	public String getNoteSequence() {
		return noteSequence;
	}
	public String getImageFileName() {
		return imageFileName;
	}
	public float getFontSize() {
		return fontSize;
	}
	public int getFontColor() {
		return fontColor;
	}
	public ThinkLevel getLevel() {
		return level;
	}
}
