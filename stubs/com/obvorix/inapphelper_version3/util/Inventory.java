// Stand-in for Google Play billing (Inventory): the purchases the user owns.
package com.obvorix.inapphelper_version3.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	private Map<String, Purchase> mPurchaseMap;

	Inventory(Map<String, Purchase> purchases) {
		mPurchaseMap = new HashMap<String, Purchase>(purchases);
	}

	public boolean hasPurchase(String sku) {
		return mPurchaseMap.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}
}
