// Stand-in for Google Play services ads (AppEventListener): app events sent by a DFP creative.
package com.google.android.gms.ads.doubleclick;

public interface AppEventListener {

	void onAppEvent(String name, String data);
}
