package com.obvorix.inapphelper_version3;

import android.content.Context;
import android.util.Log;

import com.obvorix.inapphelper_version3.util.IabHelper;
import com.obvorix.inapphelper_version3.util.IabResult;
import com.obvorix.inapphelper_version3.util.Inventory;
import com.obvorix.inapphelper_version3.util.Purchase;
import com.obvorix.inapphelper_version3.util.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public abstract class InappStartupHelper {

	private static final String TAG = "InappStartupHelper";
	

	private static IabHelper mHelper = null;
	
	IabHelper.QueryInventoryFinishedListener mResetInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
	    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
	        Log.d(TAG, "RE Query inventory finished.");
	        
	        // Have we been disposed of in the meantime? If so, quit.     
	        if (mHelper == null) return;

	        if (result.isFailure()) {
	            Log.d(TAG, "Failed to query inventory: " + result);
	            return;
	        }

	        Log.d(TAG, "RE- Query inventory was successful.");
	        /*
	         * Check for items we own. Notice that for each purchase, we check
	         * the developer payload to see if it's correct! See
	         * verifyDeveloperPayload().
	         */

	        List<Purchase> productList = getStoreItemManager().getPurchaseList(inventory);
	        for(Purchase p : productList){
	        	Log.d("InappstartupHelper", "Value of purchase:-------"+p.toString());
	        	if(getStoreItemManager().verifyDeveloperPayload(p)){
		            mHelper.consumeAsync(p, new IabHelper.OnConsumeFinishedListener() {
						
						@Override
						public void onConsumeFinished(Purchase purchase, IabResult result) {
							Log.d(TAG,"CONSUMED "+ purchase.toString());
						}
					});
	        	}
	        }
	    }
	};
	
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
	    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
	        Log.d(TAG, "Query inventory finished.");
	        
	        // Have we been disposed of in the meantime? If so, quit.     
	        if (mHelper == null) return;

	        if (result.isFailure()) {
	            Log.d(TAG, "Failed to query inventory: " + result);
	            return;
	        }

	        Log.d(TAG, "Query inventory was successful.");
	        /*
	         * Check for items we own. Notice that for each purchase, we check
	         * the developer payload to see if it's correct! See
	         * verifyDeveloperPayload().
	         */

	        List<Purchase> productList = getStoreItemManager().getPurchaseList(inventory);
	        for(int k = 0; k<productList.size();k++){
	        	final Purchase p = productList.get(k);
	        	if(getStoreItemManager().verifyDeveloperPayload(p)){
	        		if(getStoreItemManager().getStoreItem(p.getSku()).getProductType() == GenericStoreItem.STORE_ITEM_ITEM.Unmanaged){
	        			mHelper.consumeAsync(p, new IabHelper.OnConsumeFinishedListener() {
							
							@Override
							public void onConsumeFinished(Purchase purchase, IabResult result) {
								getStoreItemManager().provisionPurchase(getStoreItemManager().getStoreItem(purchase.getSku()));
								queryInventoryDetails();
							}
						});
	        		}else{
	        			getStoreItemManager().provisionPurchase( getStoreItemManager().getStoreItem(p.getSku()));
	        			
	        		}
	        	}
	        }

	       queryInventoryDetails();
	    }
	};
	
	public void startup(final Context context){
		mHelper = new IabHelper(context, getStoreItemManager().getId());
    	mHelper.enableDebugLogging(true);
    	
		Log.d(TAG, "Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.d(TAG, "Problem setting up in-app billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
	
        });
	}
	
	public void resetPurchases(final Context context){
		mHelper = new IabHelper(context, getStoreItemManager().getId());
    	mHelper.enableDebugLogging(true);
    	
		Log.d(TAG, "Re-Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.d(TAG, "Problem setting up in-app billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "RE-Start Setup successful. Querying inventory.");
                mHelper.queryResetInventoryAsync(mResetInventoryListener);
            }
        });
	}
	
	public abstract GenericStoreItemManager getStoreItemManager();
	
	public void queryInventoryDetails(){
		try {
			mHelper.querySKUDetailsAsync(getStoreItemManager().getAllAvailableProductSKU(), querySKUDetailsFinishedListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	IabHelper.QuerySKUDetailsFinishedListener querySKUDetailsFinishedListener = new IabHelper.QuerySKUDetailsFinishedListener() {
		public void onQuerySKUDetailsFinished(IabResult result,
		       ArrayList<SkuDetails> skuDetailsList) {
			if (result.isSuccess() && skuDetailsList != null){
		       for (int i = 0; i< skuDetailsList.size();i++){
		    	   	getStoreItemManager().getStoreItem(skuDetailsList.get(i).getSku()).updateWithStoreDetails(skuDetailsList.get(i));
		       }
		    }
		 }
	};

}
