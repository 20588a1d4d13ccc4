// Stand-in for Google Play services' sign-in result.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

public final class GoogleSignInResult {
	private final GoogleSignInAccount mAccount;
	private final Status mStatus;

	GoogleSignInResult(GoogleSignInAccount account, int statusCode) {
		mAccount = account;
		mStatus = new Status(statusCode);
	}

	/**
	 * Only status code 0 succeeds here; the library's Status also treats negative codes as
	 * success.
	 */
	public boolean isSuccess() {
		return mStatus.getStatusCode() == GoogleSignInStatusCodes.SUCCESS;
	}

	public GoogleSignInAccount getSignInAccount() {
		return mAccount;
	}

	public Status getStatus() {
		return mStatus;
	}
}
