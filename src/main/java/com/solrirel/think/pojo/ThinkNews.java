/*
 * Represents a news item and keeps every item seen in a JSON array stored through ThinkUtils. Both
 * JSON constructors add the item to that store if its id is absent. They also start a download of
 * its HTML when the local file is missing. downloadNews stores that file under the last segment of
 * its URL and raises the last fetched id. Reading the store back also runs through those
 * constructors, and markAsRead rewrites the stored entry with the read flag set.
 */
package com.solrirel.think.pojo;

import com.solrirel.think.activity.ThinkUtils;
import com.solrirel.think.network.ThinkApi;
import com.solrirel.think.network.ThinkSocial;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThinkNews implements Comparator<ThinkNews>, Serializable  {
	
	public static final String INTENT_KEY="CURRENT_NEWS";
	
	private static final String THINK_NEWS_IS_READ = "ir";

	public static final String THINK_NEWS_CONSTANTS = "news";

	private static final String TAG = "ThinkNews";
	
	

	
	private static String THINK_NEWS_ID="_id";

	private static String THINK_NEWS_HEADING="hd";

	private static String THINK_NEWS_SUBTITLE="st";

	private static String THINK_NEWS_URL="ar";

	private static String THINK_NEWS_PUBLISHEDTIMESTAMP="pt";

	private static String THINK_NEWS="news";

	private static String NEWS_FILE_NAME="NewsFile.db";
	
	
	
	private boolean isRead;

	private String urlString;

	private int id;

	private String heading;

	private String subTittle;

	/**
	 * Cached HTML, filled by getHtmlContent from the local file.
	 */
	private String htmlContent;

	private boolean isFetched;

	private String publishedOnDateAsString;

	private long publishedTimeStamp;

	
	/**
	 * @param jsonObject
	 * @param isReadBoolean 
	 */
	public ThinkNews(JSONObject jsonObject, boolean isReadBoolean) {
		// The caller's flag is used instead of any "ir" value in the JSON; saving runs only after
		// every field is set.
		this.isRead=isReadBoolean;
		this.id=jsonObject.optInt(THINK_NEWS_ID);
		this.heading=jsonObject.optString(THINK_NEWS_HEADING);
		this.subTittle=jsonObject.optString(THINK_NEWS_SUBTITLE);
		this.urlString=jsonObject.optString(THINK_NEWS_URL);
		this.publishedTimeStamp=jsonObject.optLong(THINK_NEWS_PUBLISHEDTIMESTAMP);
		saveToDisk();
		fetchContent();
		
		
	}

	public ThinkNews(JSONObject jsonObject) {
		this.id=jsonObject.optInt(THINK_NEWS_ID);
		this.heading=jsonObject.optString(THINK_NEWS_HEADING);
		this.subTittle=jsonObject.optString(THINK_NEWS_SUBTITLE);
		this.urlString=jsonObject.optString(THINK_NEWS_URL);
		// Reads the flag that toJSONObject writes, so items rebuilt from the store keep their read
		// state.
		this.isRead =jsonObject.optBoolean(THINK_NEWS_IS_READ);
		this.publishedTimeStamp=jsonObject.optLong(THINK_NEWS_PUBLISHEDTIMESTAMP);
		saveToDisk();
		fetchContent();
	}

	public ThinkNews() {
		 // Leaves every field at its default; getNewsFromJSON uses such an instance only as a
		 // comparator.
		 super();
	}

	public static int getLastFetchedNewsId() {
		
		return ThinkUtils.getInteger("LastFetchedNewsId");
		
	}
	
	public static void setLastFetchedNewsId(int id) {
		
		int oldId=ThinkNews.getLastFetchedNewsId();
		
		// Only a larger id is stored: with 5 saved, 3 is ignored and 8 replaces it.
		if(id>oldId) {
			ThinkUtils.putInteger("LastFetchedNewsId", id);
		}
		else {
			//ignore
		}
		
	}

	public static ArrayList<ThinkNews> getNewsFromJSON(JSONArray news_array) {

		ArrayList<ThinkNews> thinkNewsList = new ArrayList<ThinkNews>();
		for (int len=0;len<news_array.length();len++) {
			try {
				JSONObject object = news_array.getJSONObject(len);
				ThinkNews thinkNews = new ThinkNews(object);
				thinkNewsList.add (thinkNews);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Sorted ascending by id: ids 7, 3, 5 come out as 3, 5, 7.
		Collections.sort(thinkNewsList,new ThinkNews ());

		return thinkNewsList;
	}
	
	public static boolean hasUnreadNews() {
		
		// Each stored item is rebuilt through the JSON constructor, so this check can also start
		// downloads for items whose HTML file is missing.
		ArrayList<ThinkNews> newsList=getAllNewsItems();
		
		for (ThinkNews news : newsList) {
			
			if (news.isRead==false) {
				return true;
			}
			
		}
		
		return false;
		
	}


	public boolean isRead() {
		return isRead;
	}

	public void markAsRead() {

		// Items already read are left as stored.
		if (isRead==false) {
			JSONArray object = getSavedToDiskObject();
			if (object == null) {
				object = new JSONArray();
			}
			
			this.isRead=true;
			
			// Drops stored entries with this id; each entry is parsed through the JSON
			// constructor, which repeats the save and fetch checks.
			for (int len=0;len<object.length();len++) {
				try {
					JSONObject thinkNewsObject= object.getJSONObject(len);
					ThinkNews news = new ThinkNews(thinkNewsObject);
					if (news.id==id) {
						object = ThinkNews.remove(len, object);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The current state is appended after the loop, so this item ends up last in the
			// stored array.
			object.put(toJSONObject());
			
			saveNewsToDisk(object);
			
		}
	}
	
	 /**
	  * Returns a new array and leaves the given one as it was. asList drops entries that are not
	  * objects, so idx counts only object entries.
	  */
	 public static JSONArray remove(int idx, JSONArray from) {
		    List<JSONObject> objs = asList(from);
		    objs.remove(idx);

		    JSONArray ja = new JSONArray();
		    for (JSONObject obj : objs) {
		        ja.put(obj);
		    }

		    return ja;
		}
	 public static List<JSONObject> asList(JSONArray ja) {
		    int len = ja.length();
		    ArrayList<JSONObject> result = new ArrayList<JSONObject>(len);
		    for (int i = 0; i < len; i++) {
		        JSONObject obj = ja.optJSONObject(i);
		        if (obj != null) {
		        	result.add(obj);
				}
		       
		    }
		    return result;
		}


	public static ArrayList<ThinkNews> getAllNewsItems() {

		JSONArray object =getSavedToDiskObject();
		ArrayList<ThinkNews> newsList = new ArrayList<ThinkNews>();
		// A null store gives an empty list.
		if (object != null) {
			for (int i = 0; i < object.length(); i++) {

				try {
					JSONObject obj = object.getJSONObject(i);
					newsList.add(new ThinkNews(obj));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return newsList;
	}

	public static JSONArray getSavedToDiskObject() {

		JSONArray object= null;
		try {
			object = ThinkUtils.getNewsFromLocalStorage(NEWS_FILE_NAME);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}



	private boolean isNewsExists(JSONArray object) {

		for (int len=0; len<object.length();len++) {
			try {
				JSONObject thinkNewsObject= object.getJSONObject(len);
				if (thinkNewsObject.optInt(THINK_NEWS_ID)==id) {
					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	private void saveToDisk() {

		JSONArray object=getSavedToDiskObject();

		if (object==null) {
			object = new JSONArray();
		}

		// Entries are matched by id only, so an item already stored is not replaced here;
		// markAsRead is the path that rewrites an entry.
		if (isNewsExists(object) == false) {

			object.put(toJSONObject());
			
			ThinkUtils.debugLog(TAG, "TO SAVE JSON ARRAY" +object.toString());
			
			saveNewsToDisk(object);

		}
	}



	public static void saveNewsToDisk(JSONArray object) {
		// The JSON text passes through ThinkUtils.getCustomString before it is serialized under
		// NEWS_FILE_NAME.
		ThinkUtils.serializeString(ThinkUtils.getCustomString(object.toString()), NEWS_FILE_NAME );
	}



	public JSONObject toJSONObject() {

		JSONObject object = new JSONObject();
		try {
			object.put(THINK_NEWS_ID, id);
			object.put(THINK_NEWS_HEADING, heading);
			object.put(THINK_NEWS_SUBTITLE, subTittle);
			object.put(THINK_NEWS_URL, urlString);
			object.put(THINK_NEWS_IS_READ, isRead);
			object.put(THINK_NEWS_PUBLISHEDTIMESTAMP, publishedTimeStamp);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return object;
	}

	public void fetchContent() {
		// A download through ThinkSocial starts only when no file named by getHtmlFilePath exists.
		if(ThinkUtils.isFileExists(getHtmlFilePath())==false) {
			ThinkSocial.downloadNews(this,null);
		}

	}
	
	public void downloadNews () {
		
		byte[] data=ThinkApi.downloadFile(this.urlString);
		// Both a non-empty body and a successful write are needed before the last fetched id can
		// move.
		if (data!=null&&data.length>0) {
			if (ThinkUtils.writeDataToFile(data, getHtmlFilePath())) {
				setLastFetchedNewsId(id);
				ThinkUtils.debugLog(TAG, "THINKS NEWS"+new String (data));
			}
		}
		
	}
	public boolean isFetched() {

		// A missing file triggers fetchContent, so a later call may return true.
		if (ThinkUtils.isFileExists(getHtmlFilePath())) {
			return true;
		} else {
			fetchContent();
			return false;
		}



	}

	public String getHtmlFilePath() {
		// Keeps the text after the last '/': "news/item12.html" gives "item12.html"; a URL without
		// '/' is used whole.
		return urlString.substring(urlString.lastIndexOf('/') + 1);
	}

	@Override
	public int compare(ThinkNews lhs, ThinkNews rhs) {
		// Ascending by id; equal ids compare as 0.
		return (lhs.id > rhs.id ? 1 : (lhs.id < rhs.id ? -1 : 0));
	}
	public String getUrlString() {
		return urlString;
	}



	/**
	 * @param urlString
	 *            the urlString to set
	 */
	public void setUrlString(String urlString) {
		this.urlString = urlString;
	}



	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}



	/**
	 * @return the heading
	 */
	public String getHeading() {
		return heading;
	}



	/**
	 * @return the subTittle
	 */
	public String getSubTittle() {
		return subTittle;
	}



	/**
	 * @return the htmlContent
	 */
	public String getHtmlContent()
	{
		// Read from the file on first use. A null result is not cached, so the next call reads the
		// file again.
		if(htmlContent == null)
		{
			htmlContent=ThinkUtils.deSerializeString(getHtmlFilePath());
		}
		
		return htmlContent;
	}
	
	public String getPublishedOnDateAsString()
	{
		String simpleStaticFormat = "dd MMM yyyy";
		SimpleDateFormat formatter = new SimpleDateFormat(simpleStaticFormat, Locale.US);
		Calendar cal= Calendar.getInstance();
		// The stored timestamp counts seconds and is scaled to milliseconds. The date uses the
		// default time zone and US month abbreviations.
		cal.setTimeInMillis(publishedTimeStamp*1000);
		String formatDateString = formatter.format(cal.getTime());
		
		return formatDateString;
	}
	
	public long getPublishedTimeStamp() 
	{
		return publishedTimeStamp;
	}

}
