// Stand-in for the Google Analytics v3 SDK (MapBuilder): builds the field map of a hit (app view, event, social, item, transaction).
package com.google.analytics.tracking.android;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

	private static final String[] CAMPAIGN_PARAMS = {"utm_source", "&cs", "utm_medium", "&cm", "utm_campaign", "&cn", "utm_term", "&ck", "utm_content", "&cc"};

	private final Map<String, String> mMap = new HashMap<String, String>();

	public static MapBuilder createAppView() {
		return new MapBuilder().set("&t", "appview");
	}

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		return new MapBuilder().set("&t", "event").set("&ec", category).set("&ea", action).set("&el", label)
				.set("&ev", value == null ? null : value.toString());
	}

	public static MapBuilder createSocial(String network, String action, String target) {
		return new MapBuilder().set("&t", "social").set("&sn", network).set("&sa", action).set("&st", target);
	}

	public static MapBuilder createItem(String transactionId, String name, String sku, String category, Double price, Long quantity, String currency) {
		return new MapBuilder().set("&t", "item").set("&ti", transactionId).set("&in", name).set("&ic", sku).set("&iv", category)
				.set("&ip", String.valueOf(price)).set("&iq", String.valueOf(quantity)).set("&cu", currency);
	}

	public static MapBuilder createTransaction(String transactionId, String affiliation, Double revenue, Double tax, Double shipping, String currency) {
		return new MapBuilder().set("&t", "transaction").set("&ti", transactionId).set("&ta", affiliation).set("&tr", String.valueOf(revenue))
				.set("&tt", String.valueOf(tax)).set("&ts", String.valueOf(shipping)).set("&cu", currency);
	}

	public MapBuilder set(String key, String value) {
		mMap.put(key, value);
		return this;
	}

	public MapBuilder setAll(Map<String, String> fields) {
		if (fields != null)
			mMap.putAll(fields);
		return this;
	}

	public MapBuilder setCampaignParamsFromUrl(String url) {
		Uri uri = Uri.parse(url);
		for (int i = 0; i < CAMPAIGN_PARAMS.length; i += 2) {
			if (uri.getQueryParameter(CAMPAIGN_PARAMS[i]) != null)
				set(CAMPAIGN_PARAMS[i + 1], uri.getQueryParameter(CAMPAIGN_PARAMS[i]));
		}
		return this;
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(mMap);
	}
}
