// Stand-in for Google's account chooser: the device's Google account is the setting gms.account
// ("email,display name,id"); choosing it signs the app in. With no account the user cancels.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInActivity extends Activity {
	public static final String ACCOUNT = "account";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String account = System.getProperty("gms.account");
		System.out.println("Account chooser: " + (account == null ? "cancelled" : account));
		if (account == null) {
			setResult(RESULT_CANCELED);
		} else {
			getSharedPreferences("gms", 0).edit().putString(ACCOUNT, account).commit();
			setResult(RESULT_OK, new Intent().putExtra(ACCOUNT, account));
		}
		finish();
	}
}
