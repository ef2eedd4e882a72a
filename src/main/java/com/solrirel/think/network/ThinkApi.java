package com.solrirel.think.network;

import android.app.AppGlobals;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.solrirel.think.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client of the game's server: each call POSTs its form fields to &lt;think_server_url&gt;/&lt;call name&gt;
 * (lists as JSON arrays) and returns the JSON answer, or null on any failure.
 */
public class ThinkApi {

	public static JSONObject profileSync(String deviceId, String deviceType, String fbId, String fbToken, String pushToken, int hintsRemaining,
										 int levelId, int questionSeq, int series, List<String> claimedServerGifts, Integer dataVersion, int credits) {
		return post("profileSync", "di", deviceId, "dt", deviceType, "fbid", fbId, "fbtk", fbToken, "tk", pushToken, "h", hintsRemaining,
				"l", levelId, "q", questionSeq, "sq", series, "sg", claimedServerGifts, "dv", dataVersion, "cr", credits);
	}

	public static JSONObject logIncorrectWord(String word, String questionFile, String imageFile) {
		return post("logIncorrectWord", "t", word, "q", questionFile, "i", imageFile);
	}

	public static JSONObject getServerGifts(String deviceId) {
		return post("getServerGifts", "di", deviceId);
	}

	public static JSONObject getFriendsGifts(String fbId) {
		return post("getFriendsGifts", "fbid", fbId);
	}

	public static JSONObject acceptServerGifts(String deviceId, List<String> giftIds) {
		return post("acceptServerGifts", "di", deviceId, "accepted", giftIds);
	}

	public static JSONObject acceptFriendsGifts(String fbId, List<String> ignored, List<String> accepted) {
		return post("acceptFriendsGifts", "fbid", fbId, "ignored", ignored, "accepted", accepted);
	}

	public static JSONObject sendGiftsToFriends(String fbId, List<String> friendFbIds) {
		return post("sendGiftsToFriends", "fbid", fbId, "friends", friendFbIds);
	}

	public static JSONObject SendInvites(String fbId, List<String> friendFbIds) {
		return post("SendInvites", "fbid", fbId, "friends", friendFbIds);
	}

	public static JSONObject checkInvitesStatus(String fbId) {
		return post("checkInvitesStatus", "fbid", fbId);
	}

	public static JSONObject claimInvites(String fbId, List<String> invitees) {
		return post("claimInvites", "fbid", fbId, "invites", invitees);
	}

	public static JSONObject getPlayerProfile(String fbId) {
		return post("getPlayerProfile", "fbid", fbId);
	}

	public static JSONObject getUpdatesList(int lastUpdateNo) {
		return post("getUpdatesList", "update_no", lastUpdateNo);
	}

	public static JSONObject checkLatestVersionFromServer() {
		return post("checkLatestVersionFromServer");
	}

	public static JSONObject getNewsUpdatesWithLastFetchedId(String deviceType, int lastNewsId, String appVersion) {
		return post("getNewsUpdatesWithLastFetchedId", "dt", deviceType, "lid", lastNewsId, "ver", appVersion);
	}

	public static JSONObject readNews(int newsId, String deviceType) {
		return post("readNews", "id", newsId, "dt", deviceType);
	}

	public static JSONObject getDailyRewardsList(String deviceId, String fbId) {
		return post("getDailyRewardsList", "di", deviceId, "fbid", fbId);
	}

	public static JSONObject claimDailyReward(int dayOffset, String deviceId, String fbId) {
		return post("claimDailyReward", "day", dayOffset, "di", deviceId, "fbid", fbId);
	}

	public static JSONObject getPercentileDataForSequence(long lastFetchedTs, int series) {
		return post("getPercentileDataForSequence", "lts", lastFetchedTs, "sq", series);
	}

	public static JSONObject logPurchase(String deviceId, String fbId, String name, int quantity, float price, String sku, String appVersion) {
		return post("logPurchase", "di", deviceId, "fbid", fbId, "pt", name, "pq", quantity, "pv", price, "pid", sku, "ver", appVersion);
	}

	public static JSONObject logHintUsed(String deviceId, String fbId, String questionFile, String deviceType) {
		return post("logHintUsed", "di", deviceId, "fbid", fbId, "q", questionFile, "dt", deviceType);
	}

	public static JSONObject checkForNewLevels(String deviceId, String deviceType, String fbId, int lastLevel, String appVersion, Integer dataVersion, int series) {
		return post("checkForNewLevels", "di", deviceId, "dt", deviceType, "fbid", fbId, "lvl", lastLevel, "ver", appVersion, "dv", dataVersion, "sq", series);
	}

	public static JSONObject getNewLevels(String deviceId, String deviceType, String fbId, int levelToGet, String appVersion, Integer dataVersion, int series) {
		return post("getNewLevels", "di", deviceId, "dt", deviceType, "fbid", fbId, "lvl", levelToGet, "ver", appVersion, "dv", dataVersion, "sq", series);
	}

	public static JSONObject getStore(String deviceId, String deviceType, String fbId) {
		return post("getStore", "di", deviceId, "dt", deviceType, "fbid", fbId);
	}

	public static JSONObject getServerTime() {
		return post("getServerTime");
	}

	public static byte[] downloadUpdateFromServer(String path) {
		return downloadFile(getBaseUrl() + "/" + path);
	}

	public static Bitmap downloadUpdatedImageFromServer(String path) {
		byte[] data = downloadUpdateFromServer(path);
		return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	public static byte[] downloadFile(String absoluteUrl) {
		try {
			return read(new URL(absoluteUrl).openConnection());
		} catch (Exception e) {
			return null;
		}
	}

	private static String getBaseUrl() {
		return AppGlobals.getInitialApplication().getString(R.string.think_server_url);
	}

	/**
	 * Posts name/value pairs as form fields (null values left out, lists as JSON arrays).
	 */
	private static JSONObject post(String call, Object... fields) {
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < fields.length; i += 2) {
				if (fields[i + 1] == null)
					continue;
				Object value = fields[i + 1] instanceof List ? new JSONArray((List<?>) fields[i + 1]) : fields[i + 1];
				body.append(body.length() > 0 ? "&" : "").append(fields[i]).append('=').append(URLEncoder.encode(value.toString(), "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(getBaseUrl() + "/" + call).openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.getOutputStream().write(body.toString().getBytes("UTF-8"));
			return new JSONObject(new String(read(connection), "UTF-8"));
		} catch (Exception e) {
			return null;
		}
	}

	private static byte[] read(URLConnection connection) throws Exception {
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; )
			out.write(buffer, 0, n);
		in.close();
		return out.toByteArray();
	}
}
