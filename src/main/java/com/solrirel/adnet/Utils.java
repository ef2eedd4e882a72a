package com.solrirel.adnet;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.List;

public class Utils {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("AD_NET_PREFERENCES", Context.MODE_PRIVATE);
	}

	public static void debugLog(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static boolean isCallable(Context context, Intent intent) {
		return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	public static String getAdNetAppId(Context context) {
		return context.getString(R.string.adnet_app_id);
	}

	public static long getLastAdShownTimeStamp(Context context) {
		return prefs(context).getLong("LAST_AD_SHOWN_TIME_STAMP", 0);
	}

	public static void setCurrentTimeStamp(Context context) {
		prefs(context).edit().putLong("LAST_AD_SHOWN_TIME_STAMP", System.currentTimeMillis()).commit();
	}

	public static int getAdShownCount(Context context, AdType type) {
		return prefs(context).getInt("AD_SHOWN_COUNT_" + type, 0);
	}

	public static void setAdShownCount(Context context, AdType type, int count) {
		prefs(context).edit().putInt("AD_SHOWN_COUNT_" + type, count).commit();
	}

	public static String getFileName(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}

	public static boolean isAndroidAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void setAllAppsArray(Context context, List<String> codes) {
		prefs(context).edit().putString("DFP_APP_CODES", TextUtils.join(",", codes)).commit();
	}

	public static String[] getAllAppsList(Context context) {
		String codes = prefs(context).getString("DFP_APP_CODES", null);
		return codes == null ? null : TextUtils.split(codes, ",");
	}

	public static boolean hasAdAlreadyShown(Context context, String adId) {
		return prefs(context).getBoolean("AD_ALREADY_SHOWN_" + adId, false);
	}

	public static void setAdAlreadyShown(Context context, String adId) {
		prefs(context).edit().putBoolean("AD_ALREADY_SHOWN_" + adId, true).commit();
	}

	public static boolean isAdAvailable(Context context, String resourceUrl) {
		return getCachedFile(resourceUrl).exists();
	}

	public static File getCachedFile(String resourceUrl) {
		return new File(Environment.getExternalStorageDirectory() + "/.LogoNinjaSupportFiles/" + getFileName(resourceUrl));
	}
}
