// Stand-in for Google Cloud Messaging: the token scope, with the library's value.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
	public static final String INSTANCE_ID_SCOPE = "GCM";
}
