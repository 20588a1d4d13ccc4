/*
 * Bridges a Unity game to Google Play services, and reports every outcome back to named Unity
 * objects through UnityPlayer.UnitySendMessage as plain strings or JSON. It covers messaging-token
 * deletion, in-app billing through IabHelper, Google Sign-In followed by a Play Games client,
 * leaderboards and achievements. Billing must be set up with IAPInit before IAPRestore, IAPBuy or
 * IAPConsume do anything. A buy first looks up the SKU price and then launches the purchase.
 * Consuming works on the purchase kept in mPurchase by the last buy or restore. Sign-in chains the
 * auth client, then handleSignInResult, then GPGSSignin. The account JSON held in mJsonSignin is
 * sent once both clients are connected, and both clients share the same connection callbacks and
 * resolution flags.
 */
package com.selvidex.irism;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.iid.InstanceID;
import com.selvidex.irism.util.IabBroadcastReceiver;
import com.selvidex.irism.util.IabHelper;
import com.selvidex.irism.util.IabResult;
import com.selvidex.irism.util.Inventory;
import com.selvidex.irism.util.Purchase;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the billing broadcast listener and as the single
 * ConnectionCallbacks/OnConnectionFailedListener for both GoogleApiClient instances, so those
 * callbacks must check which client is connected.
 */
