/*
 * Reads the order ID, SKU, developer payload and token from one purchase's JSON. Missing fields
 * become empty strings through optString, while malformed JSON throws.
 */
package com.selvidex.irism.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	String mOrderId, mSku, mDeveloperPayload, mToken;

	public Purchase(String json, String signature) throws JSONException {
		JSONObject o = new JSONObject(json);
		mOrderId = o.optString("orderId");
		mSku = o.optString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		mToken = o.optString("purchaseToken");
	}

	public String getOrderId() { return mOrderId; }
	public String getSku() { return mSku; }
	public String getDeveloperPayload() { return mDeveloperPayload; }
	public String getToken() { return mToken; }
}
