// Stand-in for Play Games' entry point: its API, scope, leaderboards and achievements.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

public final class Games {
	public static final Api<Void> API = new Api<Void>();
	public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
	public static final Leaderboards Leaderboards = new Leaderboards();
	public static final Achievements Achievements = new Achievements();

	/** Signs the player out, which ends the app's sign-in. */
	public static void signOut(GoogleApiClient client) {
		Auth.GoogleSignInApi.signOut(client);
	}
}
