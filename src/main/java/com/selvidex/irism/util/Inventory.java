/*
 * Holds what one inventory query found: purchases keyed by SKU in the order they were added, and
 * SKU details keyed by SKU. IabHelper fills it through the package-private add methods, and
 * callers only read it.
 */
package com.selvidex.irism.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
	Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	Map<String, Purchase> mPurchaseMap = new LinkedHashMap<String, Purchase>();

	/** Only "inapp" items are ever queried, so every owned SKU is of that type. */
	public List<String> getAllOwnedSkus(String itemType) {
		List<String> skus = new ArrayList<String>();
		if ("inapp".equals(itemType)) skus.addAll(mPurchaseMap.keySet());
		return skus;
	}

	/**
	 * Returns null when the SKU is not owned.
	 */
	public Purchase getPurchase(String sku) { return mPurchaseMap.get(sku); }
	public SkuDetails getSkuDetails(String sku) { return mSkuMap.get(sku); }
	/**
	 * A second purchase for the same SKU replaces the first, and the map keeps the first one's
	 * insertion position.
	 */
	void addPurchase(Purchase p) { mPurchaseMap.put(p.getSku(), p); }
	void addSkuDetails(SkuDetails d) { mSkuMap.put(d.getSku(), d); }
}
