// Stand-in for Play Games' leaderboards: each board's best score, kept in memory.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.GamesActivity;

import java.util.HashMap;
import java.util.Map;

public class Leaderboards {
	public static final String LEADERBOARD = "leaderboard";
	public static final Map<String, Long> best = new HashMap<String, Long>();

	public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
		// The higher score is always kept, whereas the library's boards can also rank lower scores
		// first.
		best.merge(leaderboardId, score, Math::max);
	}

	public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
		return new Intent(client.getContext(), GamesActivity.class).putExtra(LEADERBOARD, leaderboardId);
	}
}
