/*
 * Describes a level offered for download, read from JSON as a name, a level number and a list of
 * files to fetch. getAllNewsLevelsFromJSON builds one per entry of the "l" array. downloadUpdate
 * fetches a single file through ThinkApi and writes it locally under its last path segment. It
 * takes the image path or the raw byte path depending on the extension.
 */
package com.solrirel.think.pojo;

import android.graphics.Bitmap;

import com.solrirel.think.activity.ThinkUtils;
import com.solrirel.think.network.ThinkApi;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThinkNewLevels implements Serializable{

	
	private String levelName;
	private int levelId;
	private ArrayList<String> fileUrlList = null;
	
	public ThinkNewLevels (JSONObject obj) {
		
		levelName=obj.optString("nm");
		levelId=obj.optInt("lvl");
		// The file list exists only when "lf" is present. Entries of the "qf" array come first and
		// "lf" is added last; without "lf", getFileURLSToDownload returns null.
		if (obj.has("lf")) {
			fileUrlList=new ArrayList<String>();
			JSONArray arr=obj.optJSONArray("qf");
			for (int i=0; arr!=null && i<arr.length(); i++) {
				fileUrlList.add(arr.optString(i));
			}
			fileUrlList.add(obj.optString("lf"));
		}
		
	}
	
	/**
	 * @param levelName
	 *            the levelName to set
	 */
	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}

	/**
	 * @param levelId
	 *            the levelId to set
	 */
	public void setLevelId(int levelId) {
		this.levelId = levelId;
	}
	
	public void downloadNewLevel () {
	}
	
	public void downloadUpdate(String fileName) {
		
		// The ".png" test ignores case, so "A.PNG" also goes through the bitmap path.
		if (!fileName.toLowerCase().contains(".png")) {
			
			byte[] data=ThinkApi.downloadUpdateFromServer(fileName);
			// Raw data is written only when something non-empty came back.
			if (data!=null&&data.length>0) {
				// "levels/q1.json" is stored as "q1.json"; a name with no '/' is kept whole, since
				// lastIndexOf gives -1.
				ThinkUtils.writeDataToFile(data, fileName.substring(fileName.lastIndexOf('/')+1));
			}
			
		}
		else {
			
			Bitmap bmp = ThinkApi.downloadUpdatedImageFromServer(fileName);
			
			if (bmp!=null) {
				ThinkUtils.writeImagePng(fileName.substring(fileName.lastIndexOf('/')+1), bmp);
			}
			
		}
		
	}
	
	/**
	 * @return the levelName
	 */
	public String getLevelName() {
		return levelName;
	}

	/**
	 * @return the levelId
	 */
	public int getLevelId() {
		return levelId;
	}
	
	public ArrayList<String> getFileURLSToDownload () {
		
		return fileUrlList;
		
	}
	
	public static ArrayList<ThinkNewLevels> getAllNewsLevelsFromJSON(JSONObject object){
		ArrayList<ThinkNewLevels> newsLevelList = new ArrayList<ThinkNewLevels>(); 
		JSONArray levelArray=object.optJSONArray("l");
		for (int i=0; i<levelArray.length();i++) {
			JSONObject levelObj = levelArray.optJSONObject(i);
			newsLevelList.add(new ThinkNewLevels(levelObj));
		}
			return newsLevelList;
	}
	
	
}
