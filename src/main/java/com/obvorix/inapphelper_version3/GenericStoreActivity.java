/*
 * Hosts in-app purchasing for a store screen. The subclass supplies the item manager, and onCreate
 * builds a SimpleBuyHelper from this activity and that manager; purchase and restore requests are
 * then passed to the helper. Purchase results come back through onActivityResult, which offers
 * them to the helper first and passes them to the default handling only when the helper reports it
 * did not handle them.
 */
package com.obvorix.inapphelper_version3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public abstract class GenericStoreActivity extends Activity {
	
	private static final String TAG = "GenericStoreActivity";
	
	private SimpleBuyHelper buyHelper = null;
	
	public abstract GenericStoreItemManager getStoreItemManager();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "GenericStoreActivity****************GenericStoreActivity");
		// getStoreItemManager is called here on each onCreate, so a subclass must be able to
		// return its manager at this point.
		buyHelper = new SimpleBuyHelper(this, getStoreItemManager());
	}
	
	public void buyProduct(GenericStoreItem product){
			buyHelper.buyProduct(product);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        
        // Before onCreate has built the helper, results are dropped entirely rather than passed to
        // super.
        if (buyHelper != null){
        	if (!buyHelper.handleActivityResult(requestCode, resultCode, data)) {
	            super.onActivityResult(requestCode, resultCode, data);
	        }else {
	            Log.d(TAG, "onActivityResult handled by IABUtil.");
	        }
        }
    }
	
	public void restorePurchases(){
		buyHelper.dummyRestoreProduct();
	}

}