public class MainActivity extends UnityPlayerActivity
		implements IabBroadcastReceiver.IabBroadcastListener,
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {
	/**
	 * Cached in onCreate and reused by onWindowFocusChanged to re-apply uiOption.
	 */
	private View decorView;
	private int uiOption;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		decorView = getWindow().getDecorView();
		// IMMERSIVE_STICKY exists from API 19, so older devices get low-profile, hide-navigation
		// and fullscreen flags instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			uiOption = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

		} else {
			uiOption = View.SYSTEM_UI_FLAG_LOW_PROFILE
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN;
		}

		// Restores the in-progress resolution flag saved by onSaveInstanceState, so a recreated
		// activity does not start a second resolution while one is already showing.
		mResolvingError = savedInstanceState != null
				&& savedInstanceState.getBoolean(STATE_RESOLVING_ERROR, false);

		// Keeps the display awake for as long as this window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// GCM
		Instance = this;
		// Registration starts only when Play services reports SUCCESS; otherwise checkPlayServices
		// has already shown a dialog or finished the activity.
		if (checkPlayServices()) {
			Log.d(TAG_GCM, "Start Play Service");
			Intent intent = new Intent(this, RegistrationIntentService.class);
			startService(intent);
		} else {
			Log.d(TAG_GCM, "false == Play Service");
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs 700 ms after focus returns, whenever focus is regained, so the bars hidden in
		// onCreate are hidden again.
		if (hasFocus) {
			// Re-apply the system UI flags shortly after focus returns
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					decorView.setSystemUiVisibility(uiOption);
				}
			}, 700);
		}
	}

	/************************************************************
	 * GCM
	 ***********************************************************/
	public static MainActivity Instance;
	private static String TAG_GCM = "GCM";
	/**
	 * Name of the Unity GameObject that receives the token callbacks.
	 */
	private static String UnityGcmReceiver = "GCMReceiver";
	/**
	 * Request code passed to the Play services error dialog shown by checkPlayServices.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/**
	 * Reads the app_id string resource; DeleteGCMToken uses it as the sender id when deleting the
	 * token.
	 */
	public String GetGCMSenderID()
	{
		return (String)getText(R.string.app_id);
	}

	/**
	 * Sends the token to the "GCMToken" method of the GCMReceiver object; a failure in the Unity
	 * call is logged and not rethrown.
	 */
	public void SendUnityGCMToken(String token)
	{
		try
		{
			UnityPlayer.UnitySendMessage(UnityGcmReceiver, "GCMToken", token);
		}
		catch(Exception e)
		{
			Log.e(TAG_GCM, "UnitySendMessage failed" + e.getMessage());
		}
	}

	/**
	 * Deletion runs on an AsyncTask because InstanceID.deleteToken blocks on network I/O. Unity is
	 * told only when deletion succeeds; an IOException produces no Unity callback.
	 */
	public void DeleteGCMToken()
	{
		new AsyncTask<Void, Void, String>()
		{
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					InstanceID instanceID = InstanceID.getInstance(getApplicationContext());
					String senderId = GetGCMSenderID();
					instanceID.deleteToken(senderId,
							GoogleCloudMessaging.INSTANCE_ID_SCOPE);

					SendUnityGCMDeleteToken();
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				}

				return msg;
			}
		}.execute(null, null, null);
	}

	/**
	 * Sends an empty string to "callBackGCMDeleteToken"; the call arrives from the AsyncTask's
	 * background thread.
	 */
	public void SendUnityGCMDeleteToken()
	{
		try
		{
			UnityPlayer.UnitySendMessage(UnityGcmReceiver, "callBackGCMDeleteToken", "");
		}
		catch(Exception e)
		{
			Log.e(TAG_GCM, "UnitySendMessage failed" + e.getMessage());
		}
	}

	/**
	 * Returns true only for ConnectionResult.SUCCESS. A user-resolvable code shows the Play
	 * services dialog, and any other code finishes the activity; both of those paths return false.
	 */
	private boolean checkPlayServices() {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (apiAvailability.isUserResolvableError(resultCode)) {
				apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
						.show();
			} else {
				Log.i(TAG_GCM, "This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}

	/************************************************************
	 * IAB
	 ***********************************************************/
	static final String TAG_GIAP = "IAPPuglin";

	/**
	 * Purchase-flow request code; mHelper.handleActivityResult recognises results coming back
	 * under it.
	 */
	static final int RC_REQUEST = 10001;

	/**
	 * Created once by IAPInit and nulled in onDestroy; each billing listener returns early when it
	 * is null.
	 */
	IabHelper mHelper;
	IabBroadcastReceiver mBroadcastReceiver;
	/**
	 * Name of the Unity GameObject that receives every billing callback.
	 */
	private static String UnityGOIAP = "GoogleIAP";
	/**
	 * Set from SKU details just before a purchase launches, then echoed in both the success and
	 * failure CallbackIAPBuy payloads.
	 */
	double	m_Price;
	String mPriceCode;
	/**
	 * Last purchase from a buy or a restore; IAPConsume consumes it, and mConsumeFinishedListener
	 * clears it.
	 */
	Purchase mPurchase;

	/**
	 * Unregisters the receiver and disposes the helper; nulling mHelper makes any listener that
	 * fires later return without acting.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mBroadcastReceiver != null)
			unregisterReceiver(mBroadcastReceiver);

		// very important:
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
	}

	/**
	 * A store-side purchase change re-runs the restore query, so Unity receives another
	 * CallbackIAPRestore.
	 */
	@Override
	public void receivedBroadcast() {
		// Received a broadcast notification that the inventory of items has changed
		Log.d(TAG_GIAP, "Received broadcast notification. Querying inventory.");
		mHelper.queryInventoryAsync(mGotInventoryListener);
	}

	/**
	 * Restore listener: a failed query alerts the user and sends nothing to Unity; no owned
	 * "inapp" SKU sends ""; otherwise a JSON object for one owned purchase is sent.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			if (mHelper == null) return;

			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
				return;
			}

			// check for "restore" purchases
			List<String> listSkus = inventory.getAllOwnedSkus("inapp");
			if(listSkus.size() == 0)
			{
				// No purchases
				try
				{
					UnityPlayer.UnitySendMessage(UnityGOIAP, "CallbackIAPRestore", "");
				}
				catch(Exception e)
				{
					Log.e(TAG_GIAP, "UnitySendMessage failed" + e.getMessage());
				}
			}
			else {
				// Only the first owned SKU is reported, even when several are owned.
				String strSku = listSkus.get(0);
				// Kept in mPurchase so a following IAPConsume can consume the restored item.
				mPurchase = inventory.getPurchase(strSku);

				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("OrderId", mPurchase.getOrderId());
					jsonObject.put("Response", result.getResponse());
					jsonObject.put("Sku", mPurchase.getSku());
					jsonObject.put("Payload", mPurchase.getDeveloperPayload());
					jsonObject.put("Token", mPurchase.getToken());
					// Price is converted from micros, e.g. 1990000 / 1000000.0 = 1.99.
					jsonObject.put("Price", inventory.getSkuDetails(mPurchase.getSku()).getPriceAmountMicros() / 1000000.0);
					jsonObject.put("PriceCode", inventory.getSkuDetails(mPurchase.getSku()).getPriceCurrencyCode());
				} catch (JSONException e) {
					Log.d(TAG_GIAP, e.getMessage());
				}
				try {
					UnityPlayer.UnitySendMessage(UnityGOIAP, "CallbackIAPRestore", jsonObject.toString());
				} catch (Exception e) {
					Log.e(TAG_GIAP, "UnitySendMessage failed" + e.getMessage());
				}
			}
		}
	};

	/**
	 * Carry a pending buy from CheckPrice into mQueryFinishedListener; both are reset after the
	 * query on success or failure.
	 */
	String		mCheckSku = null;
	String		mCheckPayload = null;

	/**
	 * Price lookup step of a buy: on failure it only logs, so no purchase launches and Unity gets
	 * no CallbackIAPBuy; on success it caches price and currency and launches the purchase.
	 */
	private IabHelper.QueryInventoryFinishedListener mQueryFinishedListener
			= new IabHelper.QueryInventoryFinishedListener() {

		public void onQueryInventoryFinished(IabResult result, Inventory inv) {
			if (result.isFailure()) {
				// handle error
				Log.d(TAG_GIAP, "CheckPriceCode Price error msg: " + result.getMessage());
				mCheckSku = null;
				mCheckPayload = null;
				return;
			}

			// Looks up details for the SKU that CheckPrice put in the query's additional SKU list.
			m_Price = inv.getSkuDetails(mCheckSku).getPriceAmountMicros() / 1000000.0;
			mPriceCode = inv.getSkuDetails(mCheckSku).getPriceCurrencyCode();
			RunPurchase(mCheckSku, mCheckPayload);
			mCheckSku = null;
			mCheckPayload = null;
		}
	};

	/**
	 * Every purchase outcome is sent as CallbackIAPBuy JSON with the same keys. A failure blanks
	 * the order fields but keeps the cached price and the store response code.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (mHelper == null) return;

			if (result.isFailure()) {
				JSONObject jsonObject = new JSONObject();
				try
				{
					jsonObject.put("OrderId", "");
					jsonObject.put("Response", result.getResponse());
					jsonObject.put("Sku", "");
					jsonObject.put("Payload", "");
					jsonObject.put("Token", "");
					jsonObject.put("Price", m_Price);
					jsonObject.put("PriceCode", mPriceCode);
				}
				catch(JSONException e)
				{
					Log.e(TAG_GIAP, e.getMessage());
				}

				try
				{
					UnityPlayer.UnitySendMessage(UnityGOIAP, "CallbackIAPBuy", jsonObject.toString());
				}
				catch(Exception e)
				{
					Log.e(TAG_GIAP, "UnitySendMessage failed" + e.getMessage());
				}
				return;
			}

			// Stored so IAPConsume can consume this purchase next.
			mPurchase = purchase;

			JSONObject jsonObject = new JSONObject();

			try
			{
				jsonObject.put("OrderId", purchase.getOrderId());
				jsonObject.put("Response", result.getResponse());
				jsonObject.put("Sku", purchase.getSku());
				jsonObject.put("Payload", purchase.getDeveloperPayload());
				jsonObject.put("Token", purchase.getToken());
				jsonObject.put("Price", m_Price);
				jsonObject.put("PriceCode", mPriceCode);
			}
			catch(JSONException e)
			{
				Log.d(TAG_GIAP, e.getMessage());
			}

			try
			{
				UnityPlayer.UnitySendMessage(UnityGOIAP, "CallbackIAPBuy", jsonObject.toString());
			}
			catch(Exception e)
			{
				Log.e(TAG_GIAP, "UnitySendMessage failed" + e.getMessage());
			}
		}
	};

	/**
	 * mPurchase is cleared before the result is checked, so after a failed consume IAPConsume does
	 * nothing until a new buy or restore sets it again. Both outcomes send the same
	 * CallbackIAPConsume JSON shape, with Price 0, and differ only in "Response".
	 */
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
			new IabHelper.OnConsumeFinishedListener() {
				public void onConsumeFinished(Purchase purchase,
											  IabResult result) {
					if (mHelper == null) return;

					mPurchase = null;
					if (result.isSuccess()) {
						JSONObject jsonObject = new JSONObject();
						try
						{
							jsonObject.put("OrderId", purchase.getOrderId());
							jsonObject.put("Response", result.getResponse());
							jsonObject.put("Sku", purchase.getSku());
							jsonObject.put("Payload", purchase.getDeveloperPayload());
							jsonObject.put("Token", purchase.getToken());
							jsonObject.put("Price", 0);
							jsonObject.put("PriceCode", "");
						}
						catch(JSONException e)
						{
							Log.d(TAG_GIAP, e.getMessage());
						}

						try
						{
							UnityPlayer.UnitySendMessage(UnityGOIAP, "CallbackIAPConsume", jsonObject.toString());
						}
						catch(Exception e)
						{
							Log.e(TAG_GIAP, "UnitySendMessage failed" + e.getMessage());
						}
					} else {
						JSONObject jsonObject = new JSONObject();
						try
						{
							jsonObject.put("OrderId", purchase.getOrderId());
							jsonObject.put("Response", result.getResponse());
							jsonObject.put("Sku", purchase.getSku());
							jsonObject.put("Payload", purchase.getDeveloperPayload());
							jsonObject.put("Token", purchase.getToken());
							jsonObject.put("Price", 0);
							jsonObject.put("PriceCode", "");
						}
						catch(JSONException e)
						{
							Log.d(TAG_GIAP, e.getMessage());
						}

						try
						{
							UnityPlayer.UnitySendMessage(UnityGOIAP, "CallbackIAPConsume", jsonObject.toString());
						}
						catch(Exception e)
						{
							Log.e(TAG_GIAP, "UnitySendMessage failed" + e.getMessage());
						}
						return;
					}
				}
			};

	/************************************************************
	 * GoogleSignin
	 ***********************************************************/
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Play Games client, built lazily by GPGSSignin after the auth client signs in; the
	 * leaderboard and achievement calls require it to be connected.
	 */
	private GoogleApiClient mGoogleApiClientGPGS;
	/**
	 * Set by GoogleChangeAccount so that the next successful sign-in reports "OK" instead of
	 * account JSON and skips the Play Games step.
	 */
	boolean m_bChangeAccount;

	/**
	 * Shared by the auth sign-in intent and the Play Games resolution, so onActivityResult uses
	 * mGoogleSelectSignin to tell them apart.
	 */
	private static final int RC_SIGN_IN = 9001;
	public static final int REQUEST_ACHIEVEMENTS = 1002;
	private static final int REQUEST_LEADERBOARD = 1003;

	static final String TAG_GPG = "GPG";
	private static final String TAG_GSIGN = "GoogleSignIn";
	private static final String DIALOG_ERROR = "dialog_error";
	private static final String STATE_RESOLVING_ERROR = "resolving_error";
	/**
	 * Request code for resolutions started directly in onConnectionFailed and for the error dialog
	 * fragment.
	 */
	private static final int REQUEST_RESOLVE_ERROR = 1001;

	/**
	 * True while a resolution activity or an error dialog is showing, so onConnectionFailed does
	 * not start another.
	 */
	private boolean mResolvingError = false;
	// Set to true while resolving a Play Games connection failure.
	private boolean mResolvingConnectionFailure = false;

	// Set to true to automatically start the sign in flow when the Activity starts.
	private boolean mAutoStartSignInflow = true;
	/**
	 * Set when the games client is created, which lets its first connection failure be resolved
	 * interactively.
	 */
	private boolean mGPGSSignInClicked = false;

	/**
	 * Records which flow the next RC_SIGN_IN result belongs to: the auth sign-in intent or a Play
	 * Games resolution.
	 */
	enum EGoogleSignin
	{
		Auth,
		PlayGames,
	}

	private EGoogleSignin	mGoogleSelectSignin = EGoogleSignin.Auth;
	private static final String UnityGOGSign = "GoogleOAuth";
	private static String UnityGPG = "GooglePG";

	/**
	 * Account JSON built on sign-in success and held until both clients are connected; whichever
	 * path sends it sets it back to null.
	 */
	JSONObject	mJsonSignin = null;

	/**
	 * Clears nothing itself; it only marks the next successful result so handleSignInResult takes
	 * the "OK" branch.
	 */
	public void GoogleChangeAccount()
	{
		m_bChangeAccount = true;
		GoogleSignInInit();
	}

	/**
	 * The first call builds the auth client and tries silent sign-in. A later call continues to
	 * Play Games when the auth client is connected with account JSON pending, and otherwise
	 * restarts sign-in.
	 */
	public void GoogleSignInInit()
	{
		if(mGoogleApiClient == null)
		{
			mGoogleSelectSignin = EGoogleSignin.Auth;
			// Configure sign-in to request the user's ID, email address, and basic
			// profile. ID and basic profile are included in DEFAULT_SIGN_IN.
			GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
					.requestEmail()
					.build();

			// This activity receives callbacks for the auth client as well as for the games
			// client.
			mGoogleApiClient = new GoogleApiClient.Builder(this)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.addApi(Auth.GOOGLE_SIGN_IN_API, gso)
					.build();

			start(true);
		}
		else
		{
			if(mGoogleApiClient.isConnected() && mJsonSignin != null)
			{
				// If the games client already exists it is reconnected, and onConnected then
				// delivers the pending JSON.
				if(mGoogleApiClientGPGS != null)
				{
					mGoogleApiClientGPGS.connect();
				}
				else
				{
					Log.d(TAG_GSIGN, "mGoogleApiClientGPGS == null");
					GPGSSignin();
				}
			}
			else
			{
				mGoogleSelectSignin = EGoogleSignin.Auth;
				start(false);
			}
		}
	}

	/**
	 * Silent sign-in is used first. If its result is ready, it is handled and nothing else
	 * happens. Otherwise the interactive intent is always launched, and silentSignIn only decides
	 * whether the pending silent result is also passed to handleSignInResult when it arrives.
	 */
	void start(boolean silentSignIn)
	{
		OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
		if (opr.isDone())
		{
			// If the user's cached credentials are valid, the OptionalPendingResult will be "done"
			// and the GoogleSignInResult will be available instantly.
			GoogleSignInResult result = opr.get();
			handleSignInResult(result);
		}
		else
		{
			if(silentSignIn)
			{
				opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
					@Override
					public void onResult(GoogleSignInResult googleSignInResult) {
						Log.d(TAG_GSIGN, "calll... googleSignInResult");
						handleSignInResult(googleSignInResult);
					}
				});
			}

			GoogleSignIn();
		}
	}

	/**
	 * Does nothing before GoogleSignInInit has built the client; the result comes back in
	 * onActivityResult under RC_SIGN_IN.
	 */
	void GoogleSignIn()
	{
		if(mGoogleApiClient == null)
		{
			return;
		}

		Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
		startActivityForResult(signInIntent, RC_SIGN_IN);
	}

	/**
	 * Signs the games client out first and clears mGPGSSignInClicked so a later failure is not
	 * auto-resolved. It drops any pending account JSON, then reports the sign-out status code to
	 * Unity as a decimal string.
	 */
	public void GoogleSignOut()
	{
		if(mGoogleApiClientGPGS != null && mGoogleApiClientGPGS.isConnected()) {
			mGPGSSignInClicked = false;
			Games.signOut(mGoogleApiClientGPGS);
			mGoogleApiClientGPGS.disconnect();
		}

		if(mGoogleApiClient == null)
		{
			return;
		}

		mJsonSignin = null;
		Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
				new ResultCallback<Status>() {
					@Override
					public void onResult(Status status) {
						try
						{
							UnityPlayer.UnitySendMessage(UnityGOGSign, "CallbackGoogleSignOut",
									String.valueOf(status.getStatusCode()));
						}
						catch(Exception e)
						{
							Log.e(TAG_GSIGN, "SignOut UnitySendMessage failed" + e.getMessage());
						}
					}
				});
	}

	/**
	 * Same games sign-out as GoogleSignOut, but Unity receives an empty string whatever the revoke
	 * status, and mJsonSignin is left as it is.
	 */
	public void GoogleRevokeAccess()
	{
		if(mGoogleApiClientGPGS != null && mGoogleApiClientGPGS.isConnected()) {
			mGPGSSignInClicked = false;
			Games.signOut(mGoogleApiClientGPGS);
			mGoogleApiClientGPGS.disconnect();
		}

		if(mGoogleApiClient == null)
		{
			return;
		}
		Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(
				new ResultCallback<Status>() {
					@Override
					public void onResult(Status status) {
						try
						{
							UnityPlayer.UnitySendMessage(UnityGOGSign, "CallbackGoogleRevokeAccess", "");
						}
						catch(Exception e)
						{
							Log.e(TAG_GSIGN, "revokeAccess UnitySendMessage failed" + e.getMessage());
						}
					}
				});
	}

	/**
	 * Sign-in and resolution results are handled first; every result, including those, is then
	 * offered to mHelper, and super is called only if there is no helper or it declines the
	 * result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(requestCode == RC_SIGN_IN)
		{
			// Both flows use RC_SIGN_IN, so the flow last selected decides how the Intent is read.
			switch(mGoogleSelectSignin)
			{
				case Auth:
				{
					GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
					handleSignInResult(result);
				}
				break;

				case PlayGames:
				{
					Log.d(TAG_GSIGN, "onActivityResult  PlayGames call");
					// Resets both flags so a later connection failure goes through the normal
					// checks in onConnectionFailed.
					mGPGSSignInClicked = false;
					mResolvingConnectionFailure = false;
					if (resultCode == RESULT_OK) {
						Log.d(TAG_GSIGN, "onActivityResult  resultCode == RESULT_OK");
						// The resolution succeeded, so reconnecting now should reach onConnected,
						// which delivers the account JSON.
						mGoogleApiClientGPGS.connect();
					} else {
						// Show an error dialog unless the user cancelled
						if (resultCode != RESULT_CANCELED) {
							showActivityResultError(this,
									requestCode, resultCode, R.string.signin_failure);
						}
					}
				}
				break;
			}
		}
		else if(requestCode == REQUEST_RESOLVE_ERROR)
		{
			// The auth client is reconnected first; the games client is tried only when the auth
			// client is already connecting or connected.
			mResolvingError = false;
			if (resultCode == RESULT_OK) {
				if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected())
				{
					Log.d(TAG_GSIGN, "REQUEST_RESOLVE_ERROR... RESULT_OK. connect");
					mGoogleApiClient.connect();
				}
				else if (!mGoogleApiClientGPGS.isConnecting() && !mGoogleApiClientGPGS.isConnected())
				{
					Log.d(TAG_GSIGN, "REQUEST_RESOLVE_ERROR... RESULT_OK. connect");
					mGoogleApiClientGPGS.connect();
				}
			}
		}

		// Pass on the activity result to the helper for handling
		if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves
			super.onActivityResult(requestCode, resultCode, data);
		}
		else {
			Log.d(TAG_GIAP, "onActivityResult handled by IABUtil.");
		}
	}

	/**
	 * Account JSON is held in mJsonSignin until both clients are connected. onConnected or
	 * GPGSSignin sends it once and clears it. SIGN_IN_REQUIRED launches the interactive flow
	 * instead of reporting. Every other failure code is sent as {"resultcode": code}.
	 */
	private void handleSignInResult(GoogleSignInResult result)
	{
		if (result.isSuccess())
		{
			// Account-change mode ends here: Unity gets "OK", and the games client is not touched.
			if(m_bChangeAccount)
			{
				m_bChangeAccount = false;

				try
				{
					UnityPlayer.UnitySendMessage(UnityGOGSign, "CallbackGoogleSignIn", "OK");
				}
				catch(Exception e)
				{
					Log.e(TAG_GSIGN, "handleSignInResult.. isSuccess UnitySendMessage failed" + e.getMessage());
				}
			}
			else
			{
				// Signed in successfully, show authenticated UI.
				mJsonSignin = new JSONObject();
				GoogleSignInAccount acct = result.getSignInAccount();

				try {
					mJsonSignin.put("resultcode", 0);
					mJsonSignin.put("email", acct.getEmail());
					mJsonSignin.put("name", acct.getDisplayName());
					mJsonSignin.put("id", acct.getId());
				} catch (JSONException e) {
					Log.e(TAG_GSIGN, e.getMessage());
				}

				GPGSSignin();
			}

			// Connecting the auth client is what later triggers onConnected.
			if(!mGoogleApiClient.isConnected())
			{
				Log.d(TAG_GSIGN, "mGoogleApiClient: connect");
				mGoogleApiClient.connect();
			}
		}
		else
		{
			JSONObject jsonObject = new JSONObject();
			switch (result.getStatus().getStatusCode())
			{
				// Falls back to the interactive flow and sends nothing to Unity yet.
				case GoogleSignInStatusCodes.SIGN_IN_REQUIRED:
					GoogleSignIn();
					return;

				// Handled the same way as the default branch: only the status code is reported.
				case GoogleSignInStatusCodes.INVALID_ACCOUNT:
					try {
						jsonObject.put("resultcode", result.getStatus().getStatusCode());
					} catch (JSONException e) {
						Log.e(TAG_GSIGN, e.getMessage());
					}
					break;

				default:
					try {
						jsonObject.put("resultcode", result.getStatus().getStatusCode());
					} catch (JSONException e) {
						Log.e(TAG_GSIGN, e.getMessage());
					}

					break;
			}

			try
			{
				UnityPlayer.UnitySendMessage(UnityGOGSign, "CallbackGoogleSignIn", jsonObject.toString());
			}
			catch(Exception e)
			{
				Log.e(TAG_GSIGN, "handleSignInResult.. UnitySendMessage failed" + e.getMessage());
			}
		}
	}

	/**
	 * Shared by both clients. The first block resolves through the Play Games path only for the
	 * first automatic attempt or an explicit Play Games sign-in, with mResolvingConnectionFailure
	 * preventing overlap; once it starts a resolution, the second block is skipped.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result)
	{
		if(mResolvingConnectionFailure)
		{
			// already resolving
			return;
		}

		// Check if inflow was initiated by clicking the button. If so, we can proceed
		// with attempting to resolve the connection failure. If not, we should stop
		// now.
		if (mGPGSSignInClicked || mAutoStartSignInflow) {
			// Both triggers are spent here, so at most one automatic resolution happens per
			// trigger.
			mAutoStartSignInflow = false;
			mGPGSSignInClicked = false;
			mResolvingConnectionFailure = true;

			// Attempt to resolve the connection failure.
			if (!resolveConnectionFailure(this,
					mGoogleApiClientGPGS, result,
					RC_SIGN_IN, getString(R.string.signin_other_error))) {
				mResolvingConnectionFailure = false;
			} else {
				// Its result comes back through RC_SIGN_IN; a second resolution would conflict with it.
				return;
			}
		}

		// Reached when no Play Games resolution was started or when neither trigger was set.
		if (mResolvingError)
		{
			// Already attempting to resolve an error.
			return;
		}
		else if (result.hasResolution())
		{
			try
			{
				mResolvingError = true;
				result.startResolutionForResult(this, REQUEST_RESOLVE_ERROR);
			}
			catch (IntentSender.SendIntentException e)
			{
				// There was an error with the resolution intent. Try again.
				mGoogleApiClient.connect();
			}
		}
		else
		{
			// The flag stays set until the dialog fragment is dismissed and calls
			// onDialogDismissed.
			showErrorDialog(result.getErrorCode());
			mResolvingError = true;
		}
	}

	/**
	 * Called for either client. The JSON is sent only when both are connected, so the second
	 * client to connect delivers it. The finally block nulls it even if the Unity call throws, so
	 * it is sent at most once.
	 */
	@Override
	public void onConnected(Bundle bundle) {
		if(mGoogleApiClient != null && mGoogleApiClient.isConnected())
		{
			if(mGoogleApiClientGPGS != null && mGoogleApiClientGPGS.isConnected()) {
				if (mJsonSignin != null) {
					try {
						UnityPlayer.UnitySendMessage(UnityGOGSign, "CallbackGoogleSignIn", mJsonSignin.toString());
					} catch (Exception e) {
						Log.e(TAG_GSIGN, "handleSignInResult.. isSuccess UnitySendMessage failed" + e.getMessage());
					} finally {
						mJsonSignin = null;
					}
				}
			}
		}
		else
		{
			Log.d(TAG_GSIGN, "mGoogleApiClient == null or isConnected() == false");
		}
	}

	/**
	 * Reconnects the auth client and connects the games client, whichever one was suspended.
	 */
	@Override
	public void onConnectionSuspended(int i) {
        // Attempt to reconnect
        if(mGoogleApiClient != null)
		{
			mGoogleApiClient.reconnect();
		}

		if(mGoogleApiClientGPGS != null)
		{
			mGoogleApiClientGPGS.connect();
		}
	}

	/* A fragment to display an error dialog */
	public static class ErrorDialogFragment extends DialogFragment {
		public ErrorDialogFragment() { }

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Get the error code and retrieve the appropriate dialog
			int errorCode = this.getArguments().getInt(DIALOG_ERROR);
			// REQUEST_RESOLVE_ERROR is the request code under which any resolution this dialog
			// starts is reported.
			return GoogleApiAvailability.getInstance().getErrorDialog(
					this.getActivity(), errorCode, REQUEST_RESOLVE_ERROR);
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			// After recreation the old dialog is dismissed once its fragment has left the activity.
			if (getActivity() != null)
				((MainActivity)getActivity()).onDialogDismissed();
		}
	}

	/**
	 * The fragment tag reuses DIALOG_ERROR, the same key used for the argument.
	 */
	private void showErrorDialog(int errorCode) {
		// Create a fragment for the error dialog
		ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
		// Pass the error that should be displayed
		Bundle args = new Bundle();
		args.putInt(DIALOG_ERROR, errorCode);
		dialogFragment.setArguments(args);
		dialogFragment.show(getFragmentManager(), DIALOG_ERROR);
	}

	/**
	 * Allows onConnectionFailed to start a new resolution once the dialog is gone.
	 */
	public void onDialogDismissed() {
		mResolvingError = false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate.
		outState.putBoolean(STATE_RESOLVING_ERROR, mResolvingError);
	}

	/**
	 * Selects PlayGames so the next RC_SIGN_IN result goes to the games branch. It builds and
	 * connects the client on first use, delivers pending JSON if already connected, and otherwise
	 * reconnects only when JSON is pending.
	 */
	void GPGSSignin()
	{
		mGoogleSelectSignin = EGoogleSignin.PlayGames;
		if(mGoogleApiClientGPGS == null)
		{
			Log.d(TAG_GSIGN, "mGoogleApiClientGPGS == null connect");
			// Lets onConnectionFailed resolve this first connection interactively.
			mGPGSSignInClicked = true;
			mGoogleApiClientGPGS = new GoogleApiClient.Builder(this)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.addApi(Games.API)
					.addScope(Games.SCOPE_GAMES)
					.build();

			mGoogleApiClientGPGS.connect();
		}
		else if(mGoogleApiClientGPGS.isConnected())
		{
			mGPGSSignInClicked = false;

			// Sent at most once; finally nulls the JSON whether or not the Unity call succeeded.
			if(mJsonSignin != null)
			{
				try
				{
					UnityPlayer.UnitySendMessage(UnityGOGSign, "CallbackGoogleSignIn", mJsonSignin.toString());
				}
				catch(Exception e)
				{
					Log.e(TAG_GSIGN, "handleSignInResult.. isSuccess UnitySendMessage failed" + e.getMessage());
				}
				finally
				{
					mJsonSignin = null;
				}
			}
			else
			{
				Log.d(TAG_GSIGN, "GPGS isConnected == true mJsonSignin == null");
			}
		}
		else
		{
			if(mJsonSignin != null)
			{
				mGoogleApiClientGPGS.connect();
			}
			else
			{
				Log.d(TAG_GSIGN, "GPGS isConnected == false mJsonSignin == null");
			}
		}
	}

	/**
	 * The score is dropped, with only a log line, when the games client is missing or
	 * disconnected.
	 */
	public void GPGSubmitScore(String strLeaderboardId, int nScore)
	{
		if(mGoogleApiClientGPGS == null)
		{
			Log.d(TAG_GSIGN, "GPGSubmitScore mGoogleApiClientGPGS == null");
			return;
		}

		if(mGoogleApiClientGPGS.isConnected())
		{
			Games.Leaderboards.submitScore(mGoogleApiClientGPGS, strLeaderboardId, nScore);
		}
		else
		{
			Log.d(TAG_GSIGN, "GPGSubmitScore mGoogleApiClientGPGS isConnected == false");
		}
	}

	public void GPGLeaderboard(String strLeaderboardId)
	{
		if(mGoogleApiClientGPGS == null)
		{
			Log.d(TAG_GSIGN, "GPGLeaderboard mGoogleApiClientGPGS == null");
			return;
		}

		if(mGoogleApiClientGPGS.isConnected())
		{
			// REQUEST_LEADERBOARD has no branch in onActivityResult, so the result only passes
			// through the billing helper check.
			startActivityForResult
					(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClientGPGS, strLeaderboardId),
							REQUEST_LEADERBOARD);
		}
		else
		{
			Log.d(TAG_GSIGN, "GPGLeaderboard mGoogleApiClientGPGS isConnected == false");
		}
	}

	/**
	 * Silently does nothing unless the games client is connected.
	 */
	public void GPGAchievementUnlock(String strID)
	{
		if(mGoogleApiClientGPGS == null || !mGoogleApiClientGPGS.isConnected())
			return;

		Games.Achievements.unlock(mGoogleApiClientGPGS, strID);
	}

	/**
	 * Opens the achievements screen only when connected; otherwise nothing happens and Unity is
	 * not told.
	 */
	public void GPGAchievement()
	{
		if(mGoogleApiClientGPGS != null && mGoogleApiClientGPGS.isConnected())
		{
			startActivityForResult
					(Games.Achievements.getAchievementsIntent(mGoogleApiClientGPGS),
							REQUEST_ACHIEVEMENTS);

			return;
		}
	}

	/**
	 * A missing client sends "" at once; otherwise achievements load with forceReload true, and
	 * extractAchievements reports the result.
	 */
	public void GPGLoadAchievements()
	{
		if(mGoogleApiClientGPGS == null)
		{
			try
			{
				UnityPlayer.UnitySendMessage(UnityGPG, "CallbackGPGLoadAchievements", "");
			}
			catch(Exception e)
			{
				Log.e(TAG_GPG, "UnitySendMessage failed" + e.getMessage());
			}

			return;
		}

		Games.Achievements.load(mGoogleApiClientGPGS, true).setResultCallback
				(new ResultCallback<Achievements.LoadAchievementsResult>() {
					@Override
					public void onResult(Achievements.LoadAchievementsResult result) {
						extractAchievements(result);
					}
				});
	}

	/**
	 * Unity receives one of three payloads: "" when the load status is not OK, {"rtn":1} when
	 * there are no achievements, or {"rtn":0,"Datas":[...]} with an "Id" and an "unlocked" flag
	 * per entry. For example, two achievements with only the first unlocked give two Datas
	 * entries, true then false.
	 */
	void extractAchievements(Achievements.LoadAchievementsResult result)
	{
		if (result.getStatus().getStatusCode() != GamesStatusCodes.STATUS_OK)
		{
			try
			{
				UnityPlayer.UnitySendMessage(UnityGPG, "CallbackGPGLoadAchievements", "");
			}
			catch(Exception e)
			{
				Log.e(TAG_GPG, "UnitySendMessage failed" + e.getMessage());
			}

			return;
		}

		JSONObject jsonObject = new JSONObject();
		AchievementBuffer achievements = result.getAchievements();
		int nCount = achievements.getCount();
		if(nCount == 0)
		{
			try
			{
				jsonObject.put("rtn", 1);
			}
			catch(JSONException e)
			{
				Log.d(TAG_GPG, e.getMessage());
			}

			try
			{
				UnityPlayer.UnitySendMessage(UnityGPG, "CallbackGPGLoadAchievements", jsonObject.toString());
			}
			catch(Exception e)
			{
				Log.e(TAG_GPG, "UnitySendMessage failed" + e.getMessage());
			}
			// The buffer is closed on both non-error paths to release its data.
			achievements.close();
		}
		else
		{
			JSONArray jsonarray = new JSONArray();
			boolean bUnlocked;
			for(int i = 0; i < nCount; i++)
			{
				Achievement achiev = achievements.get(i);
				String strID = achiev.getAchievementId();
				// Only STATE_UNLOCKED counts as unlocked; revealed and hidden both report false.
				bUnlocked = achiev.getState() == Achievement.STATE_UNLOCKED;

				JSONObject jsonObjectAchi = new JSONObject();

				try
				{
					jsonObjectAchi.put("Id", strID);
					jsonObjectAchi.put("unlocked", bUnlocked);
					jsonarray.put(jsonObjectAchi);
				}
				catch(JSONException e)
				{
					Log.d(TAG_GPG, e.getMessage());
				}
			}
			achievements.close();

			try
			{
				jsonObject.put("rtn", 0);
				jsonObject.put("Datas", jsonarray);
			}
			catch(JSONException e)
			{
				Log.d(TAG_GPG, e.getMessage());
			}

			try
			{
				UnityPlayer.UnitySendMessage(UnityGPG, "CallbackGPGLoadAchievements", jsonObject.toString());
			}
			catch(Exception e)
			{
				Log.e(TAG_GPG, "UnitySendMessage failed" + e.getMessage());
			}
		}

	}

	/**
	 * Shows an alert dialog with a given text message.
	 * @param activity Activity from which to show alert dialog.
	 * @param message The text message of the dialog.
	 */
	public static void showAlert(Activity activity, String message) {
		(new AlertDialog.Builder(activity)).setMessage(message)
				.setNeutralButton(android.R.string.ok, null).create().show();
	}

	/**
	 * Returns true only when a resolution activity was started; its result then arrives in
	 * onActivityResult under requestCode. A send failure reconnects the client, and an
	 * unresolvable error shows a dialog; both return false.
	 */
	boolean resolveConnectionFailure(Activity act,
									 GoogleApiClient client, ConnectionResult result,
									 int requestCode, String fallbackErrorMessage) {
		if (result.hasResolution())
		{
			try
			{
				result.startResolutionForResult(act, requestCode);
				return true;
			}
			catch (IntentSender.SendIntentException e)
			{
				// The intent was canceled before it was sent.  Attempt to connect to
				// get an updated ConnectionResult.
				client.connect();
				return false;
			}
		}
		else
		{
			// not resolvable... so show an error message
			int errorCode = result.getErrorCode();
			// May return null for codes that have no standard dialog, in which case the fallback
			// message is shown.
			Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, act, requestCode);
			if (errorDialog != null)
			{
				// Show dialog using GooglePlayServicesUtil.getErrorDialog()
				errorDialog.show();
			}
			else
			{
				// no built-in dialog: show the fallback error message
				showAlert(act, fallbackErrorMessage);
			}

			return false;
		}
	}

	/**
	 * Creates a simple dialog with a specified error message and an "OK" button that dismisses the
	 * dialog.
	 * @param activity The activity from which to create a dialog.
	 * @param errorMessage The error message to display on the dialog.
	 * @return An AlertDialog with the specified error message and a dismiss button.
	 */
	Dialog makeSimpleDialog(Activity activity, String errorMessage) {
		return (new AlertDialog.Builder(activity)).setMessage(errorMessage)
				.setNeutralButton(android.R.string.ok, null).create();
	}

	/**
	 * Known Games result codes get a fixed message. Any other code shows the Play services
	 * availability dialog, or the errDescriptionId message when no standard dialog exists.
	 */
	void showActivityResultError(Activity activity, int requestCode, int actResp,
								 int errDescriptionId)
	{

		Dialog errorDialog;
		switch (actResp) {
			case GamesActivityResultCodes.RESULT_APP_MISCONFIGURED:
				errorDialog = makeSimpleDialog(activity,
						activity.getString(R.string.app_misconfigured));
				break;
			case GamesActivityResultCodes.RESULT_SIGN_IN_FAILED:
				errorDialog = makeSimpleDialog(activity,
						activity.getString(R.string.sign_in_failed));
				break;
			case GamesActivityResultCodes.RESULT_LICENSE_FAILED:
				errorDialog = makeSimpleDialog(activity,
						activity.getString(R.string.license_failed));
				break;
			default:
				// No meaningful Activity response code, so generate default Google
				// Play services dialog
				final int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(
						activity);
				errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode,
						activity, requestCode, null);
				if (errorDialog == null)
				{
					// get fallback dialog
					Log.e("BaseGamesUtils",
							"No standard error dialog available. Making fallback dialog.");
					errorDialog = makeSimpleDialog(activity,
							activity.getString(errDescriptionId));
				}
				break;
		}

		errorDialog.show();
	}

	/************************************************************
	 * IAB
	 ***********************************************************/
	public void IAPInit(String key)
	{
		// Initialisation runs once per helper; later calls return at once.
		if(mHelper != null)
		{
			return;
		}

		Log.d(TAG_GIAP, "Creating IAB helper.");
		mHelper = new IabHelper(this, key);

		mHelper.enableDebugLogging(false);
		// Billing setup is started on the UI thread; Unity receives "1" on a failed setup and "0"
		// once the receiver is registered.
		Instance.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Start the setup process
				mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					public void onIabSetupFinished(IabResult result) {

						if (!result.isSuccess()) {
							// There was a problem.
							complain("Problem setting up in-app billing: " + result);
							try
							{
								UnityPlayer.UnitySendMessage(UnityGOIAP, "CallbackIAPInit", "1");
							}
							catch(Exception e)
							{
								Log.e(TAG_GIAP, "UnitySendMessage failed" + e.getMessage());
							}
							return;
						}

						// Have we been disposed of in the meantime? If so, quit.
						if (mHelper == null)
							return;

						// Dynamically register for broadcast messages about updated purchases.
						if(mBroadcastReceiver != null)
						{
							unregisterReceiver(mBroadcastReceiver);
						}
						mBroadcastReceiver = new IabBroadcastReceiver(MainActivity.this);
						IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
						registerReceiver(mBroadcastReceiver, broadcastFilter);

						try
						{
							UnityPlayer.UnitySendMessage(UnityGOIAP, "CallbackIAPInit", "0");
						}
						catch(Exception e)
						{
							Log.e(TAG_GIAP, "UnitySendMessage failed" + e.getMessage());
						}
					}
				});
			}
		});
	}

	/**
	 * Does nothing if IAPInit was never called; results arrive through mGotInventoryListener as
	 * CallbackIAPRestore.
	 */
	public void IAPRestore()
	{
		if(mHelper == null)
		{
			return;
		}

		Instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});
	}

	/**
	 * With no helper, Unity gets an empty CallbackIAPBuy at once; otherwise the buy runs in two
	 * steps, a price lookup and then the purchase flow.
	 */
	public void IAPBuy(String sku, String payload)
	{
		if(mHelper == null)
		{
			Log.d(TAG_GIAP, "mHelper is null");
			try
			{
				UnityPlayer.UnitySendMessage(UnityGOIAP, "CallbackIAPBuy", "");
			}
			catch(Exception e)
			{
				Log.e(TAG_GIAP, "UnitySendMessage failed" + e.getMessage());
			}

			return;
		}

		CheckPrice(sku, payload);
	}

	void RunPurchase(String sku, String payload)
	{
		// The flow result comes back through onActivityResult under RC_REQUEST and reaches
		// mPurchaseFinishedListener.
		mHelper.launchPurchaseFlow(this, sku, RC_REQUEST,
				mPurchaseFinishedListener, payload);
	}

	/**
	 * Queries details for this one SKU and parks the SKU and payload in fields for the listener. A
	 * second buy started before this query finishes overwrites them.
	 */
	void CheckPrice(String sku, String payload)
	{
		List<String> additionalSkuList = new ArrayList<String>();
		additionalSkuList.add(sku);
		mCheckSku = sku;
		mCheckPayload = payload;
		mHelper.queryInventoryAsync(true, additionalSkuList, mQueryFinishedListener);
	}

	/**
	 * Requires mPurchase from a prior buy or restore; without it only an error is logged and Unity
	 * gets no callback.
	 */
	public void IAPConsume()
	{
		if(mPurchase != null)
		{
			Instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mHelper.consumeAsync(mPurchase, mConsumeFinishedListener);
				}
			});
		}
		else
		{
			Log.e(TAG_GIAP, "mPurchase == null");
		}
	}

	/**
	 * Logs the billing error and also shows it to the user in a dialog.
	 */
	void complain(String message) {
		Log.e(TAG_GIAP, "**** IAP Error: " + message);
		alert("Error: " + message);
	}

	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log.d(TAG_GIAP, "Showing alert dialog: " + message);
		bld.create().show();
	}

	/**
	 * Both clients are disconnected when the activity stops; onResume reconnects only the auth
	 * client.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();

		if (mGoogleApiClientGPGS != null)
		{
			mGoogleApiClientGPGS.disconnect();
		}

		if(mGoogleApiClient != null)
		{
			Log.d(TAG_GSIGN, "onStop... disconnect");

			if(mGoogleApiClient.isConnected())
			{
				mGoogleApiClient.disconnect();
			}
		}
	}

	/**
	 * The games client is not reconnected here; it reconnects through GoogleSignInInit, GPGSSignin
	 * or a resolution result.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();

		if(mGoogleApiClient != null)
		{
			// GoogleApiClient connect State
			if(!mGoogleApiClient.isConnected())
				mGoogleApiClient.connect();
		}
	}
}
