/*
 * Drives the billing calls through UnityHost the way Unity would, against the test
 * InAppBillingService, and checks the messages sent to the GoogleIAP game object. The
 * play.products property sets the store's SKUs, prices and currencies. pay() sets the private key
 * the store signs with, so each test decides whether signatures verify for the key it passes to
 * IAPInit.
 */
package com.selvidex.irism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.vending.billing.InAppBillingService;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	static final String UPDATED = "com.android.vending.billing.PURCHASES_UPDATED";

	@Before
	public void setProducts() {
		// Each entry is sku:micros:currency; gem100 at 1990000 micros is reported as Price 1.99 in
		// the callbacks.
		System.setProperty("play.products", "gem100:1990000:USD,gem250:2500000:EUR");
	}

	@After
	public void clearSettings() {
		System.clearProperty("play.products");
		// paidWith is static, so without this reset it would carry into the next test.
		InAppBillingService.paidWith = null;
	}

	/** The store takes payment signed with a new key pair; returns the pair's public key for IAPInit. */
	static String pay() throws Exception {
		// Each call makes a fresh pair, so after a second pay() the first pair's public key can no
		// longer verify what the store signs.
		KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		InAppBillingService.paidWith = pair.getPrivate();
		return Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
	}

	static List<?> iap() {
		return (List<?>) SignInTest.sent("GoogleIAP");
	}

	static JSONObject json(Object message, String method) throws Exception {
		String text = message.toString();
		// Messages look like Method(json); the assert shows the whole text when the prefix is
		// wrong, and the substring strips the name and the parentheses.
		assertTrue(text, text.startsWith(method + "("));
		return new JSONObject(text.substring(method.length() + 1, text.length() - 1));
	}

	@Test
	public void initRegistersTheReceiverOrReportsNoBilling() throws Exception {
		UnityHost.launch();
		// KEY is not a usable key, but setup does no verification, so init still reports 0.
		UnityHost.call("IAPInit KEY");
		assertEquals(Arrays.asList("CallbackIAPInit(0)"), iap());
		assertTrue(shadowOf(UnityHost.app()).hasReceiverForIntent(new Intent(UPDATED)));

		UnityHost.launch();
		// With the bind action unbindable, init reports 1 and an alert dialog is shown.
		shadowOf(UnityHost.app()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
		UnityHost.call("IAPInit KEY");
		assertEquals(Arrays.asList("CallbackIAPInit(1)"), iap());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void unpaidBuySendsTheFailureWithTheLookedUpPrice() throws Exception {
		UnityHost.launch();
		// This buy comes before IAPInit and sends the empty CallbackIAPBuy() at index 0; the init
		// callback follows at index 1 and the real buy's result at index 2.
		UnityHost.call("IAPBuy gem100 p0");
		UnityHost.call("IAPInit KEY");
		// No pay() has run, so the buy ends with -1005 and empty purchase fields, yet the price
		// and currency still come from the SKU lookup.
		UnityHost.call("IAPBuy gem100 p1");
		assertEquals("CallbackIAPBuy()", iap().get(0));
		assertEquals("{\"OrderId\":\"\",\"Response\":-1005,\"Sku\":\"\",\"Payload\":\"\",\"Token\":\"\",\"Price\":1.99,\"PriceCode\":\"USD\"}",
				json(iap().get(2), "CallbackIAPBuy").toString());
	}

	@Test
	public void paidBuyIsOwnedUntilConsumed() throws Exception {
		UnityHost.launch();
		UnityHost.call("IAPInit " + pay());
		// Consuming with nothing owned sends nothing, which is why the buy's callback is at index
		// 1.
		UnityHost.call("IAPConsume");
		UnityHost.call("IAPBuy gem250 p2");
		JSONObject bought = json(iap().get(1), "CallbackIAPBuy");
		assertEquals(0, bought.getInt("Response"));
		assertEquals("gem250 p2 2.5 EUR", bought.getString("Sku") + " " + bought.getString("Payload") + " "
				+ bought.getDouble("Price") + " " + bought.getString("PriceCode"));
		UnityHost.call("IAPConsume");
		JSONObject consumed = json(iap().get(2), "CallbackIAPConsume");
		assertEquals(0, consumed.getInt("Response"));
		// Matching tokens show the consume acted on the purchase just bought.
		assertEquals(bought.getString("Token"), consumed.getString("Token"));
		UnityHost.call("IAPRestore");
		// After the consume, restore finds nothing owned, and exactly four messages were sent:
		// init, buy, consume and the empty restore.
		assertEquals("CallbackIAPRestore()", iap().get(3));
		assertEquals(4, iap().size());
	}

	@Test
	public void restoreAndBroadcastSendTheOwnedPurchase() throws Exception {
		UnityHost.launch();
		String key = pay();
		UnityHost.call("IAPInit " + key);
		UnityHost.call("IAPBuy gem250 p3");
		String token = json(iap().get(1), "CallbackIAPBuy").getString("Token");
		// Destroying and relaunching shows that ownership is read back from the store, not from
		// state held by the old activity.
		UnityHost.controller.pause().stop().destroy();

		UnityHost.launch();
		UnityHost.call("IAPInit " + key);
		UnityHost.call("IAPRestore");
		// The purchases-updated broadcast triggers a second restore message, so indexes 1 and 2
		// both carry the purchase.
		UnityHost.app().sendBroadcast(new Intent(UPDATED));
		UnityHost.settle();
		for (Object restored : iap().subList(1, 3)) {
			JSONObject purchase = json(restored, "CallbackIAPRestore");
			assertEquals(token + " gem250 2.5 EUR", purchase.getString("Token") + " " + purchase.getString("Sku") + " "
					+ purchase.getDouble("Price") + " " + purchase.getString("PriceCode"));
		}
		UnityHost.call("IAPConsume");
		assertEquals(0, json(iap().get(3), "CallbackIAPConsume").getInt("Response"));
	}

	@Test
	public void purchaseWithAFailedSignatureIsNeitherBoughtNorOwned() throws Exception {
		UnityHost.launch();
		// The second pay() replaces the signing key, so otherKey cannot verify the store's
		// signature: the buy fails with -1003, and restore lists nothing because unverified
		// purchases are not owned.
		String otherKey = pay();
		pay();
		UnityHost.call("IAPInit " + otherKey);
		UnityHost.call("IAPBuy gem100 p4");
		UnityHost.call("IAPRestore");
		assertEquals(-1003, json(iap().get(1), "CallbackIAPBuy").getInt("Response"));
		assertEquals("CallbackIAPRestore()", iap().get(2));
	}
}
