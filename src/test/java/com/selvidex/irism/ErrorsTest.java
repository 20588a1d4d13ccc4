/*
 * Checks how MainActivity reports sign-in and connection errors. It covers the message shown for
 * each games sign-in result code, a connection failure starting only one resolution screen, and
 * the error dialog's in-progress flag surviving recreation until the dialog is dismissed.
 */
package com.selvidex.irism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ErrorsTest {
	@After
	public void clearSettings() {
		System.clearProperty("gms.account");
	}

	static String shownAfterGamesResult(MainActivity activity, int resultCode) {
		// Delivers the result under 9001, the same request code the resolution screen is started
		// with in gamesConnectionFailureStartsOneResolution, and reads the message of the newest
		// alert.
		shadowOf(activity).callOnActivityResult(9001, resultCode, null);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void gamesSignInResultsShowTheirMessages() throws Exception {
		MainActivity activity = SignInTest.signIn();
		// Each of the three codes has its own string; a code outside them, here 5, gets
		// signin_failure.
		assertEquals(activity.getString(R.string.app_misconfigured), shownAfterGamesResult(activity, 10004));
		assertEquals(activity.getString(R.string.sign_in_failed), shownAfterGamesResult(activity, 10002));
		assertEquals(activity.getString(R.string.license_failed), shownAfterGamesResult(activity, 10003));
		assertEquals(activity.getString(R.string.signin_failure), shownAfterGamesResult(activity, 5));
	}

	@Test
	public void gamesConnectionFailureStartsOneResolution() throws Exception {
		MainActivity activity = SignInTest.signIn();
		UnityHost.call("GoogleSignOut");
		// After sign-out, a suspended connection leads to one resolution screen; a second queued
		// screen would fail the assertNull.
		activity.onConnectionSuspended(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(9001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void unresolvableFailureShowsTheErrorDialogUntilDismissed() throws Exception {
		MainActivity activity = UnityHost.launch();
		// This failure cannot be resolved, so an error dialog is shown instead of a resolution
		// screen.
		activity.onConnectionFailed(new ConnectionResult(7));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// mResolvingError must stay true across recreation while the dialog fragment is up, and it
		// turns false once the dismissal has run on the looper.
		UnityHost.controller.recreate();
		activity = UnityHost.controller.get();
		assertEquals(true, LaunchTest.field(activity, "mResolvingError"));
		((DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog_error")).dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(false, LaunchTest.field(activity, "mResolvingError"));
	}
}
