package com.solrirel.adnet;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AdOptions implements Serializable {

	private static final long serialVersionUID = 1L;

	private String adId, appId, resourceUrl, linkToOpen, bannerUrl, dataConfimationKey;
	private float wieghtage;
	private int reward;
	private AdType type;

	public AdOptions initWithJson(JSONObject ad, AdType type, String prependURL) throws JSONException {
		this.type = type;
		adId = ad.getString("id");
		appId = ad.getString("appId");
		resourceUrl = prependURL + ad.getString("resource");
		linkToOpen = ad.getString("link");
		bannerUrl = ad.optString("bannerUrl", linkToOpen);
		wieghtage = (float) ad.getDouble("weight");
		dataConfimationKey = ad.getString("sha1");
		reward = ad.optInt("reward");
		return this;
	}

	public String getAdId() {
		return adId;
	}

	public String getAppId() {
		return appId;
	}

	public String getResourceUrl() {
		return resourceUrl;
	}

	public String getLinkToOpen() {
		return linkToOpen;
	}

	public String getBannerUrl() {
		return bannerUrl;
	}

	public float getWieghtage() {
		return wieghtage;
	}

	public String getDataConfimationKey() {
		return dataConfimationKey;
	}

	public int getReward() {
		return reward;
	}

	public AdType getType() {
		return type;
	}

	@Override
	public String toString() {
		return "AdOptions [adId=" + adId + ", type=" + type + ", resourceUrl=" + resourceUrl + ", wieghtage=" + wieghtage + "]";
	}
}
