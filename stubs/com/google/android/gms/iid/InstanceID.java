// Stand-in for Google Play services' InstanceID: issues this app instance's token per sender and scope,
// kept in the app's preferences until deleted. A sender must be a Google project number.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
	private final SharedPreferences mTokens;

	private InstanceID(Context context) {
		mTokens = context.getSharedPreferences("iid", 0);
	}

	public static InstanceID getInstance(Context context) {
		return new InstanceID(context);
	}

	/**
	 * This works offline and on any thread, whereas the library's call blocks on the network and
	 * must not run on the main thread.
	 */
	public synchronized String getToken(String authorizedEntity, String scope) throws IOException {
		String key = key(authorizedEntity, scope);
		String token = mTokens.getString(key, null);
		if (token == null) {
			token = UUID.randomUUID().toString();
			mTokens.edit().putString(key, token).commit();
		}
		return token;
	}

	public synchronized void deleteToken(String authorizedEntity, String scope) throws IOException {
		mTokens.edit().remove(key(authorizedEntity, scope)).commit();
	}

	private static String key(String authorizedEntity, String scope) throws IOException {
		if (!authorizedEntity.matches("[0-9]+")) throw new IOException("INVALID_SENDER");
		return authorizedEntity + "/" + scope;
	}
}
