/*
 * Describes one server update as an update number and a file path. downloadUpdate fetches PNG
 * files as a Bitmap and all other files as raw bytes. It saves the file locally under the last
 * path segment and records the update number in ThinkGame only when both the download and the
 * write succeed. getUpdates parses a JSON array into updates sorted by ascending number.
 */
package com.solrirel.think.pojo;

import android.graphics.Bitmap;

import com.solrirel.think.activity.ThinkUtils;
import com.solrirel.think.network.ThinkApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThinkUpdate {

	private static final String UPDATE_FILE = "file";
	private static final String UPDATE_NO = "update_no";
	private int udpateNo;
	private String fileName = null;
	
	/**
	 * If either key is missing, the stack trace is printed and the fields keep 0 or null.
	 */
	public ThinkUpdate(JSONObject obj) {
		try {
			udpateNo = obj.getInt(UPDATE_NO);
			fileName = obj.getString(UPDATE_FILE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getUdpateNo() {
		return udpateNo;
	}

	public String getFileName() {
		return fileName;
	}
	
	public void downloadUpdate(){
		// The check is a substring test on the lowercased path, so ".png" anywhere in it picks the
		// image branch.
		if(getFileName().toLowerCase().contains(".png")){
			Bitmap bmp = ThinkApi.downloadUpdatedImageFromServer(getFileName());
			// The local name is the text after the last '/', e.g. "a/b/c.png" gives "c.png"; a
			// path with no slash is used whole.
			if(bmp!=null && ThinkUtils.writeImagePng(fileName.substring(getFileName().lastIndexOf('/')+1), bmp)){
				ThinkGame.setLastUdpateNumber(getUdpateNo());
			}
		}
		else{
			byte[] data = ThinkApi.downloadUpdateFromServer(getFileName());
			if(data!=null && data.length>0 && ThinkUtils.writeDataToFile(data, getFileName().substring(getFileName().lastIndexOf('/')+1))){
				ThinkGame.setLastUdpateNumber(getUdpateNo());
			}
		}
	}
	
	public static ArrayList<ThinkUpdate> getUpdates(JSONArray array){
		
		if(array!=null){
			ArrayList<ThinkUpdate> updates = new ArrayList<ThinkUpdate>();
			for(int i =0;i<array.length();i++){
				try {
					updates.add(new ThinkUpdate(array.getJSONObject(i)));
				} catch (JSONException e) { 
					e.printStackTrace();
				}
			}
			// Ascending by update number; Collections.sort is stable, so equal numbers keep their
			// array order.
			Collections.sort(updates, new Comparator<ThinkUpdate>() {

				@Override
				public int compare(ThinkUpdate lhs, ThinkUpdate rhs) {
					return lhs.getUdpateNo()>rhs.getUdpateNo()?1:lhs.getUdpateNo()<rhs.getUdpateNo()?-1:0;
				}
			});
			return updates;
		}
		
		// A null array gives null, not an empty list.
		return null;
	} 
}
