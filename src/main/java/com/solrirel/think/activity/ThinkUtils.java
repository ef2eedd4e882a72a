package com.solrirel.think.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.model.GraphUser;
import com.solrirel.common.securedsharedpreferences.SecuredSharedPreferences;
import com.solrirel.think.BuildConfig;
import com.solrirel.think.Constants;
import com.solrirel.think.R;
import com.solrirel.think.pojo.ThinkAnswerStatus;
import com.solrirel.think.pojo.ThinkGame;
import com.solrirel.think.pojo.ThinkLevel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class ThinkUtils
{
	private static final String TAG = "ThinkUtils";

	public static final float MAX_CANVAS_WIDTH = 640;
	public static final float MAX_CANVAS_HEIGHT = 750;

	private static Context sContext;
	private static SharedPreferences sPrefs;
	private static float sScalingFactor = 1f;
	private static String sQuestionSeries = "1";
	private static ProgressDialog sProgressDialog;
	private static MediaPlayer sMusicPlayer;
	private static Application sCountedApplication;
	private static int sStartedActivities;

	public static void Init(Context context)
	{
		sContext = context.getApplicationContext();
		sPrefs = sContext.getSharedPreferences(Constants.THINK_PREFERENCE_NAME, Context.MODE_PRIVATE);
		sScalingFactor = sContext.getResources().getDisplayMetrics().widthPixels / MAX_CANVAS_WIDTH;
		String[] toggles = {Constants.IS_MUSIC_ON, Constants.IS_SOUND_ON, Constants.IS_NEWS_UPDATE_ON, Constants.IS_NOTIFICATIONS_ON};
		for (String key : toggles)
		{
			if (!hasKey(key))
				putBoolean(key, true);
		}
		if (!hasKey(Constants.QUESTION_SEQUENCE_TO_USE))
			putString(Constants.QUESTION_SEQUENCE_TO_USE, "1");
		updateQuestionSeries();
		if (sContext instanceof Application && sCountedApplication != sContext)
		{
			// counts the started screens, so that checkForAudioPlayback knows when the app has left the foreground
			sCountedApplication = (Application) sContext;
			sStartedActivities = 0;
			sCountedApplication.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks()
			{
				@Override
				public void onActivityStarted(Activity activity)
				{
					sStartedActivities++;
				}

				@Override
				public void onActivityStopped(Activity activity)
				{
					sStartedActivities = Math.max(0, sStartedActivities - 1);
				}

				@Override
				public void onActivityCreated(Activity activity, Bundle savedInstanceState)
				{
				}

				@Override
				public void onActivityResumed(Activity activity)
				{
				}

				@Override
				public void onActivityPaused(Activity activity)
				{
				}

				@Override
				public void onActivitySaveInstanceState(Activity activity, Bundle outState)
				{
				}

				@Override
				public void onActivityDestroyed(Activity activity)
				{
				}
			});
		}
	}

	public static void debugLog(String tag, String msg)
	{
		if (BuildConfig.DEBUG)
			Log.d(tag == null ? TAG : tag, msg);
	}

	// Preferences

	public static boolean hasKey(String key)
	{
		return sPrefs.contains(key);
	}

	public static void removeKey(String key)
	{
		sPrefs.edit().remove(key).apply();
	}

	public static boolean getBoolean(String key)
	{
		return sPrefs.getBoolean(key, false);
	}

	public static void putBoolean(String key, boolean value)
	{
		sPrefs.edit().putBoolean(key, value).apply();
	}

	public static int getInteger(String key)
	{
		return sPrefs.getInt(key, 0);
	}

	public static void putInteger(String key, int value)
	{
		sPrefs.edit().putInt(key, value).apply();
	}

	public static long getLong(String key)
	{
		return sPrefs.getLong(key, 0);
	}

	public static void putLong(String key, long value)
	{
		sPrefs.edit().putLong(key, value).apply();
	}

	public static String getString(String key)
	{
		return sPrefs.getString(key, null);
	}

	public static void putString(String key, String value)
	{
		sPrefs.edit().putString(key, value).apply();
	}

	public static long getLastOpenedTimeStamp(String key)
	{
		return getLong(key);
	}

	public static void setLastOpenedTimeStamp(String key, long timeStamp)
	{
		putLong(key, timeStamp);
	}

	// Settings toggles

	public static boolean IsMusicOn()
	{
		return sPrefs.getBoolean(Constants.IS_MUSIC_ON, true);
	}

	public static boolean IsSoundOn()
	{
		return sPrefs.getBoolean(Constants.IS_SOUND_ON, true);
	}

	public static boolean IsNewsUpdateOn()
	{
		return sPrefs.getBoolean(Constants.IS_NEWS_UPDATE_ON, true);
	}

	public static boolean IsNotificationsOn()
	{
		return sPrefs.getBoolean(Constants.IS_NOTIFICATIONS_ON, true);
	}

	public static void setMusicOn()
	{
		putBoolean(Constants.IS_MUSIC_ON, true);
	}

	public static void setMusicOff()
	{
		putBoolean(Constants.IS_MUSIC_ON, false);
	}

	public static void setSoundOn()
	{
		putBoolean(Constants.IS_SOUND_ON, true);
	}

	public static void setSoundOff()
	{
		putBoolean(Constants.IS_SOUND_ON, false);
	}

	public static void setNewsUpdateOn()
	{
		putBoolean(Constants.IS_NEWS_UPDATE_ON, true);
	}

	public static void setNewsUpdateOff()
	{
		putBoolean(Constants.IS_NEWS_UPDATE_ON, false);
	}

	public static void setNotificationsOn()
	{
		putBoolean(Constants.IS_NOTIFICATIONS_ON, true);
	}

	public static void setNotificationsOff()
	{
		putBoolean(Constants.IS_NOTIFICATIONS_ON, false);
	}

	// Question series

	public static String getQuestionSeriesToUse()
	{
		return sQuestionSeries;
	}

	public static void updateQuestionSeries()
	{
		sQuestionSeries = sPrefs.getString(Constants.QUESTION_SEQUENCE_TO_USE, "1");
	}

	// Files: "internal" files are the app's private files (downloads, caches), the rest comes from the assets

	public static JSONObject getLevelJSONObject(int levelNo) throws JSONException
	{
		String fileName = "level" + levelNo + ".json";
		String text = isFileExists(fileName) ? deSerializeString(fileName) : readAsset(String.format(Constants.LEVELS_ASSET_PATH, levelNo));
		return text == null ? null : new JSONObject(text);
	}

	public static JSONObject getQuestionJsonObject(String fileName) throws JSONException
	{
		String text = isFileExists(fileName) ? deSerializeString(fileName) : readAsset(String.format(Constants.QUESTION_ASSETS_PATH, fileName));
		if (text == null)
			throw new JSONException("No question file " + fileName);
		return new JSONObject(text);
	}

	public static String getStringFromLocalStorage(String fileName)
	{
		return deSerializeString(fileName);
	}

	public static JSONObject deserializeJSONFromAssets(String assetName)
	{
		String text = readAsset(assetName);
		try
		{
			return text == null ? null : new JSONObject(text);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	public static String deSerializeString(String fileName)
	{
		try
		{
			return readStream(sContext.openFileInput(fileName));
		}
		catch (IOException e)
		{
			return null;
		}
	}

	public static boolean serializeString(String content, String fileName)
	{
		return writeDataToFile(content.getBytes(), fileName);
	}

	public static boolean isFileExists(String fileName)
	{
		return sContext.getFileStreamPath(fileName).exists();
	}

	public static boolean deleteFile(String fileName)
	{
		return sContext.deleteFile(fileName);
	}

	public static boolean writeDataToFile(byte[] data, String fileName)
	{
		try
		{
			FileOutputStream out = sContext.openFileOutput(fileName, Context.MODE_PRIVATE);
			out.write(data);
			out.close();
			return true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
	}

	public static boolean writeImagePng(String fileName, Bitmap bmp)
	{
		try
		{
			FileOutputStream out = sContext.openFileOutput(fileName, Context.MODE_PRIVATE);
			boolean written = bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return written;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
	}

	public static String getCustomString(String text)
	{
		return SecuredSharedPreferences.getCustomString(text);
	}

	public static JSONArray getNewsFromLocalStorage(String fileName) throws JSONException
	{
		String text = deSerializeString(fileName);
		return text == null ? null : new JSONArray(getCustomString(text));
	}

	public static JSONObject getDailyRewardsFromLocalStorage(String fileName) throws JSONException
	{
		String text = deSerializeString(fileName);
		return text == null ? null : new JSONObject(getCustomString(text));
	}

	public static String getLicenceText()
	{
		return readAsset("licence.txt");
	}

	private static String readAsset(String assetName)
	{
		try
		{
			return readStream(sContext.getAssets().open(assetName));
		}
		catch (IOException e)
		{
			return null;
		}
	}

	private static String readStream(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) != -1)
			out.write(buffer, 0, count);
		in.close();
		return out.toString("UTF-8");
	}

	// Parsing helpers

	public static List<String> getStringList(JSONArray array) throws JSONException
	{
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++)
			list.add(array.getString(i));
		return list;
	}

	public static int getColorFromString(String color)
	{
		return Color.parseColor(color);
	}

	public static float getScalingFactor()
	{
		return sScalingFactor;
	}

	// d holds left, top, width and height in design units (a 640x750 canvas)
	public static RectF getRectFromDimension(JSONObject d)
	{
		if (d == null)
			return new RectF();
		float s = getScalingFactor();
		float l = (float) d.optDouble("l"), t = (float) d.optDouble("t");
		return new RectF(l * s, t * s, (l + (float) d.optDouble("w")) * s, (t + (float) d.optDouble("h")) * s);
	}

	public static float getFloatFromStringPrice(String price)
	{
		String number = price.replaceAll("[^0-9.]", "");
		return number.length() == 0 ? 0 : Float.parseFloat(number);
	}

	// Bitmaps

	public static Bitmap getDownSampledBitmap(Context context, String fileName, RectF frame)
	{
		try
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			if (frame != null)
			{
				options.inJustDecodeBounds = true;
				decodeBitmap(context, fileName, options);
				options.inSampleSize = (int) Math.max(1, Math.min(options.outWidth / frame.width(), options.outHeight / frame.height()));
				options.inJustDecodeBounds = false;
			}
			return decodeBitmap(context, fileName, options);
		}
		catch (IOException e)
		{
			return null;
		}
	}

	private static Bitmap decodeBitmap(Context context, String fileName, BitmapFactory.Options options) throws IOException
	{
		File file = new File(context.getFilesDir(), fileName);
		InputStream in = file.exists() ? new FileInputStream(file) : context.getAssets().open(fileName);
		try
		{
			return BitmapFactory.decodeStream(in, null, options);
		}
		finally
		{
			in.close();
		}
	}

	public static void unbindDrawables(View view)
	{
		if (view.getBackground() != null)
			view.getBackground().setCallback(null);
		if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				unbindDrawables(group.getChildAt(i));
			group.removeAllViews();
		}
	}

	// Answers: the input is compared with the answer by edit distance, ignoring case, punctuation and extra spaces

	public static ThinkAnswerStatus checkAnswer(String expected, String input, ThinkAnswerStatus result)
	{
		String answer = normaliseAnswer(expected);
		String typed = normaliseAnswer(input);
		int distance = getEditDistance(answer, typed);
		result.answerDistance = distance;
		if (distance == 0)
			result.answerStaus = ThinkAnswerStatus.AnswerStatus.ExactMatch;
		else if (answer.replace(" ", "").equals(typed.replace(" ", "")) || (distance == 1 && answer.length() > 5))
			result.answerStaus = ThinkAnswerStatus.AnswerStatus.Correct;
		else if (distance <= Math.max(1, answer.length() / 4))
			result.answerStaus = ThinkAnswerStatus.AnswerStatus.AlmostCorrect;
		else
			result.answerStaus = ThinkAnswerStatus.AnswerStatus.InCorrect;
		return result;
	}

	private static String normaliseAnswer(String text)
	{
		return text.toLowerCase(Locale.US).replaceAll("[^a-z0-9 ]", "").trim().replaceAll(" +", " ");
	}

	private static int getEditDistance(String a, String b)
	{
		int[] previous = new int[b.length() + 1];
		int[] current = new int[b.length() + 1];
		for (int j = 0; j <= b.length(); j++)
			previous[j] = j;
		for (int i = 1; i <= a.length(); i++)
		{
			current[0] = i;
			for (int j = 1; j <= b.length(); j++)
			{
				int cost = a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1;
				current[j] = Math.min(Math.min(current[j - 1] + 1, previous[j] + 1), previous[j - 1] + cost);
			}
			int[] swap = previous;
			previous = current;
			current = swap;
		}
		return previous[b.length()];
	}

	// Identity and environment

	public static String getDeviceId()
	{
		if (!hasKey("THINK_DEVICE_ID"))
			putString("THINK_DEVICE_ID", UUID.randomUUID().toString());
		return getString("THINK_DEVICE_ID");
	}

	public static String getDeviceType()
	{
		return "android";
	}

	public static String getAppVersionCode()
	{
		try
		{
			return String.valueOf(sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0).versionCode);
		}
		catch (Exception e)
		{
			return "0";
		}
	}

	public static int getUpdateNo()
	{
		return ThinkGame.getLastUpdateNumber();
	}

	public static int getLastDownloadedLevel()
	{
		ArrayList<ThinkLevel> levels = ThinkGame.getLevels();
		return levels.get(levels.size() - 1).getId();
	}

	// the app-store link of an app: callers append the package name
	public static String getPlatformBaseUrl()
	{
		return "https://play.google.com/store/apps/details?id=";
	}

	// Dialogs

	public static void showProgress(Context context)
	{
		showProgress(context, "Please wait...");
	}

	public static void showProgress(Context context, String message)
	{
		cancelProgress();
		sProgressDialog = ProgressDialog.show(context, null, message);
	}

	public static void cancelProgress()
	{
		if (sProgressDialog != null)
		{
			try
			{
				sProgressDialog.dismiss();
			}
			catch (Exception e)
			{
				// the screen that showed it is gone already
			}
			sProgressDialog = null;
		}
	}

	public static AlertDialog getAlertBuilder(Context context, String message, String title, DialogInterface.OnClickListener listener, String positiveText, String negativeText)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message).setTitle(title).setPositiveButton(positiveText, listener);
		if (negativeText != null)
			builder.setNegativeButton(negativeText, listener);
		return builder.create();
	}

	public static void setTopBarHomeListener(final Activity activity)
	{
		View home = activity.findViewById(R.id.top_home);
		if (home != null)
		{
			home.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(activity, HomeScreenActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.startActivity(intent);
					activity.onBackPressed();
				}
			});
		}
	}

	// Facebook dialogs

	public static Bundle getFbShareBundle()
	{
		Bundle params = new Bundle();
		params.putString("name", sContext.getString(R.string.app_name));
		params.putString("caption", "The picture puzzle game");
		params.putString("description", sContext.getString(R.string.fb_share_text));
		params.putString("link", getPlatformBaseUrl() + sContext.getPackageName());
		return params;
	}

	public static Bundle getInviteFriendsShareBundle(List<GraphUser> users)
	{
		StringBuilder ids = new StringBuilder();
		for (GraphUser user : users)
			ids.append(ids.length() == 0 ? "" : ",").append(user.getId());
		Bundle params = new Bundle();
		params.putString("message", "Come and play Th!nk, the picture puzzle game, with me!");
		params.putString("to", ids.toString());
		return params;
	}

	// Sounds and music

	public static void playSecondarySounds(Context context, int rawResId)
	{
		if (!IsSoundOn())
			return;
		try
		{
			MediaPlayer player = MediaPlayer.create(context, rawResId);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer mp)
				{
					mp.release();
				}
			});
			player.start();
		}
		catch (Exception e)
		{
			debugLog(TAG, "Sound not played: " + e);
		}
	}

	public static void startBackgroundMusic(Context context)
	{
		if (!IsMusicOn() || sMusicPlayer != null)
			return;
		try
		{
			sMusicPlayer = MediaPlayer.create(context.getApplicationContext(), R.raw.bg_music);
			sMusicPlayer.setLooping(true);
			sMusicPlayer.start();
		}
		catch (Exception e)
		{
			sMusicPlayer = null;
			debugLog(TAG, "Music not played: " + e);
		}
	}

	public static void stoptBackgroundMusic()
	{
		if (sMusicPlayer != null)
		{
			try
			{
				sMusicPlayer.stop();
				sMusicPlayer.release();
			}
			catch (Exception e)
			{
				debugLog(TAG, "Music not stopped: " + e);
			}
			sMusicPlayer = null;
		}
	}

	// called from onStop: the music stops once no screen of the app is started any more
	public static void checkForAudioPlayback(Context context)
	{
		if (sStartedActivities == 0)
			stoptBackgroundMusic();
	}

	// Native interactive ad bookkeeping

	private static SharedPreferences getPrefs(Context context)
	{
		return context.getSharedPreferences(Constants.THINK_PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static boolean isAdQuestionAnswered(Context context)
	{
		return getPrefs(context).getBoolean("NATIVE_AD_QUESTION_ANSWERED", false);
	}

	public static void setAdQuestionAnswered(Context context)
	{
		getPrefs(context).edit().putBoolean("NATIVE_AD_QUESTION_ANSWERED", true).apply();
	}

	public static boolean isAnweredWrong(Context context)
	{
		return getPrefs(context).getBoolean("NATIVE_AD_ANSWERED_WRONG", false);
	}

	public static void setAnsweredWrong(Context context)
	{
		getPrefs(context).edit().putBoolean("NATIVE_AD_ANSWERED_WRONG", true).apply();
	}

	public static boolean isRewardAlert(Context context)
	{
		return getPrefs(context).getBoolean("NATIVE_AD_REWARD_ALERT", false);
	}

	public static void setRewardAlert(Context context, boolean show)
	{
		getPrefs(context).edit().putBoolean("NATIVE_AD_REWARD_ALERT", show).apply();
	}

	public static int getIncentiveNativeAdIntractionCount(Context context)
	{
		return getPrefs(context).getInt("NATIVE_AD_INTRACTION_COUNT", 0);
	}

	public static void incrementIncentiveNativeAdIntractionCount(Context context)
	{
		getPrefs(context).edit().putInt("NATIVE_AD_INTRACTION_COUNT", getIncentiveNativeAdIntractionCount(context) + 1).apply();
	}

	public static int getIncentiveNativeAdNoIntractionCount(Context context)
	{
		return getPrefs(context).getInt("NATIVE_AD_NO_INTRACTION_COUNT", 0);
	}

	public static void incrementIncentiveNativeAdNoIntractionCount(Context context)
	{
		getPrefs(context).edit().putInt("NATIVE_AD_NO_INTRACTION_COUNT", getIncentiveNativeAdNoIntractionCount(context) + 1).apply();
	}
}
