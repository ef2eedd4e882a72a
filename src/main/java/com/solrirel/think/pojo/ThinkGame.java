/*
 * Keeps a single shared game state: the ordered list of levels read from numbered level files, a
 * flat list of all their questions, the chosen category, and the counters stored through
 * ThinkUtils. getInstance must run, usually through start and then init, before any static
 * accessor, since those dereference _instance directly. loadLevels is the one place that rebuilds
 * both lists, and update downloads and question-series switches call it again. It then asks for
 * level percentiles, and that reply may arrive later. The daily-open counter and the reward reset
 * depend on the stored last-open timestamp, which calculateDailyOpenCount advances on every call.
 */
package com.solrirel.think.pojo;

import com.solrirel.think.activity.ThinkUtils;
import com.solrirel.think.network.IAsyncResponse;
import com.solrirel.think.network.ThinkSocial;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ThinkGame {

	private static final String HAS_SHOW_FACEBOOK_CONNECT_POPUP_COUNT = "HAS_SHOW_FACEBOOK_CONNECT_POPUP_COUNT";
	private static ThinkGame _instance;

	private static final String LAST_UPDATE_TIMESTAMP = "LAST_UPDATE_TIMESTAMP";
	private static final String LAST_UPDATE_NUMBER = "LAST_SERVER_UPDATE_NUMBER";

	private static String viaScreen = null;
	private String category;
	/**
	 * Starts true and becomes false once loadLevels has finished scanning the level files.
	 */
	public static boolean isLoadingLevels = true;
	static int nextDay = 0;

	private ArrayList<ThinkLevel> levelList = null;
	/**
	 * Only one listener is kept; a later addProgressListner call replaces the earlier one. It is
	 * told when levels finish loading.
	 */
	private static IAsyncResponse progressListener = null;
	private ArrayList<ThinkQuestion> allQuestionsList = null;

	private ThinkGame() {

	}

	public static ThinkGame getInstance() {
		if (_instance == null) {
			_instance = new ThinkGame();
		}
		return _instance;
	}

	public static void start() {
		ThinkGame.getInstance().init();
	}

	public void init() {
		_instance.levelList = loadLevels();
	}

	public static String getViaScreen() {
		return viaScreen;
	}

	public static void setViaScreen(String screen) {
		viaScreen = screen;
	}

	/**
	 * Runs the server query on a new thread so the caller is not blocked. An empty update list
	 * only refreshes the timestamp, while a non-empty one triggers a download and a full reload.
	 * Errors are ignored, and the stored update number is not changed here.
	 */
	public void checkForUpdates() {
		if (needUpdate()) {
			new Thread() {
				@Override
				public void run() {
					int lastUpdateNumber = getLastUpdateNumber();
					ThinkSocial.getUpdateSince(lastUpdateNumber, new IAsyncResponse() {
						@Override
						public void onSuccess(Object response) {
							if (response != null) {
								ArrayList<ThinkUpdate> list = (ArrayList<ThinkUpdate>) response;
								if (list.size() > 0) {
									startDownloadingUpdates(list);
								} else
									ThinkUtils.putLong(LAST_UPDATE_TIMESTAMP, System.currentTimeMillis());
							}
						}

						@Override
						public void onError() {
						}
					});
				}
			}.start();
		}
	}

	private boolean needUpdate() {
		return true;
	}

	private void startDownloadingUpdates(ArrayList<ThinkUpdate> updates) {
		ThinkSocial.downloadUpdates(updates, new IAsyncResponse() {
			@Override
			public void onSuccess(Object response) {
				ThinkUtils.putLong(LAST_UPDATE_TIMESTAMP, System.currentTimeMillis());
				_instance.levelList = loadLevels();
			}

			@Override
			public void onError() {

			}
		});
	}

	/**
	 * Seeds the stored update number with 0 the first time, so the first query asks for every
	 * update since 0.
	 */
	public static int getLastUpdateNumber() {
		int i = 0;
		if (ThinkUtils.hasKey(LAST_UPDATE_NUMBER))
			i = ThinkUtils.getInteger(LAST_UPDATE_NUMBER);
		else
			ThinkUtils.putInteger(LAST_UPDATE_NUMBER, 0);

		return i;
	}

	public static void setLastUdpateNumber(int updateNo) {
		ThinkUtils.putInteger(LAST_UPDATE_NUMBER, updateNo);
	}

	/**
	 * Reads level files 1, 2, 3, ... until getLevelJSONObject returns null or throws, which ends
	 * the scan. A file whose "level" object fails to parse is skipped, but the scan goes on. The
	 * result is null when the first file is missing.
	 */
	private ArrayList<ThinkLevel> loadLevels() {

		ArrayList<ThinkLevel> result = null;
		int filenum = 0;
		boolean isFileExists = false;

		// The question list is reused and cleared so that a reload does not duplicate questions.
		if (allQuestionsList == null)
			allQuestionsList = new ArrayList<ThinkQuestion>();
		else
			allQuestionsList.clear();

		do {
			JSONObject obj = null;
			isFileExists = false;
			filenum++;
			try {
				obj = ThinkUtils.getLevelJSONObject(filenum);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			if (obj == null) {
				isFileExists = false;
			} else {
				isFileExists = true;
				try {
					ThinkLevel level = new ThinkLevel(obj.getJSONObject("level"));

					if (result == null)
						result = new ArrayList<ThinkLevel>();
					result.add(level);
					allQuestionsList.addAll(level.getQuestions());
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}

		} while (isFileExists == true);

		isLoadingLevels = false;
		// levelList must be assigned before loadLevelPercentiles, because the percentile callback
		// iterates _instance.levelList.
		levelList = result;
		if (progressListener != null)
			progressListener.onSuccess(null);
		loadLevelPercentiles();

		return result;
	}

	/**
	 * Appends one numbered level file to the loaded lists. init must already have produced a
	 * non-null levelList. A missing file is a silent no-op.
	 */
	public static void loadNewLevel(int filenum) {
		JSONObject obj = null;
		try {
			obj = ThinkUtils.getLevelJSONObject(filenum);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if (obj == null)
			return;

		try {
			ThinkLevel level = new ThinkLevel(obj.getJSONObject("level"));
			_instance.levelList.add(level);
			_instance.allQuestionsList.addAll(level.getQuestions());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the "uts" timestamp from the cached thinkstats.db, or 0 when there is no cache. A
	 * reply overwrites the cache, and an error falls back to the cached "data". If the cache
	 * cannot be parsed or lacks "uts", the request is never sent.
	 */
	private void loadLevelPercentiles() {
		try {
			long timeStamp = 0;
			final JSONObject object;

			if (ThinkUtils.isFileExists("thinkstats.db")) {
				object = new JSONObject(ThinkUtils.deSerializeString("thinkstats.db"));
				timeStamp = object.getLong("uts");
			} else
				object = null;

			ThinkSocial.getPercentileDataWithLastFetchedTimeStamp(timeStamp,
					Integer.parseInt(ThinkUtils.getQuestionSeriesToUse()), new IAsyncResponse() {

						@Override
						public void onSuccess(Object response) {
							JSONObject obj = (JSONObject) response;
							setPercenTilesToLevels(obj.optJSONObject("data"));
							ThinkUtils.serializeString(obj.toString(), "thinkstats.db");
						}

						@Override
						public void onError() {
							if (object != null) {
								setPercenTilesToLevels(object.optJSONObject("data"));
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Percentiles are keyed by the level id as a string, for example "4" for level 4. Levels with
	 * no key keep their current value.
	 */
	private void setPercenTilesToLevels(JSONObject dataJson) {
		if (dataJson != null) {
			for (ThinkLevel level : _instance.levelList) {
				if (dataJson.has("" + level.getId())) {
					level.setPercenTile(dataJson.optDouble("" + level.getId()));
				}
			}

		}
	}

	public static ThinkLevel getLevel(int levelId) {
		ThinkLevel level = null;
		for (ThinkLevel l : _instance.levelList) {
			if (l.getId() == levelId) {
				level = l;
				break;
			}
		}
		return level;
	}

	public static ArrayList<ThinkLevel> getLevels() {
		return _instance.levelList;
	}

	public static ArrayList<ThinkQuestion> getAllQuestions() {
		return _instance.allQuestionsList;
	}

	/**
	 * Returns the first level that is not completed, or the last level when all are completed, or
	 * null when the list is empty.
	 */
	public ThinkLevel getCurrentLevel() {
		ThinkLevel currentLevel = null;
		for (int i = 0; i < _instance.levelList.size(); i++) {
			currentLevel = _instance.levelList.get(i);
			if (!currentLevel.IsCompleted())
				break;
		}
		return currentLevel;
	}

	/**
	 * Moves on to the next level only when the current one is completed and is not the last in the
	 * list.
	 */
	public ThinkLevel getLevelToPlay() {
		ThinkLevel level;
		int i = _instance.levelList.indexOf(_instance.getCurrentLevel());

		if (_instance.getCurrentLevel().IsCompleted() && i < _instance.levelList.size() - 1)
			level = _instance.levelList.get(i + 1);
		else
			level = _instance.getCurrentLevel();

		return level;
	}

	/**
	 * Only levels whose first question is answered are reset, so untouched levels are skipped.
	 */
	public static void reset() {
		ThinkPlayer.getPlayer().reset();
		for (ThinkLevel level : getLevels()) {
			if (level.getQuestions().get(0).isAnswered())
				level.reset();
		}

		getInstance().setCurrentCategory(null);
	}

	public void setCurrentCategory(String category) {
		_instance.category = category;
	}

	/**
	 * Comparison ignores case. When no category is stored, the result is false even for a null
	 * argument.
	 */
	public boolean IsCurrentCategorySame(String category) {
		if (_instance.category == null)
			return false;
		return _instance.category.equalsIgnoreCase(category) ? true : false;
	}

	public void resetCategory() {
		_instance.category = null;
	}

	public boolean shouldPlayBGMusic() {
		return ThinkUtils.getBoolean("Think_bg_music_on");
	}

	/**
	 * Stores the argument unchanged under the same key that shouldPlayBGMusic reads.
	 */
	public void setBgMusic(boolean isOff) {
		ThinkUtils.putBoolean("Think_bg_music_on", isOff);
	}

	/**
	 * Level ids are used as 1-based indexes into the list (id i maps to get(i - 1)). Starting at
	 * the current level, every question is marked answered without syncing until the question with
	 * sequence questionSequence in level levelNo is reached. That question stays unanswered.
	 * Example: with the current level 2, jumpToLevel(3, 20) answers all of level 2, then the
	 * questions of level 3 before sequence 20.
	 */
	public void jumpToLevel(Integer levelNo, Integer questionSequence) {
		for (int i = getCurrentLevel().getId(); i <= levelNo && i <= getLevels().size(); i++) {
			ThinkLevel level = getLevels().get(i - 1);
			for (ThinkQuestion q : level.getQuestions()) {
				if (Integer.valueOf(q.getSequence()).equals(questionSequence) && i == levelNo)
					return;
				else
					q.setAsAnsweredWithoutSync();
			}
		}
	}

	/**
	 * Ratio of completed levels to all levels, for example 3 of 10 gives 0.3. An empty list gives
	 * 0f/0 in float, which is NaN.
	 */
	public float progressPercentage() {
		int total = levelList.size();
		int current = 0;
		for (int i = 0; i < levelList.size(); i++) {
			if (levelList.get(i).IsCompleted())
				current++;
		}
		return (float) current / total;
	}

	/**
	 * Same ratio with one fewer completed level, so 3 of 10 gives 0.2, and no completed levels
	 * gives a negative value.
	 */
	public float prevProgressPercentage() {
		int total = levelList.size();
		int current = 0;
		for (int i = 0; i < levelList.size(); i++) {
			if (levelList.get(i).IsCompleted())
				current++;
		}
		current = current - 1;
		return (float) current / total;
	}

	/**
	 * The stored count goes up on every call. The first call stores 1 and returns true, and later
	 * calls return true at counts 3, 6 and 11. After 11, only multiples of 5 qualify, and only
	 * while the player has no hints left. For example, count 15 with 0 hints gives true, and count
	 * 12 gives false.
	 */
	public boolean needFacebookConnect() {
		boolean needFacebook = false;
		int count = 1;

		if (ThinkUtils.hasKey(HAS_SHOW_FACEBOOK_CONNECT_POPUP_COUNT)) {
			count = 1 + ThinkUtils.getInteger(HAS_SHOW_FACEBOOK_CONNECT_POPUP_COUNT);
			if (count == 1 || count == 3 || count == 6 || count == 11)
				needFacebook = true;
			else if (ThinkPlayer.getPlayer().getHintsRemaining() == 0 && count % 5 == 0 && count > 11)
				needFacebook = true;
			else
				needFacebook = false;
		} else {
			needFacebook = true;

		}
		ThinkUtils.putInteger(HAS_SHOW_FACEBOOK_CONNECT_POPUP_COUNT, count);

		return needFacebook;
	}

	public static void addProgressListner(IAsyncResponse iAsyncResponse) {
		progressListener = iAsyncResponse;
	}

	/**
	 * Also records the player's game-over timestamp each time it returns true. The getLevelToPlay
	 * check follows getCurrentLevel, so an empty list stops at the earlier null check.
	 */
	public static boolean isGameOver() {
		boolean b = false;
		if (ThinkGame.getLevels() == null || ThinkGame.getInstance().getCurrentLevel() == null
				|| ThinkGame.getInstance().getLevelToPlay() == null
				|| ThinkGame.getInstance().getLevelToPlay().getCurrentUnAnsweredQuestion() == null) {
			b = true;
			ThinkPlayer.getPlayer().setGameOverTimeStamp();
		}
		return b;
	}

	public int getDailyOpenedDayCount() {
		return ThinkUtils.getInteger("DailyOpenedDayCount");
	}

	public void resetDailyOpenedDayCount() {
		ThinkUtils.putInteger("DailyOpenedDayCount", 0);

	}

	public void incrementDailyOpenedDayCount() {
		int days = getDailyOpenedDayCount();
		days++;
		ThinkUtils.putInteger("DailyOpenedDayCount", days);
	}

	/**
	 * Counts only the leading run of answered questions, because the loop stops at the first
	 * unanswered one. Answered questions after that gap are not counted.
	 */
	public float getOverAllProgress() {
		int totalCount = allQuestionsList.size();
		float answeredCount = 0;

		if (totalCount != 0) {
			for (int i = 0; i < totalCount && allQuestionsList.get(i).isAnswered(); i++) {
				answeredCount++;
			}
			return (answeredCount / totalCount);
		} else
			return 0;
	}

	public int getTotalNumberOfQuestions() {
		return allQuestionsList.size();
	}

	/**
	 * Counts the hours since the stored open time using server time. More than 48 hours resets the
	 * day count and the rewards. Between 24 and 48 hours, exclusive at both ends, the count goes
	 * up by one. Each of those branches stores the new time, while other gaps store nothing.
	 */
	public void updateServerTime(long currentServerTime) {
		long lastAppOpenedTimeStamp = ThinkUtils.getLong("LastAppOpenedTime");
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(lastAppOpenedTimeStamp);
		cal.getTime();

		Calendar serverCal = Calendar.getInstance();
		serverCal.setTimeInMillis(currentServerTime);
		serverCal.getTime();

		if (!ThinkUtils.hasKey("LastAppOpenedTime")) {
			resetDailyOpenedDayCount();
			ThinkRewards.resetRewards();
			ThinkUtils.putLong("LastAppOpenedTime", serverCal.getTimeInMillis());
		} else {
			float hours = (serverCal.getTimeInMillis() - cal.getTimeInMillis()) / (60L * 60L * 1000.0F);
			if (hours > 48) {
				resetDailyOpenedDayCount();
				ThinkRewards.resetRewards();
				ThinkUtils.putLong("LastAppOpenedTime", serverCal.getTimeInMillis());
			} else if (hours > 24 && hours < 48) {
				incrementDailyOpenedDayCount();
				ThinkUtils.putLong("LastAppOpenedTime", serverCal.getTimeInMillis());
			}
		}
	}

	/**
	 * The argument is in seconds and is converted to milliseconds to compare with the stored
	 * millisecond timestamp. A later calendar day by one counts as a new date, and so does any day
	 * change within 24 hours. Example: an open at 23:00 and then at 01:00 the next day increments
	 * the count. A 50-hour gap with no adjacent day resets the count and the rewards. The
	 * timestamp is stored on every call.
	 */
	public static void calculateDailyOpenCount(long serverTimeInSecs) {

		boolean isNewDate = false;
		boolean isMoreThan24Hours = false;

		Date currentServerDate = new Date(serverTimeInSecs * 1000);

		long lastOpenedTime = getLastOpenedTimeStamp();

		Date lastOpenDate = new Date(lastOpenedTime);

		Date laterDate = null;
		Date earlierDate = null;

		if (currentServerDate.after(lastOpenDate)) {
			laterDate = currentServerDate;
		} else {
			laterDate = lastOpenDate;
		}

		if (currentServerDate.before(lastOpenDate)) {
			earlierDate = currentServerDate;
		} else {
			earlierDate = lastOpenDate;
		}

		Calendar cal3 = Calendar.getInstance();
		cal3.setTime(laterDate);

		Calendar cal4 = Calendar.getInstance();
		cal4.setTime(earlierDate);

		// Day-of-year comparison does not span a year boundary, so the difference is only 1 within
		// the same year.
		int day1 = cal3.get(Calendar.DAY_OF_YEAR);
		int day2 = cal4.get(Calendar.DAY_OF_YEAR);

		if ((day1 - day2) == 1) {
			isNewDate = true;
		}

		if (currentServerDate.getTime() - lastOpenedTime > 24 * 60 * 60 * 1000) {
			isMoreThan24Hours = true;
		}

		// within 24 hours, any change of the calendar day counts as a new date
		if (!isMoreThan24Hours) {
			Calendar cal1 = Calendar.getInstance();
			cal1.setTime(currentServerDate);

			Calendar cal2 = Calendar.getInstance();
			cal2.setTime(lastOpenDate);

			if (cal1.get(Calendar.DAY_OF_YEAR) != cal2.get(Calendar.DAY_OF_YEAR)) {
				isNewDate = true;
			}
		}

		if (isNewDate) {
			ThinkGame.getInstance().incrementDailyOpenedDayCount();
		} else if (isMoreThan24Hours) {
			ThinkGame.getInstance().resetDailyOpenedDayCount();

			ThinkRewards.resetRewards();
		}

		setLastOpenedTimeStamp(currentServerDate.getTime());
	}

	public static long getLastOpenedTimeStamp() {
		return ThinkUtils.getLastOpenedTimeStamp("LastAppOpenedTime");
	}

	private static void setLastOpenedTimeStamp(long timeStamp) {
		ThinkUtils.setLastOpenedTimeStamp("LastAppOpenedTime", timeStamp);
	}

	// picks the question series from the remaining hints and reloads the levels
	public void switchQuestionSequenceIfNeeded() {

		// Fewer than 3 hints selects series "3", 3 to 5 hints selects "2", and 6 or more selects
		// "1". For example, 4 hints gives "2". The levels are then reloaded so that the new series
		// takes effect.
		String sequence = "1";

		ThinkPlayer player = ThinkPlayer.getPlayer();
		if (player.getHintsRemaining() < 3) {
			sequence = "3";
		} else if (player.getHintsRemaining() < 6) {
			sequence = "2";
		}

		ThinkUtils.putString("THINK_SERIES", sequence);

		ThinkUtils.updateQuestionSeries();

		_instance.levelList = loadLevels();
	}
}
