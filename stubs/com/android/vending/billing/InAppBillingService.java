// Stand-in for the Play Store's in-app billing service: products come from the system property play.products, owned purchases live in SharedPreferences.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;

import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class InAppBillingService extends Service {
	/** The key that pays for purchases. Null (the default): every purchase is cancelled. Only tests set it. */
	public static PrivateKey paidWith;

	/** Owned purchases: sku -> purchase JSON, sku + ".sig" -> signature. */
	static SharedPreferences owned(Context c) {
		return c.getSharedPreferences("playstore", 0);
	}

	/** {sku, priceMicros, currency} from play.products = "sku:priceMicros:currency,...", or null. */
	static String[] product(String sku) {
		for (String p : System.getProperty("play.products", "").split(","))
			if (p.startsWith(sku + ":")) return p.split(":");
		return null;
	}

	static Bundle response(int code) {
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", code);
		return b;
	}

	@Override
	public IBinder onBind(Intent intent) {
		final SharedPreferences prefs = owned(this);
		return new IInAppBillingService.Stub() {
			public int isBillingSupported(int apiVersion, String packageName, String type) {
				return "inapp".equals(type) ? 0 : 3;
			}

			public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
				ArrayList<String> list = new ArrayList<String>();
				for (String sku : skus.getStringArrayList("ITEM_ID_LIST")) {
					String[] f = product(sku);
					// Each entry carries only productId, type, price_amount_micros and
					// price_currency_code, while the Play Store's details also hold the formatted
					// price, title and description.
					if (f != null) list.add(new JSONObject(Map.of("productId", sku, "type", "inapp",
							"price_amount_micros", Long.parseLong(f[1]), "price_currency_code", f[2])).toString());
				}
				Bundle b = response(0);
				b.putStringArrayList("DETAILS_LIST", list);
				return b;
			}

			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
				if (product(sku) == null) return response(4);
				if (prefs.contains(sku)) return response(7);
				Context c = InAppBillingService.this;
				Intent i = new Intent(c, PurchaseActivity.class).putExtra("sku", sku).putExtra("payload", developerPayload);
				Bundle b = response(0);
				b.putParcelable("BUY_INTENT", PendingIntent.getActivity(c, 0, i, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
				return b;
			}

			public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
				ArrayList<String> skus = new ArrayList<String>(), data = new ArrayList<String>(), sigs = new ArrayList<String>();
				// The type and continuation token are ignored: every owned sku comes back in one
				// page, and no INAPP_CONTINUATION_TOKEN is ever set.
				for (String sku : prefs.getAll().keySet())
					if (!sku.endsWith(".sig")) {
						skus.add(sku);
						data.add(prefs.getString(sku, null));
						sigs.add(prefs.getString(sku + ".sig", null));
					}
				Bundle b = response(0);
				b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
				b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
				b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", sigs);
				return b;
			}

			public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
				for (String sku : prefs.getAll().keySet())
					if (!sku.endsWith(".sig") && prefs.getString(sku, "").contains("\"" + purchaseToken + "\"")) {
						prefs.edit().remove(sku).remove(sku + ".sig").commit();
						return 0;
					}
				return 8;
			}
		};
	}
}
