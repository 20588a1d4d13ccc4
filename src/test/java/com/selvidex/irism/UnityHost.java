/*
 * launch registers the test billing service for the Play Store bind intent, makes AsyncTasks run
 * inline and builds MainActivity through its full setup. call finds a public MainActivity method
 * by name and argument count and invokes it on MainActivity.Instance. Both then run settle, which
 * drains the main looper, started services and screens started for a result until none is left.
 * Messages to Unity are cleared at each launch, so tests see only the current launch's.
 */
package com.selvidex.irism;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The start: plays Android's and Unity's part for MainActivity and no more.
 * mvn -q test -Dtest=UnityHost -Dunity.calls="IAPInit KEY;IAPRestore"
 * launches MainActivity, then makes each ;-separated call on MainActivity.Instance. Tests reuse its steps.
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
public class UnityHost {
	/**
	 * Controller of the most recent launch; tests drive lifecycle steps such as pause, stop and
	 * recreate through it.
	 */
	static ActivityController<MainActivity> controller;

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Launches MainActivity as Android does, with the Play Store's billing service bindable. */
	static MainActivity launch() {
		UnityPlayer.messages.clear();
		// The inline executor finishes each Task's background part within the call, and settle's
		// looper idle then delivers its result.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", InAppBillingService.class.getName()),
				Robolectric.setupService(InAppBillingService.class).onBind(null));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		return controller.get();
	}

	/** Makes one Unity call, "Method arg ...", an int where the method takes one; then lets Android finish. */
	static Object call(String call) throws Exception {
		// Words are split on single spaces; "GPGSubmitScore board 1200" passes 1200 as an Integer
		// if that parameter is int, and "board" as a String.
		String[] words = call.trim().split(" ");
		for (Method method : MainActivity.class.getMethods()) {
			// The first method matching the name and parameter count is used, so overloads with
			// the same count are not told apart.
			if (!method.getName().equals(words[0]) || method.getParameterCount() != words.length - 1) continue;
			Object[] args = new Object[words.length - 1];
			for (int i = 0; i < args.length; i++)
				args[i] = method.getParameterTypes()[i] == int.class ? Integer.valueOf(words[i + 1]) : words[i + 1];
			Object value = method.invoke(MainActivity.Instance, args);
			if (method.getReturnType() != void.class) System.out.println("Returned: " + words[0] + " -> " + value);
			settle();
			return value;
		}
		throw new NoSuchMethodException(call);
	}

	/**
	 * Runs the main looper, the services started and the screens started for a result, handing each
	 * screen's result to the activity, until nothing is left. Background work runs inline.
	 */
	@SuppressWarnings("unchecked")
	static void settle() {
		// Each round idles the looper, then takes at most one service and one screen; running them
		// can queue more work, so rounds repeat until one finds neither.
		for (boolean busy = true; busy; ) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent service = shadowOf(app()).getNextStartedService();
			ShadowActivity.IntentForResult screen = shadowOf(MainActivity.Instance).getNextStartedActivityForResult();
			busy = service != null || screen != null;
			try {
				// a bound service's intent (no component) is listed too: bound services run as bound
				if (service != null && service.getComponent() != null)
					Robolectric.buildIntentService((Class<? extends IntentService>) Class.forName(
							service.getComponent().getClassName()), service).create().handleIntent().destroy();
				if (screen != null) {
					Activity shown = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(
							screen.intent.getComponent().getClassName()), screen.intent).setup().get();
					// The shown screen's result code and intent go to MainActivity as
					// onActivityResult, the way Android returns a screen's result.
					shadowOf(MainActivity.Instance).callOnActivityResult(screen.requestCode,
							shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
				}
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	@Test
	public void run() throws Exception {
		launch();
		// With unity.calls unset only the launch runs; empty entries, such as after a trailing
		// semicolon, are skipped.
		for (String call : System.getProperty("unity.calls", "").split(";"))
			if (!call.trim().isEmpty()) call(call);
	}
}
