/*
 * startSetup binds the billing service and reports whether it supports in-app items, and the other
 * calls use mService only after that has succeeded. Queries and consumes run as Task subclasses,
 * and their listeners fire only if dispose has not run by then. A purchase takes two steps:
 * launchPurchaseFlow stores the request code and listener, and the activity must pass its activity
 * results to handleActivityResult, which matches the code, checks the signed data and calls the
 * stored listener once.
 */
package com.selvidex.irism.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Speaks the Play Store's in-app billing API, version 3, item type "inapp", through its bound service.
 * Listeners run on the main thread; queries and consumes run in the background. Every purchase must be
 * signed for the public key given to the constructor: one that is not is neither owned nor bought.
 */
public class IabHelper {
	/**
	 * Non-negative codes come from the billing service, where 0 is success; the negative codes are
	 * produced by this helper for failures on its own side.
	 */
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_UNKNOWN_ERROR = -1008;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	Context mContext;
	String mPublicKey;
	/**
	 * mDisposed is set by dispose and stops both a late service connection and pending Task
	 * results from reaching listeners.
	 */
	boolean mDebugLog, mDisposed;
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	/**
	 * mRequestCode and mPurchaseListener are held from launchPurchaseFlow until
	 * handleActivityResult; a non-null listener marks a purchase in flight.
	 */
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		// The binding is made on the application context, which outlives any single activity.
		mContext = ctx.getApplicationContext();
		mPublicKey = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/**
	 * The listener gets code 3 at once when the bind fails; otherwise it gets isBillingSupported's
	 * code from onServiceConnected, or IABHELPER_REMOTE_EXCEPTION if that call throws.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		mServiceConn = new ServiceConnection() {
			public void onServiceDisconnected(ComponentName name) {
				// mService goes null on disconnect; if the system reconnects, onServiceConnected
				// runs again and calls the setup listener again.
				mService = null;
			}

			public void onServiceConnected(ComponentName name, IBinder binder) {
				// After dispose, a late connection is dropped and the listener is never called.
				if (mDisposed) return;
				mService = IInAppBillingService.Stub.asInterface(binder);
				int r;
				try {
					r = mService.isBillingSupported(3, mContext.getPackageName(), "inapp");
				} catch (RemoteException e) {
					r = IABHELPER_REMOTE_EXCEPTION;
				}
				if (mDebugLog) Log.d("IabHelper", "Setup finished: " + r);
				listener.onIabSetupFinished(new IabResult(r, r == 0 ? "Setup successful." : "Billing unavailable."));
			}
		};
		// Setting the package limits the bind to the Play Store app; bindService returning false
		// means no matching service could be bound.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND")
				.setPackage("com.android.vending");
		if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE))
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing unavailable."));
	}

	public void dispose() {
		// Unbinds only if startSetup created a connection; clearing mPurchaseListener makes any
		// later handleActivityResult return false.
		if (mServiceConn != null) mContext.unbindService(mServiceConn);
		mDisposed = true;
		mService = null;
		mServiceConn = null;
		mPurchaseListener = null;
	}

	/** run() calls the service in the background; done() gets the result on the main thread. */
	abstract class Task extends AsyncTask<Void, Void, IabResult> {
		abstract int run() throws RemoteException, JSONException;

		abstract void done(IabResult result);

		/**
		 * A remote failure becomes -1001 and malformed JSON becomes -1002; any code other than 0
		 * gets the generic error message.
		 */
		protected IabResult doInBackground(Void... params) {
			int r;
			try {
				r = run();
			} catch (RemoteException e) {
				r = IABHELPER_REMOTE_EXCEPTION;
			} catch (JSONException e) {
				r = IABHELPER_BAD_RESPONSE;
			}
			return new IabResult(r, r == 0 ? "Success" : "Billing service error");
		}

		protected void onPostExecute(IabResult result) {
			// Runs on the main thread, and a result that arrives after dispose is dropped, so its
			// listener is never called.
			if (!mDisposed) done(result);
		}
	}

