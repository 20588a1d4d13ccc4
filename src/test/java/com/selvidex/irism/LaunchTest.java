/*
 * Checks MainActivity's lifecycle. Launch puts the UnityPlayer view in the content, keeps the
 * screen on and sends a GCM token, and focus brings immersive mode after a delay. Play Services
 * availability decides between a dialog and finishing. Stop, resume and destroy disconnect,
 * reconnect and release the clients and billing. field() reads MainActivity's private state by
 * reflection, here and in ErrorsTest.
 */
package com.selvidex.irism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	static Object field(MainActivity activity, String name) throws Exception {
		// getDeclaredField finds only fields declared on MainActivity itself, not inherited ones.
		Field field = MainActivity.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(activity);
	}

	@After
	public void clearSettings() {
		System.clearProperty("gms.available");
		System.clearProperty("gms.account");
	}

	@Test
	public void launchShowsTheEngineAndHidesSystemBarsAfterFocusReturns() {
		MainActivity activity = UnityHost.launch();
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof UnityPlayer);
		assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// substring(1, 10) skips the list's opening bracket.
		assertEquals("GCMToken(", SignInTest.sent("GCMReceiver").toString().substring(1, 10));

		View decor = activity.getWindow().getDecorView();
		UnityHost.controller.windowFocusChanged(true);
		// At 600 ms the immersive flag is not yet set, and by 700 ms all six flags are, so the
		// delay lies between the two.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, decor.getSystemUiVisibility());
	}

	@Test
	public void missingPlayServicesShowTheirDialogOrFinish() {
		// gms.available sets the availability code the doubles report: with 2 a dialog shows and
		// the activity stays, with 7 the activity finishes.
		System.setProperty("gms.available", "2");
		MainActivity activity = UnityHost.launch();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(activity.isFinishing());
		System.setProperty("gms.available", "7");
		assertTrue(UnityHost.launch().isFinishing());
		// launch clears the messages, so an empty list shows that the finishing launch sent no
		// token.
		assertEquals(Arrays.asList(), SignInTest.sent("GCMReceiver"));
	}

	@Test
	public void stopDisconnectsResumeReconnectsSignInDestroyReleasesBilling() throws Exception {
		MainActivity activity = SignInTest.signIn();
		UnityHost.call("IAPInit KEY");
		GoogleApiClient signIn = (GoogleApiClient) field(activity, "mGoogleApiClient");
		GoogleApiClient games = (GoogleApiClient) field(activity, "mGoogleApiClientGPGS");
		UnityHost.controller.pause().stop();
		// Stop disconnects both clients, but resume reconnects only the sign-in client, not the
		// games client.
		assertFalse(signIn.isConnected() || games.isConnected());
		UnityHost.controller.restart().resume();
		UnityHost.settle();
		assertTrue(signIn.isConnected());
		assertFalse(games.isConnected());
		UnityHost.controller.pause().stop().destroy();
		// Destroy leaves no registered receiver and unbinds the billing service's connection.
		assertEquals(Arrays.asList(), shadowOf(UnityHost.app()).getRegisteredReceivers());
		assertEquals(1, shadowOf(UnityHost.app()).getUnboundServiceConnections().size());
	}
}
