// Stand-in for Google Play services' sign-in status codes, with the library's values.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInStatusCodes {
	public static final int SUCCESS = 0;
	public static final int SIGN_IN_REQUIRED = 4;
	public static final int INVALID_ACCOUNT = 5;
	public static final int SIGN_IN_CANCELLED = 12501;
}
