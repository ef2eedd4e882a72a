package com.obvorix.inapphelper_version3;

/**
 * Simple listener to call when a purchase has succeeded or failed
 */
public interface InAppPurchaseListener {
	
	/*
	 * Called when a purchase succeeds
	 */
	void onPurchaseSuccessfull(GenericStoreItem storeItem);
	
	/*
	 * Called when a purchase fails
	 */
	void onPurchaseFailed(GenericStoreItem storeItem);

}
