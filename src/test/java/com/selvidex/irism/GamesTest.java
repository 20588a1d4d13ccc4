/*
 * Checks the Play Games calls MainActivity exposes to Unity, run against test doubles. Submitted
 * scores keep the best per board in Leaderboards.best, the leaderboard and achievements screens
 * start for a result, and achievement loads report to the GooglePG game object. All of this
 * requires a signed-in client; the account and achievement properties are cleared after each test.
 */
package com.selvidex.irism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.games.leaderboard.Leaderboards;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GamesTest {
	@After
	public void clearSettings() {
		System.clearProperty("gms.account");
		System.clearProperty("games.achievements");
	}

	@Test
	public void leaderboardShowsTheBestScore() throws Exception {
		MainActivity activity = SignInTest.signIn();
		UnityHost.call("GPGSubmitScore board 1200");
		// The lower score, 900, does not replace 1200, so the best stays 1200.
		UnityHost.call("GPGSubmitScore board 900");
		activity.GPGLeaderboard("board");
		assertEquals(1003, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		assertEquals(Long.valueOf(1200), Leaderboards.best.get("board"));
	}

	@Test
	public void leaderboardBeforeSignInOnlyLogs() throws Exception {
		MainActivity activity = UnityHost.launch();
		// Without sign-in the score is not recorded and no leaderboard screen starts.
		UnityHost.call("GPGSubmitScore early 5");
		activity.GPGLeaderboard("early");
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertNull(Leaderboards.best.get("early"));
	}

	@Test
	public void achievementsLoadWithTheirState() throws Exception {
		// games.achievements lists the IDs the doubles know; after a1 is unlocked, the first load
		// reports a1 unlocked and a2 locked.
		System.setProperty("games.achievements", "a1,a2");
		MainActivity activity = SignInTest.signIn();
		UnityHost.call("GPGAchievementUnlock a1");
		UnityHost.call("GPGLoadAchievements");
		// An empty list makes the second load report rtn 1 with no Datas.
		System.setProperty("games.achievements", "");
		UnityHost.call("GPGLoadAchievements");
		activity.GPGAchievement();
		// The achievements screen uses request code 1002, distinct from the leaderboard's 1003.
		assertEquals(1002, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		assertEquals(Arrays.asList(
				"CallbackGPGLoadAchievements({\"rtn\":0,\"Datas\":[{\"Id\":\"a1\",\"unlocked\":true},{\"Id\":\"a2\",\"unlocked\":false}]})",
				"CallbackGPGLoadAchievements({\"rtn\":1})"), SignInTest.sent("GooglePG"));
	}

	@Test
	public void achievementsLoadFailsWithoutAConnectedClient() throws Exception {
		UnityHost.launch();
		UnityHost.call("GPGLoadAchievements");
		// Both before any sign-in and after sign-out, a load sends the empty callback.
		System.setProperty("gms.account", "ann@example.com,Ann,117");
		UnityHost.call("GoogleSignInInit");
		UnityHost.call("GoogleSignOut");
		UnityHost.call("GPGLoadAchievements");
		assertEquals(Arrays.asList("CallbackGPGLoadAchievements()", "CallbackGPGLoadAchievements()"),
				SignInTest.sent("GooglePG"));
	}
}
