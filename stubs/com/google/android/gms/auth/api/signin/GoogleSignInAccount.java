// Stand-in for Google Play services' signed-in account; the app's sign-in is kept in its preferences.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public final class GoogleSignInAccount {
	private final String[] mFields;

	/** spec: "email,display name,id", as the setting gms.account gives the device's account. */
	GoogleSignInAccount(String spec) {
		mFields = spec.split(",", 3);
	}

	/** The account the app is signed in with, or null. */
	public static GoogleSignInAccount signedIn(Context context) {
		String spec = context.getSharedPreferences("gms", 0).getString(SignInActivity.ACCOUNT, null);
		return spec == null ? null : new GoogleSignInAccount(spec);
	}

	/**
	 * This always gives the email, even when requestEmail was not called; the library then gives
	 * null.
	 */
	public String getEmail() {
		return mFields[0];
	}

	public String getDisplayName() {
		return mFields[1];
	}

	public String getId() {
		return mFields[2];
	}
}
