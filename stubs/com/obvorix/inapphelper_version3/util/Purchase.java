// Stand-in for Google Play billing (Purchase): one purchase, read from the purchase data JSON the service returns.
package com.obvorix.inapphelper_version3.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	private JSONObject mJson;

	public Purchase(String jsonPurchaseInfo) throws JSONException {
		mJson = new JSONObject(jsonPurchaseInfo);
	}

	public String getSku() {
		return mJson.optString("productId");
	}

	public String getDeveloperPayload() {
		return mJson.optString("developerPayload");
	}

	public String getOrderId() {
		return mJson.optString("orderId");
	}

	public String getOriginalJson() {
		return mJson.toString();
	}

	public String toString() {
		return "PurchaseInfo:" + mJson;
	}
}
