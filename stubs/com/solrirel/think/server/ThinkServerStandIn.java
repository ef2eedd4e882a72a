// Stand-in for the game's server (the Think backend ThinkApi talks to): an HTTP server on loopback answering every call from its own small data set and keeping what it is sent.
package com.solrirel.think.server;

import android.app.AppGlobals;

import com.solrirel.think.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each call is a POST of form fields to /&lt;ThinkApi method name&gt;; files are GETs of their path.
 * Start it with {@link #start()} (it listens on the port of the think_server_url setting), stop it with {@link #stop()};
 * {@link #received(String)} gives the form fields of every call of that name it was sent, plus "ts", the server time (seconds) of the call.
 */
public class ThinkServerStandIn {

	private static final int LATEST_DATA_VERSION = 2;
	private static final long PERCENTILES_UPDATED = 1420070400L;
	private static final String PERCENTILES = "{'1':82.5,'2':64.0,'3':41.5,'4':23.0,'5':9.5}";
	private static final int[] DAILY_REWARDS = {10, 15, 20, 25, 30, 40, 50, 60, 80, 100};
	private static final String SERVER_GIFTS = "[{'_id':'sg1','snm':'Think','gt':'Hint','gv':3},{'_id':'sg2','snm':'Think','gt':'Hint','gv':2}]";
	private static final String NEWS = "[{'_id':1,'hd':'Welcome to Think','st':'How to play','ar':'news/news1.html','pt':1420070400},"
			+ "{'_id':2,'hd':'Chapter 5 is out','st':'New pictures to solve','ar':'news/news2.html','pt':1422748800}]";
	private static final String UPDATES = "[{'update_no':1,'file':'updates/Postcard.png'}]";
	private static final String STORE = "[{'i':'com.solrirel.think.inapp.packof3hints','p':'$1.99','n':'Pack of 3 hints','d':'A pack of 3 hints.','a':'hints3.png','hg':3,'cg':0,'s':1,'os':false,'eaf':false,'epr':false,'epl':false,'pt':'consumable','en':'Store-Hints','ep':['PC','HR']},"
			+ "{'i':'com.solrirel.think.inapp.premium','p':'$4.99','n':'Go Premium!','d':'10 Hints and No Ads','a':'premium.png','hg':10,'cg':0,'s':2,'os':false,'eaf':true,'epr':true,'epl':false,'pt':'non-consumable','en':'Store-Premium','ep':['PC','HR']},"
			+ "{'i':'com.solrirel.think.inapp.unlimited','p':'$39.99','n':'Premium Unlimited','d':'Unlimited Hints and No Ads','a':'platinum.png','hg':0,'cg':0,'s':3,'os':false,'eaf':true,'epr':false,'epl':true,'pt':'non-consumable','en':'Store-Unlimited','ep':['PC','HR']},"
			+ "{'i':'com.solrirel.think.inapp.credits1000','p':'$0.99','n':'1000 Credits','d':'A pack of 1000 credits.','a':'credits.png','hg':0,'cg':1000,'s':4,'os':false,'eaf':false,'epr':false,'epl':false,'pt':'consumable','en':'Store-Purchase1kCredits','ep':['PC','CRC']}]";
	private static final int NEW_LEVEL = 5;
	private static final String NEW_LEVEL_NAME = "Chapter 5";
	private static final String[] NEW_LEVEL_FILES = {"questions/l5_moonlight.json", "questions/l5_snowman.json",
			"images/l5_moon.png", "images/l5_light.png", "images/l5_snow.png", "images/l5_man.png"};
	private static final String NEW_LEVEL_SERIES = "{'questions':{'0':'l5_moonlight.json','1':'l5_snowman.json'},"
			+ "'notes':{'0':{'event':'before','ques_seq':'0','message':'Chapter 5\\nPictures from the server.','font':{'color':'#000000','size':18}}}}";
	private static final String LATER_LEVEL_SERIES = "{'questions':{'0':'q1_sunflower.json'},'notes':{}}";
	private static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

	private static final Map<String, byte[]> FILES = new HashMap<String, byte[]>();
	private static final Map<String, List<Map<String, String>>> sReceived = new HashMap<String, List<Map<String, String>>>();
	private static HttpServer sServer;

	static {
		FILES.put("news/news1.html", "<html><body><h1>Welcome to Think</h1><p>Add the pictures together to find the word.</p></body></html>".getBytes());
		FILES.put("news/news2.html", "<html><body><h1>Chapter 5 is out</h1><p>Get it from Settings, New Chapters.</p></body></html>".getBytes());
		FILES.put("levels/level5.json", json("{'level':{'id':5,'name':'" + NEW_LEVEL_NAME + "','series':{'1':" + NEW_LEVEL_SERIES + ",'2':" + NEW_LEVEL_SERIES + ",'3':" + NEW_LEVEL_SERIES + "}}}").getBytes());
		// chapters 6 and 7 come as their level file alone, their questions being the game's own; chapter 7's file is cut short
		FILES.put("levels/level6.json", json("{'level':{'id':6,'name':'Chapter 6','series':{'1':" + LATER_LEVEL_SERIES + ",'2':" + LATER_LEVEL_SERIES + ",'3':" + LATER_LEVEL_SERIES + "}}}").getBytes());
		FILES.put("levels/level7.json", json("{'level':{'id':7,'name':'Chapter 7','series':{'1':").getBytes());
		FILES.put(NEW_LEVEL_FILES[0], json(question("Light", "moon", "light")).getBytes());
		FILES.put(NEW_LEVEL_FILES[1], json(question("Winter", "snow", "man")).getBytes());
		for (int i = 2; i < NEW_LEVEL_FILES.length; i++)
			FILES.put(NEW_LEVEL_FILES[i], PNG);
		FILES.put("updates/Postcard.png", PNG);
	}

	public static void start() throws IOException {
		synchronized (sReceived) {
			sReceived.clear();
		}
		int port = URI.create(AppGlobals.getInitialApplication().getString(R.string.think_server_url)).getPort();
		sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		sServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath().substring(1);
				byte[] body = FILES.get(path);
				if ("POST".equals(exchange.getRequestMethod())) {
					JSONObject answer = answer(path, new String(exchange.getRequestBody().readAllBytes(), "UTF-8"), exchange.getRequestHeaders().getFirst("Host"));
					body = answer == null ? null : answer.toString().getBytes("UTF-8");
				}
				exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
				if (body != null)
					exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		sServer.start();
	}

	public static void stop() {
		if (sServer != null)
			sServer.stop(0);
		sServer = null;
	}

	/**
	 * The form fields of every call of this name the server was sent, oldest first, each with "ts" (server time, seconds).
	 */
	public static List<Map<String, String>> received(String call) {
		synchronized (sReceived) {
			return new ArrayList<Map<String, String>>(calls(call));
		}
	}

	private static JSONObject answer(String call, String body, String host) throws UnsupportedEncodingException {
		Map<String, String> in = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			if (pair.indexOf('=') > 0)
				in.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), "UTF-8"), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
		}
		long now = System.currentTimeMillis() / 1000;
		in.put("ts", "" + now);
		synchronized (sReceived) {
			try {
				JSONObject answer = answer(call, in, now, host);
				if (answer != null) {
					if (!sReceived.containsKey(call))
						sReceived.put(call, new ArrayList<Map<String, String>>());
					sReceived.get(call).add(in);
				}
				return answer;
			} catch (JSONException e) {
				return null;
			}
		}
	}

	private static JSONObject answer(String call, Map<String, String> in, long now, String host) throws JSONException {
		JSONObject out = new JSONObject().put("error", false);
		String di = get(in, "di");
		String fbid = get(in, "fbid");
		switch (call) {
		case "profileSync":
		case "logIncorrectWord":
		case "acceptServerGifts":
		case "acceptFriendsGifts":
		case "sendGiftsToFriends":
		case "SendInvites":
		case "claimInvites":
		case "readNews":
		case "logPurchase":
		case "logHintUsed":
			// kept with the received calls, where the later answers read them
			return out;
		case "getServerTime":
			return out.put("ts", now);
		case "checkLatestVersionFromServer": {
			// the newest data version a game has synced with is the latest one
			int latest = LATEST_DATA_VERSION;
			for (Map<String, String> sync : calls("profileSync"))
				latest = Math.max(latest, Integer.parseInt(sync.get("dv")));
			return out.put("latest_dv", latest);
		}
		case "getPlayerProfile": {
			Map<String, String> profile = last("profileSync", "fbid", fbid);
			if (profile == null) // a player the server has never seen is a new one, with no progress
				return out.put("profile", new JSONObject().put("l", 1).put("q", 0).put("dv", LATEST_DATA_VERSION));
			return out.put("profile", new JSONObject().put("l", Integer.parseInt(profile.get("l"))).put("q", Integer.parseInt(profile.get("q")))
					.put("dv", Integer.parseInt(profile.get("dv"))));
		}
		case "getServerGifts": {
			JSONArray gifts = new JSONArray();
			JSONArray all = new JSONArray(json(SERVER_GIFTS));
			for (int i = 0; i < all.length(); i++) {
				if (!listed("acceptServerGifts", "di", di, "accepted", all.getJSONObject(i).getString("_id")))
					gifts.put(all.getJSONObject(i));
			}
			return out.put("gifts", gifts);
		}
		case "getFriendsGifts": {
			JSONArray gifts = new JSONArray();
			for (JSONObject gift : perFriend("sendGiftsToFriends", "fg")) {
				String id = gift.getString("_id");
				if (gift.getString("rfid").equals(fbid) && !listed("acceptFriendsGifts", "fbid", fbid, "accepted", id)
						&& !listed("acceptFriendsGifts", "fbid", fbid, "ignored", id))
					gifts.put(gift.put("snm", gift.getString("sfid")).put("gt", "Hint").put("gv", 1));
			}
			return out.put("gifts", gifts);
		}
		case "checkInvitesStatus": {
			JSONArray invites = new JSONArray();
			for (JSONObject invite : perFriend("SendInvites", "inv")) {
				if (invite.getString("sfid").equals(fbid) && !listed("claimInvites", "fbid", fbid, "invites", invite.getString("_id")))
					invites.put(invite.put("ic", false).put("rr", last("profileSync", "fbid", invite.getString("rfid")) != null)
							.put("_id", new JSONObject().put("$oid", invite.getString("_id")))); // ids as a Mongo store gives them
			}
			return out.put("invites", invites);
		}
		case "getUpdatesList": {
			JSONArray updates = new JSONArray();
			JSONArray all = new JSONArray(json(UPDATES));
			for (int i = 0; i < all.length(); i++) {
				if (all.getJSONObject(i).getInt("update_no") > Integer.parseInt(in.get("update_no")))
					updates.put(all.getJSONObject(i));
			}
			return out.put("updates", updates);
		}
		case "getNewsUpdatesWithLastFetchedId": {
			JSONArray news = new JSONArray();
			JSONArray all = new JSONArray(json(NEWS));
			for (int i = 0; i < all.length(); i++) {
				JSONObject item = all.getJSONObject(i);
				if (item.getInt("_id") > Integer.parseInt(in.get("lid")))
					news.put(item.put("ar", "http://" + host + "/" + item.getString("ar")));
			}
			return out.put("news", news);
		}
		case "getDailyRewardsList": {
			JSONArray list = new JSONArray();
			long lastClaim = 0;
			for (int day = 0; day < DAILY_REWARDS.length; day++) {
				Map<String, String> claim = firstClaim(di, day);
				list.put(new JSONObject().put("d", day).put("v", DAILY_REWARDS[day]).put("rt", "Credits").put("cs", claim != null));
				lastClaim = claim == null ? lastClaim : Math.max(lastClaim, Long.parseLong(claim.get("ts")));
			}
			return out.put("list", list).put("ts", now).put("drlc", lastClaim);
		}
		case "claimDailyReward": {
			int day = Integer.parseInt(in.get("day"));
			return out.put("error", day < 0 || day >= DAILY_REWARDS.length || firstClaim(di, day) != null);
		}
		case "getPercentileDataForSequence":
			return out.put("updated", Long.parseLong(in.get("lts")) < PERCENTILES_UPDATED).put("uts", PERCENTILES_UPDATED)
					.put("data", new JSONObject(json(PERCENTILES)));
		case "checkForNewLevels": {
			JSONArray levels = new JSONArray();
			if (Integer.parseInt(in.get("lvl")) < NEW_LEVEL)
				levels.put(new JSONObject().put("nm", NEW_LEVEL_NAME).put("lvl", NEW_LEVEL));
			return out.put("l", levels);
		}
		case "getNewLevels":
			if (FILES.containsKey("levels/level" + in.get("lvl") + ".json") && Integer.parseInt(in.get("lvl")) > NEW_LEVEL)
				return out.put("nm", "Chapter " + in.get("lvl")).put("lvl", Integer.parseInt(in.get("lvl"))).put("lf", "levels/level" + in.get("lvl") + ".json");
			if (Integer.parseInt(in.get("lvl")) != NEW_LEVEL)
				return out.put("error", true);
			return out.put("nm", NEW_LEVEL_NAME).put("lvl", NEW_LEVEL).put("lf", "levels/level" + NEW_LEVEL + ".json")
					.put("qf", new JSONArray(NEW_LEVEL_FILES));
		case "getStore":
			return out.put("s", new JSONArray(json(STORE)));
		default:
			return null;
		}
	}

	private static List<Map<String, String>> calls(String call) {
		return sReceived.containsKey(call) ? sReceived.get(call) : new ArrayList<Map<String, String>>();
	}

	private static String get(Map<String, String> fields, String name) {
		return String.valueOf(fields.get(name));
	}

	private static JSONArray list(Map<String, String> fields, String name) throws JSONException {
		return new JSONArray(fields.containsKey(name) ? fields.get(name) : "[]");
	}

	/** The latest received call whose field has this value. */
	private static Map<String, String> last(String call, String field, String value) {
		Map<String, String> found = null;
		for (Map<String, String> fields : calls(call)) {
			if (get(fields, field).equals(value))
				found = fields;
		}
		return found;
	}

	/** Whether a received call whose field has this value named the item in its list field. */
	private static boolean listed(String call, String field, String value, String listField, String item) throws JSONException {
		for (Map<String, String> fields : calls(call)) {
			JSONArray items = list(fields, listField);
			for (int i = 0; get(fields, field).equals(value) && i < items.length(); i++) {
				if (items.getString(i).equals(item))
					return true;
			}
		}
		return false;
	}

	private static Map<String, String> firstClaim(String di, int day) {
		for (Map<String, String> fields : calls("claimDailyReward")) {
			if (get(fields, "di").equals(di) && get(fields, "day").equals("" + day))
				return fields;
		}
		return null;
	}

	/** One entry per friend named in the received calls (gifts sent or invites): _id, sfid, rfid, sts. */
	private static List<JSONObject> perFriend(String call, String idPrefix) throws JSONException {
		List<JSONObject> result = new ArrayList<JSONObject>();
		List<Map<String, String>> sent = calls(call);
		for (int i = 0; i < sent.size(); i++) {
			JSONArray friends = list(sent.get(i), "friends");
			for (int j = 0; j < friends.length(); j++)
				result.add(new JSONObject().put("_id", idPrefix + i + "-" + j).put("sfid", get(sent.get(i), "fbid")).put("rfid", friends.getString(j))
						.put("sts", Long.parseLong(sent.get(i).get("ts"))));
		}
		return result;
	}

	private static String question(String category, String first, String second) {
		return "{'question':{'c':'" + category + "','a':'" + first + second + "','o':[{'m':['Not quite. Think again!'],'t':[],'a':false},"
				+ "{'m':['Close, write it as one word.'],'t':['" + first + " " + second + "'],'a':true}],"
				+ "'img':{'0':" + image(1, first, 20) + ",'1':" + image(2, second, 330) + "},'hints':{'0':1,'1':2}}}";
	}

	private static String image(int id, String word, int left) {
		return "{'id':" + id + ",'i':'l5_" + word + ".png','a':'" + word + "','h':'Starts with " + word.charAt(0) + "','ci':false,"
				+ "'d':{'l':" + left + ",'t':220,'w':290,'h':290},'o':[{'m':['Look again at this picture.'],'t':[],'a':false}]}";
	}

	/** The data set is written with ' for " to keep it readable. */
	private static String json(String text) {
		return text.replace('\'', '"');
	}
}
