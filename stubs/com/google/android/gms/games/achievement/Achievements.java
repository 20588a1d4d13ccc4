// Stand-in for Play Games' achievements: unlocked ids are kept in memory; a load needs a connected client.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesActivity;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.HashSet;
import java.util.Set;

public class Achievements {
	static final Set<String> unlocked = new HashSet<String>();

	public static final class LoadAchievementsResult {
		private final Status mStatus;

		LoadAchievementsResult(int statusCode) {
			mStatus = new Status(statusCode);
		}

		public Status getStatus() {
			return mStatus;
		}

		public AchievementBuffer getAchievements() {
			return new AchievementBuffer();
		}
	}

	public void unlock(GoogleApiClient client, String id) {
		// This unlocks even when the client is not connected, whereas the library throws
		// IllegalStateException.
		unlocked.add(id);
	}

	public Intent getAchievementsIntent(GoogleApiClient client) {
		return new Intent(client.getContext(), GamesActivity.class);
	}

	public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
		return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult(client.isConnected()
				? GamesStatusCodes.STATUS_OK : GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED));
	}
}
