// Stand-in for Google Play services' availability check: the setting gms.available is the device's
// ConnectionResult code (SUCCESS when unset).
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {
	private static final GoogleApiAvailability sInstance = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance() {
		return sInstance;
	}

	public int isGooglePlayServicesAvailable(Context context) {
		return Integer.getInteger("gms.available", ConnectionResult.SUCCESS);
	}

	/** Services missing (1), out of date (2), disabled (3) or invalid (9): the user can fix them. */
	public boolean isUserResolvableError(int errorCode) {
		return errorCode == 1 || errorCode == 2 || errorCode == 3 || errorCode == 9;
	}

	/** No dialog for SUCCESS; otherwise one that names the error. */
	public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
		if (errorCode == ConnectionResult.SUCCESS) return null;
		// The requestCode is ignored and the dialog can only be closed, whereas the library's
		// dialog can start the fix and answer with that requestCode.
		return new AlertDialog.Builder(activity).setMessage("Google Play services error " + errorCode)
				.setNeutralButton(android.R.string.ok, null).create();
	}
}
