package com.obvorix.inapphelper_version3;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Log;

import com.obvorix.inapphelper_version3.util.IabHelper;
import com.obvorix.inapphelper_version3.util.IabResult;
import com.obvorix.inapphelper_version3.util.Inventory;
import com.obvorix.inapphelper_version3.util.Purchase;
import com.obvorix.inapphelper_version3.util.SkuDetails;

import java.util.ArrayList;

public class SimpleBuyHelper {

	// Debug purposes
	protected static final String TAG = "SimpleBuyHelper";
	
	// Request code for ActivityForResult
	private static final int RC_REQUEST = 11923719;
	
	// Reference to parent activity
	private Activity mParentActivity = null;
	
	// Reference to GenericStoreItemManager for handling different kind of store managers
	private GenericStoreItemManager mStoreManager = null;
	
	ProgressDialog progressDialog = null;
	
	
	// Listener that's called when we finish a purchase flow. We use the information received to consume the product and provision it.
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) {cancelProgress(); return;}
            
            if (result.isFailure()) {
                Log.d(TAG, "Error purchasing: " + result);
                cancelProgress();
                return;
            }
            if (!mStoreManager.verifyDeveloperPayload(purchase)) {
                Log.d(TAG, "Error purchasing. Authenticity verification failed.");
                mStoreManager.onPurchaseFailed( mStoreManager.getStoreItem(purchase.getSku()) );
                cancelProgress();
                return;
            }

            Log.d(TAG, "Purchase successful.");

            if (result.isSuccess()) {
            	if(mStoreManager.getStoreItem(purchase.getSku()).getProductType() == GenericStoreItem.STORE_ITEM_ITEM.Unmanaged){
            		mHelper.consumeAsync(purchase, mConsumeFinishedListener);	
            	} else {
            		mStoreManager.provisionPurchase(mStoreManager.getStoreItem(purchase.getSku()));
            		cancelProgress();
            		mStoreManager.onPurchaseSuccessfull( mStoreManager.getStoreItem(purchase.getSku()) );
            		mStoreManager.logPurchaseSuccessEvent( purchase.getOrderId(), purchase.getSku() );
            	}
            } else {
            	cancelProgress();
                mStoreManager.onPurchaseFailed( mStoreManager.getStoreItem(purchase.getSku()) );
            }
            
        }
    };

    // Called when consumption is complete, we provision this item if success.
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
            cancelProgress();

            if (mHelper == null) return;

            if (result.isSuccess()) {
                // successfully consumed, so we apply the effects of the item
                mStoreManager.provisionPurchase( mStoreManager.getStoreItem(purchase.getSku()) );
                mStoreManager.onPurchaseSuccessfull( mStoreManager.getStoreItem(purchase.getSku()) );
            }
            else {
                Log.d(TAG, "Error while consuming: " + result);
            }
        }
    };

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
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
            
            for(Purchase item : mStoreManager.getPurchaseList(inventory)){
            	if(mStoreManager.verifyDeveloperPayload( item )){
            		// Consume if required (autoConsumed), then provision
            		if( mStoreManager.getStoreItem(item.getSku()).getProductType() == GenericStoreItem.STORE_ITEM_ITEM.Unmanaged){
            			mHelper.consumeAsync(item, 
            				new IabHelper.OnConsumeFinishedListener(){
            					@Override
            					public void onConsumeFinished(Purchase purchase, IabResult result) {
            						if (result.isSuccess()) {
            							mStoreManager.provisionPurchase( mStoreManager.getStoreItem(purchase.getSku()) );
            						} else {
            							Log.d(TAG, "Error while consuming: " + result);
            						}
            					}
            				});
            		} else {
            			// Provision
            			mStoreManager.provisionPurchase( mStoreManager.getStoreItem(item.getSku()) );
            		}
            	}
            }

            mHelper.querySKUDetailsAsync(mStoreManager.getAllAvailableProductSKU(), querySKUDetailsFinishedListener);
        }
    };
    
    IabHelper.QuerySKUDetailsFinishedListener querySKUDetailsFinishedListener = new IabHelper.QuerySKUDetailsFinishedListener() {
		@Override
		public void onQuerySKUDetailsFinished(IabResult result,
				ArrayList<SkuDetails> detailsList) {
			
			if(result.isSuccess() && detailsList != null){
				for(int i=0; i<detailsList.size(); i++)
					mStoreManager.getStoreItem(detailsList.get(i).getSku()).updateWithStoreDetails( detailsList.get(i) );
			}
			
		}
	};

	
	// Reference to billing service
	private IabHelper mHelper;
    
	// Constructor
	// Make sure you add activity.onActivityResult(requestCode, resultCode, data); in parent activity and check if buyhelper.handleAcivityResult returned true.
	public SimpleBuyHelper(Activity parentActivity, GenericStoreItemManager itemManager){
		mParentActivity = parentActivity;
		mStoreManager = itemManager;
		
		mHelper = new IabHelper(mParentActivity, mStoreManager.getId());
        
        mHelper.startSetup(null);
	}
	
	// Call this in your onActivityResult Method.
	public boolean handleActivityResult(
			int requestCode, // requestCode integer you passed in onActivityResult 
			int resultCode, // resultCode integer passed in onActivityResult
			Intent data){ // Intent passed in onActivityResult
		return mHelper.handleActivityResult(requestCode, resultCode, data);
	}
	
	public void buyProduct(GenericStoreItem item){
		
		String payload = item.getPayload();
		mHelper.launchPurchaseFlow(mParentActivity, item.getProductSKU(), RC_REQUEST,
				mPurchaseFinishedListener, payload);
		
		progressDialog = ProgressDialog.show(mParentActivity, null, "wait...");
	}
	
	private void cancelProgress(){
		if(progressDialog!=null && progressDialog.isShowing()) 
			progressDialog.cancel();
	}
	
	public void dummyRestoreProduct(){
		mHelper.queryInventoryAsync(mGotInventoryListener);
	}
	
	public void dummyRestoreProduct(String id){
		mHelper.queryInventoryAsync(mGotInventoryListener);
	}
}
