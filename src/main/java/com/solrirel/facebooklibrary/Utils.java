/*
 * Forwards a tag and a message to Android's debug-level log.
 */
package com.solrirel.facebooklibrary;

import android.util.Log;

public class Utils {

	public static void log(String TAG,String msg){
		Log.d(TAG, msg);
	}
}
