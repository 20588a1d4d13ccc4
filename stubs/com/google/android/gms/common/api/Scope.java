// Stand-in for Google Play services' Scope: a permission that needs the user signed in.
package com.google.android.gms.common.api;

public final class Scope {
	public Scope(String uri) {
	}
}
