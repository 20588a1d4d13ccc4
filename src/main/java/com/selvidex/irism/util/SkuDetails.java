/*
 * Reads the SKU, the price in micros and the currency code from one details JSON. A missing price
 * becomes 0 and missing strings become empty; micros are millionths of the unit, so 1990000 is
 * 1.99.
 */
package com.selvidex.irism.util;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
	String mSku, mPriceCurrencyCode;
	long mPriceAmountMicros;

	public SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		mSku = o.optString("productId");
		mPriceAmountMicros = o.optLong("price_amount_micros");
		mPriceCurrencyCode = o.optString("price_currency_code");
	}

	public String getSku() { return mSku; }
	public long getPriceAmountMicros() { return mPriceAmountMicros; }
	public String getPriceCurrencyCode() { return mPriceCurrencyCode; }
}
