// Stand-in for Play Games' leaderboard and achievements screens: prints what it shows, one line, and
// closes.
package com.google.android.gms.games;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.leaderboard.Leaderboards;

public class GamesActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String board = getIntent().getStringExtra(Leaderboards.LEADERBOARD);
		if (board != null) {
			System.out.println("Leaderboard " + board + ": best " + Leaderboards.best.get(board));
		} else {
			StringBuilder shown = new StringBuilder("Achievements:");
			AchievementBuffer achievements = new AchievementBuffer();
			for (int i = 0; i < achievements.getCount(); i++) {
				Achievement achievement = achievements.get(i);
				shown.append(' ').append(achievement.getAchievementId()).append(
						achievement.getState() == Achievement.STATE_UNLOCKED ? " unlocked" : " locked");
			}
			System.out.println(shown);
		}
		// No result is set, so the caller gets RESULT_CANCELED, Android's default, with no data.
		finish();
	}
}
