// Stand-in for Google Play services' sign-in API: sign-in succeeds with the device's account through the
// chooser, or silently once the app is signed in; sign-out and revoke end it.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
	/** Done at once while signed in; otherwise it stays pending and the chooser answers. */
	public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
		GoogleSignInAccount account = GoogleSignInAccount.signedIn(client.getContext());
		// With no sign-in, this result never completes and its callback never runs, whereas the
		// library completes it with SIGN_IN_REQUIRED.
		return new OptionalPendingResult<GoogleSignInResult>(account == null ? null
				: new GoogleSignInResult(account, GoogleSignInStatusCodes.SUCCESS));
	}

	public Intent getSignInIntent(GoogleApiClient client) {
		return new Intent(client.getContext(), SignInActivity.class);
	}

	public GoogleSignInResult getSignInResultFromIntent(Intent data) {
		String spec = data == null ? null : data.getStringExtra(SignInActivity.ACCOUNT);
		if (spec == null) return new GoogleSignInResult(null, GoogleSignInStatusCodes.SIGN_IN_CANCELLED);
		return new GoogleSignInResult(new GoogleSignInAccount(spec), GoogleSignInStatusCodes.SUCCESS);
	}

	public PendingResult<Status> signOut(GoogleApiClient client) {
		client.getContext().getSharedPreferences("gms", 0).edit().remove(SignInActivity.ACCOUNT).commit();
		return new PendingResult<Status>(new Status(GoogleSignInStatusCodes.SUCCESS));
	}

	public PendingResult<Status> revokeAccess(GoogleApiClient client) {
		return signOut(client);
	}
}
