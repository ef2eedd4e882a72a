// Stand-in for Google Play billing (SkuDetails): a product's listing in the store, read from the service's JSON.
package com.obvorix.inapphelper_version3.util;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
	private JSONObject mJson;

	public SkuDetails(String jsonSkuDetails) throws JSONException {
		mJson = new JSONObject(jsonSkuDetails);
	}

	public String getSku() {
		return mJson.optString("productId");
	}

	public String getPrice() {
		return mJson.optString("price");
	}

	public String getTitle() {
		return mJson.optString("title");
	}

	public String getDescription() {
		return mJson.optString("description");
	}
}
