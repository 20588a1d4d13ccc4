/*
 * Runs each started intent on the IntentService's worker thread. It asks InstanceID for a
 * GCM-scoped token for the sender ID that MainActivity.Instance supplies, then passes the token
 * back through that same instance, so MainActivity.Instance must already be set when the intent is
 * handled.
 */
package com.selvidex.irism;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * Gets this app instance's GCM token for the sender ID and hands it to Unity through MainActivity.
 */
public class RegistrationIntentService extends IntentService {
	private static final String TAG = "RegIntentService";

	public RegistrationIntentService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			InstanceID instanceID = InstanceID.getInstance(this);
			String token = instanceID.getToken(MainActivity.Instance.GetGCMSenderID(),
					GoogleCloudMessaging.INSTANCE_ID_SCOPE);
			MainActivity.Instance.SendUnityGCMToken(token);
		} catch (IOException e) {
			// A failed fetch is only logged, so for this start no token reaches MainActivity.
			Log.e(TAG, "Failed to get the GCM token", e);
		}
	}
}
