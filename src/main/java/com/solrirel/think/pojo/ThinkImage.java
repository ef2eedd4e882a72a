/*
 * Builds the pictures of a question from JSON. Each picture holds an image file name, answer text,
 * a hint, a frame rectangle and its prompts, plus a link back to its ThinkQuestion.
 * getAllQuestionsImages builds one picture for each numbered key. The constructor passes itself to
 * ThinkPrompt.getPrompts so each prompt can refer back to its image. The prompt methods then scan
 * that list.
 */
package com.solrirel.think.pojo;

import android.graphics.RectF;

import com.solrirel.think.activity.ThinkUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ThinkImage implements IPromptsGetter{

	private static final String TAG = "ThinkImage";
	private int id;
	private boolean IsCombiner;
	private boolean HasNonDefaultPrompt;
	private String fileName;
	private String Answer;
	private String HintText;
	private RectF frame;
	private ThinkQuestion question;
	private ThinkPrompt defaultPrompt;
	private ArrayList<ThinkPrompt> prompts = null;
	
	public ThinkImage (JSONObject object, ThinkQuestion ques) {
		
		// Missing keys fall back to the opt defaults (0, empty string, false, null), so the
		// constructor does not throw on absent fields.
		id=object.optInt("id");
		fileName=object.optString("i");
		Answer=object.optString("a");
		HintText=object.optString("h");
		prompts= ThinkPrompt.getPrompts(object.optJSONArray("o"),this);
		frame = ThinkUtils.getRectFromDimension(object.optJSONObject("d"));
		IsCombiner=object.optBoolean("ci");
		question=ques;
	}
	
	public static ArrayList<ThinkImage> getAllQuestionsImages (JSONObject questionsObject, ThinkQuestion ques) {
		ArrayList<ThinkImage> imageList = new ArrayList<ThinkImage>();
		
		int count=0;
		// Keys are read as "0", "1", "2" and so on, stopping at the first gap: with "0", "1" and
		// "3" present, only two images are built. If "0" is missing or a value is not an object,
		// the exception is printed and the images built so far are returned, possibly none.
		try {
			do {
				JSONObject imageObject=questionsObject.getJSONObject(count+"");
				ThinkImage image = new ThinkImage(imageObject,ques);
				imageList.add(image);
				count++;
			} while (questionsObject.has(count+""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return imageList;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isIsCombiner() {
		return IsCombiner;
	}

	public void setIsCombiner(boolean isCombiner) {
		IsCombiner = isCombiner;
	}

	public boolean HasNonDefaultPrompt(){
		
		// Returns true at the first prompt that is not the default incorrect one; an empty list
		// gives false.
		for (ThinkPrompt promt : prompts) {
			if(!promt.IsDefaultInCorrectPrompt()){
				return true;
			}
		}
		return false;
		
	}
	
	

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	@Override
	public String getAnswer() {
		return Answer;
	}

	public void setAnswer(String answer) {
		Answer = answer;
	}

	public String getHintText() {
		return HintText;
	}

	public void setHintText(String hintText) {
		HintText = hintText;
	}

	public RectF getFrame() {
		return frame;
	}

	public void setFrame(RectF frame) {
		this.frame = frame;
	}

	public ThinkQuestion getQuestion() {
		return question;
	}

	public void setQuestion(ThinkQuestion question) {
		this.question = question;
	}

	public ArrayList<ThinkPrompt> getPrompts() {
		return prompts;
	}

	public void setPrompts(ArrayList<ThinkPrompt> prompts) {
		// An absent or empty list is replaced by the given reference; otherwise the new prompts
		// are appended to the existing list.
		if (this.prompts ==null||this.prompts.size()==0) {
			this.prompts = prompts;
		}
		else
			this.prompts.addAll(prompts);
			
		
	}

	public ThinkPrompt getDefaultPrompt() {
		// A prompt set through setDefaultPrompt takes precedence; otherwise the list is scanned
		// again on each call, because the match found is not stored.
		if (defaultPrompt != null)
			return defaultPrompt;
		for (ThinkPrompt promt : prompts) {
			if(promt.IsDefaultInCorrectPrompt()){
				return promt;
			}
		}
		// Reached when no prompt is the default incorrect one; the log names the image and
		// question answers before null is returned.
		ThinkUtils.debugLog(TAG, "Image "+Answer +" in question : "+question.getAnswer() +" doesnot have a default prompt");
		return null;
	}

	public void setDefaultPrompt(ThinkPrompt defaultPrompt) {
		this.defaultPrompt = defaultPrompt;
	}

	@Override
	public String toString() {
		return "ThinkImage [id=" + id + ", IsCombiner=" + IsCombiner
				+ ", HasNonDefaultPrompt=" + HasNonDefaultPrompt + ", fileName="
				+ fileName + ", Answer=" + Answer + ", HintText=" + HintText
				+ ", frame=" + frame + "]";
	}
	
	
	
	
}
