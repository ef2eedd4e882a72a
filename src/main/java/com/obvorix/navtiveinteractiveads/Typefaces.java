package com.obvorix.navtiveinteractiveads;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class Typefaces {

	private static final HashMap<String, Typeface> mCache = new HashMap<String, Typeface>();

	// the font from the assets, loaded once; null when the asset is missing
	public static Typeface get(Context context, String assetPath) {
		synchronized (mCache) {
			if (!mCache.containsKey(assetPath)) {
				try {
					mCache.put(assetPath, Typeface.createFromAsset(context.getAssets(), assetPath));
				} catch (RuntimeException e) {
					return null;
				}
			}
			return mCache.get(assetPath);
		}
	}
}
