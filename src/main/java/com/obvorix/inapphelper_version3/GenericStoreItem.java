/*
 * Holds one store product's catalog data, filled by setters or by initProductFromJSON, and
 * optionally overlaid with live store data through updateWithStoreDetails. Once SkuDetails is
 * attached, getPrice, getName and getDescription return the store's values instead of the local
 * ones, while the stored fields stay as they were and toString still prints them. Subclasses
 * define provisionPurchase, which grants the bought item using a Context.
 */
package com.obvorix.inapphelper_version3;

import android.content.Context;
import android.util.Log;

import com.obvorix.inapphelper_version3.util.SkuDetails;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GenericStoreItem {
	
	private String productSKU;
	private String payload;
	private String price;
	private String name;
	private String description;
	private String assetName;
	private int quantity;
	private boolean isVisible;
	
	private STORE_ITEM_ITEM productType;
	/**
	 * Null until updateWithStoreDetails runs; while null, the display getters fall back to the
	 * catalog fields.
	 */
	private SkuDetails mSkuDetails = null;

	public enum STORE_ITEM_ITEM{
		Unmanaged,
		Managed,
		Subscription,
		None;
	}
	
	public GenericStoreItem() {
		
	}
	
	public void setProductSKU(String productSKU) {
		this.productSKU = productSKU;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setAssetName(String assetName) {
		this.assetName = assetName;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}

	public void setProductType(STORE_ITEM_ITEM productType) {
		this.productType = productType;
	}
	
	public String getProductSKU() {
		return productSKU;
	}

	public String getPayload() {
		return payload;
	}

	public String getPrice() {
		return (mSkuDetails==null)?price:mSkuDetails.getPrice();
	}

	public String getName() {
		return (mSkuDetails==null)?name:mSkuDetails.getTitle();
	}

	public String getDescription() {
		return (mSkuDetails==null)?description:mSkuDetails.getDescription();
	}

	public String getAssetName() {
		return assetName;
	}

	public int getQuantity() {
		return quantity;
	}

	public boolean isVisible() {
		return isVisible;
	}

	public STORE_ITEM_ITEM getProductType() {
		return productType;
	}

	public abstract void provisionPurchase(Context context);
	
	/**
	 * The opt* readers return defaults for missing keys, so an entry without "quantity" gets 0 and
	 * one without "isvisible" is hidden; payload is left untouched.
	 */
	public void initProductFromJSON(JSONObject obj) throws JSONException{
		this.productSKU = obj.optString("sku");
		this.price = obj.optString("price");
		this.name = obj.optString("name");
		this.description = obj.optString("description");
		this.assetName = obj.optString("assetname");
		this.quantity = obj.optInt("quantity");
		this.isVisible =  obj.optBoolean("isvisible");
		// type 0 maps to Unmanaged, 1 to Managed, and any other value, such as 2 or -1, to
		// Subscription; None is never produced here, and a missing "type" reads as 0, giving
		// Unmanaged.
		this.productType = obj.optInt("type") == 0?STORE_ITEM_ITEM.Unmanaged
			:obj.optInt("type") == 1?STORE_ITEM_ITEM.Managed
				:STORE_ITEM_ITEM.Subscription;
	}
	
	public void updateWithStoreDetails(SkuDetails mSkuDetails) {
		// Replaces any earlier details; the three display getters read from this object from now
		// on.
		this.mSkuDetails = mSkuDetails;
		Log.d("IStoreItem", "UDPATING SKU"+mSkuDetails.getSku()+" TITLE"+mSkuDetails.getTitle());
	}

	@Override
	public String toString() {
		return "IStoreItem [productSKU=" + productSKU + ", payload="
				+ payload + ", price=" + price + ", name=" + name
				+ ", description=" + description + ", assetName=" + assetName
				+ ", quantity=" + quantity + ", isVisible=" + isVisible
				+ ", productType=" + productType + "]";
	}

}
