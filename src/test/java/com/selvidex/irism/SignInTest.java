/*
 * Checks the Google sign-in calls through the GoogleOAuth game object. The first sign-in goes
 * through the account chooser, a later init succeeds with no account on the device, and an empty
 * chooser sends its cancel code. Sign-out and revoke end the sign-in, and signIn() and sent() are
 * reused by the other test classes.
 */
package com.selvidex.irism;

import static org.junit.Assert.assertEquals;

import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	/**
	 * The message the account set in signIn() produces; its fields match the gms.account property.
	 */
	static final String ACCOUNT = "CallbackGoogleSignIn({\"resultcode\":0,\"email\":\"ann@example.com\",\"name\":\"Ann\",\"id\":\"117\"})";

	/** Launches the game on a device with Ann's account and signs in through the chooser. */
	static MainActivity signIn() throws Exception {
		// gms.account gives the device one account as email,name,id, which the chooser picks.
		System.setProperty("gms.account", "ann@example.com,Ann,117");
		MainActivity activity = UnityHost.launch();
		UnityHost.call("GoogleSignInInit");
		return activity;
	}

	/** The messages to one game object, without its name. */
	static Object sent(String gameObject) {
		// UnityPlayer.messages holds gameObject.method(args) strings in send order; this keeps one
		// object's messages and strips the object name and its dot.
		return Arrays.asList(UnityPlayer.messages.stream().filter(m -> m.startsWith(gameObject + "."))
				.map(m -> m.substring(gameObject.length() + 1)).toArray());
	}

	@After
	public void clearSettings() {
		System.clearProperty("gms.account");
	}

	@Test
	public void signInSendsTheAccountOnceThenSignsInSilently() throws Exception {
		signIn();
		assertEquals(Arrays.asList(ACCOUNT), sent("GoogleOAuth"));
		// With the account gone from the device, the second init still sends it, so it comes from
		// the earlier sign-in.
		System.clearProperty("gms.account");
		UnityHost.call("GoogleSignInInit");
		assertEquals(Arrays.asList(ACCOUNT, ACCOUNT), sent("GoogleOAuth"));
	}

	@Test
	public void cancelledChooserSendsItsCode() throws Exception {
		UnityHost.launch();
		UnityHost.call("GoogleSignInInit");
		// With no account to pick, the chooser returns its cancel code.
		assertEquals(Arrays.asList("CallbackGoogleSignIn({\"resultcode\":12501})"), sent("GoogleOAuth"));
	}

	@Test
	public void changeAccountSendsOk() throws Exception {
		System.setProperty("gms.account", "ann@example.com,Ann,117");
		UnityHost.launch();
		UnityHost.call("GoogleChangeAccount");
		assertEquals(Arrays.asList("CallbackGoogleSignIn(OK)"), sent("GoogleOAuth"));
	}

	@Test
	public void signOutAndRevokeEndTheSignIn() throws Exception {
		signIn();
		UnityHost.call("GoogleSignOut");
		UnityHost.call("GoogleSignInInit");
		UnityHost.call("GoogleRevokeAccess");
		System.clearProperty("gms.account");
		// Sign-out is answered with 0, and with the account present init signs in again. After
		// revoke, with the account removed, init gets the cancel code, so nothing is left to sign
		// in with silently.
		UnityHost.call("GoogleSignInInit");
		assertEquals(Arrays.asList(ACCOUNT, "CallbackGoogleSignOut(0)", ACCOUNT, "CallbackGoogleRevokeAccess()",
				"CallbackGoogleSignIn({\"resultcode\":12501})"), sent("GoogleOAuth"));
	}
}
