/*
 * Store screen that gives the generic store activity the Think product handling through a
 * ThinkStoreManager, which is created on the first request and reused after that.
 */
package com.solrirel.think.purchases;

import com.obvorix.inapphelper_version3.GenericStoreActivity;
import com.obvorix.inapphelper_version3.GenericStoreItemManager;

public class ThinkStoreActivity  extends GenericStoreActivity {

	
	private ThinkStoreManager storeManager = null;
	
	@Override
	public GenericStoreItemManager getStoreItemManager() {
		if(storeManager==null)
			storeManager = new ThinkStoreManager(this);
		return storeManager;
	}
}
