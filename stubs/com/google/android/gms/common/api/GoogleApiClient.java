// Stand-in for Google Play services' API client: connects on the main thread; a client with a scope
// (Play Games) connects only while the app is signed in, else fails with SIGN_IN_REQUIRED and a
// resolution that opens the account chooser.
package com.google.android.gms.common.api;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.SignInActivity;
import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final Builder mBuilder;
	private boolean mConnecting, mConnected;

	GoogleApiClient(Builder builder) {
		mBuilder = builder;
	}

	public Context getContext() {
		return mBuilder.mContext;
	}

	public void connect() {
		if (mConnecting || mConnected) return;
		mConnecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!mConnecting) return;
				mConnecting = false;
				Context context = mBuilder.mContext;
				// Only a scope decides failure: the APIs added and gms.available play no part,
				// whereas the library fails a connect when Play services are missing.
				if (mBuilder.mScoped && GoogleSignInAccount.signedIn(context) == null) {
					PendingIntent chooser = PendingIntent.getActivity(context, 0,
							new Intent(context, SignInActivity.class), PendingIntent.FLAG_IMMUTABLE);
					mBuilder.mFailedListener.onConnectionFailed(
							new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, chooser));
				} else {
					mConnected = true;
					mBuilder.mCallbacks.onConnected(null);
				}
			}
		});
	}

	public void disconnect() {
		mConnecting = false;
		mConnected = false;
	}

	public void reconnect() {
		disconnect();
		connect();
	}

	public boolean isConnected() {
		return mConnected;
	}

	public boolean isConnecting() {
		return mConnecting;
	}

	public static class Builder {
		final Context mContext;
		ConnectionCallbacks mCallbacks;
		OnConnectionFailedListener mFailedListener;
		boolean mScoped;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			// Only the last callbacks and listener added are kept, whereas the library calls every
			// one registered.
			mCallbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			mFailedListener = listener;
			return this;
		}

		public Builder addApi(Api<?> api) {
			return this;
		}

		public <O> Builder addApi(Api<O> api, O options) {
			return this;
		}

		public Builder addScope(Scope scope) {
			mScoped = true;
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}
}
