// Stand-in for Play Games' achievement buffer: the game's achievements, the setting games.achievements
// (comma-separated ids), each unlocked or not.
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.List;

public final class AchievementBuffer {
	private final List<Achievement> mAchievements = new ArrayList<Achievement>();

	public AchievementBuffer() {
		for (String id : System.getProperty("games.achievements", "").split(",")) {
			if (id.isEmpty()) continue;
			mAchievements.add(new Achievement(id, Achievements.unlocked.contains(id)
					? Achievement.STATE_UNLOCKED : Achievement.STATE_REVEALED));
		}
	}

	public int getCount() {
		return mAchievements.size();
	}

	public Achievement get(int position) {
		return mAchievements.get(position);
	}

	public void close() {
		mAchievements.clear();
	}
}
