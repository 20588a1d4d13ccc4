// Stand-in for the Play Store's purchase screen: paid only when InAppBillingService.paidWith holds a key, otherwise the user cancels.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.security.Signature;
import java.util.UUID;

import org.json.JSONObject;

public class PurchaseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String sku = getIntent().getStringExtra("sku");
		// No purchase screen is shown: the outcome rests only on paidWith, whereas the Play Store
		// asks the user.
		System.out.println("Play Store: buy " + sku + " -> " + (InAppBillingService.paidWith == null ? "cancelled" : "paid"));
		if (InAppBillingService.paidWith == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		try {
			String json = new JSONObject().put("orderId", "GPA." + UUID.randomUUID()).put("packageName", getPackageName())
					.put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
					.put("developerPayload", getIntent().getStringExtra("payload")).put("purchaseToken", UUID.randomUUID().toString()).toString();
			Signature s = Signature.getInstance("SHA1withRSA");
			s.initSign(InAppBillingService.paidWith);
			s.update(json.getBytes());
			String sig = Base64.encodeToString(s.sign(), Base64.DEFAULT);
			InAppBillingService.owned(this).edit().putString(sku, json).putString(sku + ".sig", sig).commit();
			setResult(RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", json).putExtra("INAPP_DATA_SIGNATURE", sig));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		finish();
	}
}