	/**
	 * Queries details only for the SKUs already owned.
	 */
	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		queryInventoryAsync(true, null, listener);
	}

	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		new Task() {
			Inventory inv = new Inventory();

			int run() throws RemoteException, JSONException {
				String pkg = mContext.getPackageName(), token = null;
				Bundle b;
				// Owned purchases come in pages: each response may carry a continuation token,
				// which is passed back until it comes back empty or absent. Any nonzero code ends
				// the query with that code, and no inventory is delivered.
				do {
					b = mService.getPurchases(3, pkg, "inapp", token);
					if (b.getInt("RESPONSE_CODE") != 0) return b.getInt("RESPONSE_CODE");
					List<String> data = b.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					List<String> sigs = b.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
					// The data and signature lists are paired by index; a purchase whose signature
					// fails verify is left out without an error, so it counts as not owned.
					for (int i = 0; i < data.size(); i++)
						if (verify(data.get(i), sigs.get(i))) inv.addPurchase(new Purchase(data.get(i), sigs.get(i)));
					token = b.getString("INAPP_CONTINUATION_TOKEN");
				} while (!TextUtils.isEmpty(token));
				if (!querySkuDetails) return 0;
				// Details are requested for the owned SKUs plus moreSkus; for example, owning
				// gem250 with moreSkus [gem100] asks for both, and duplicates are kept.
				ArrayList<String> skus = new ArrayList<String>(inv.getAllOwnedSkus("inapp"));
				if (moreSkus != null) skus.addAll(moreSkus);
				Bundle query = new Bundle();
				query.putStringArrayList("ITEM_ID_LIST", skus);
				b = mService.getSkuDetails(3, pkg, "inapp", query);
				if (b.getInt("RESPONSE_CODE") != 0) return b.getInt("RESPONSE_CODE");
				for (String json : b.getStringArrayList("DETAILS_LIST")) inv.addSkuDetails(new SkuDetails(json));
				return 0;
			}

			void done(IabResult result) {
				// On failure the inventory passed is null, so callers must check result before
				// using it.
				listener.onQueryInventoryFinished(result, result.isSuccess() ? inv : null);
			}
		}.execute();
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Task() {
			int run() throws RemoteException {
				// The purchase's token identifies the item to consume, and the service's code
				// becomes the result, with 0 meaning consumed.
				return mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
			}

			void done(IabResult result) {
				listener.onConsumeFinished(purchase, result);
			}
		}.execute();
	}

	/**
	 * On code 0 the buy screen starts for a result and the listener is held for
	 * handleActivityResult. On any other code, or if the service call or the intent send throws,
	 * the listener gets a failure with a null purchase right away.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String developerPayload) {
		int r;
		try {
			Bundle b = mService.getBuyIntent(3, mContext.getPackageName(), sku, "inapp", developerPayload);
			r = b.getInt("RESPONSE_CODE");
			if (r == 0) {
				// Stored before the screen starts so that its result, which arrives later through
				// the activity, can be matched.
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				PendingIntent buyIntent = b.getParcelable("BUY_INTENT");
				act.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
		} catch (IntentSender.SendIntentException e) {
			r = IABHELPER_SEND_INTENT_FAILED;
		} catch (RemoteException e) {
			r = IABHELPER_REMOTE_EXCEPTION;
		}
		listener.onIabPurchaseFinished(new IabResult(r, "Unable to buy item"), null);
	}

	/**
	 * Returns false without changing anything when no purchase is pending or the code belongs to
	 * another request, leaving that result to the activity. Otherwise it clears the pending
	 * listener first, so a repeated result is ignored, and then calls the listener exactly once.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (mPurchaseListener == null || requestCode != mRequestCode) return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		Purchase purchase = null;
		int r;
		// Codes are chosen in order: canceled gives -1005, any other non-OK result gives -1006,
		// and otherwise the response extra is used, defaulting to 0. On 0 the data must be present
		// (else -1008), signed for mPublicKey (else -1003) and valid JSON (else -1002). A Purchase
		// is passed only when r stays 0.
		if (resultCode == Activity.RESULT_CANCELED) r = IABHELPER_USER_CANCELLED;
		else if (resultCode != Activity.RESULT_OK) r = IABHELPER_UNKNOWN_PURCHASE_RESPONSE;
		else if ((r = data.getIntExtra("RESPONSE_CODE", 0)) == 0) {
			String json = data.getStringExtra("INAPP_PURCHASE_DATA");
			String sig = data.getStringExtra("INAPP_DATA_SIGNATURE");
			if (json == null || sig == null) r = IABHELPER_UNKNOWN_ERROR;
			else if (!verify(json, sig)) r = IABHELPER_VERIFICATION_FAILED;
			else try {
				purchase = new Purchase(json, sig);
			} catch (JSONException e) {
				r = IABHELPER_BAD_RESPONSE;
			}
		}
		listener.onIabPurchaseFinished(new IabResult(r, r == 0 ? "Success"
				: r == IABHELPER_USER_CANCELLED ? "User canceled" : "Purchase failed"), purchase);
		return true;
	}

	/**
	 * Decodes the key as an X.509 RSA public key and checks a SHA1withRSA signature over the
	 * data's bytes; any exception, such as a bad key or bad Base64, counts as unverified.
	 */
	boolean verify(String data, String signature) {
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT))));
			sig.update(data.getBytes());
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}
}
