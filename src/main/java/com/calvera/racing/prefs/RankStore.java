/*
 * Reads up to ten leaderboard rows from default preferences, using a stored count plus indexed
 * name, rank and score keys.
 */
package com.calvera.racing.prefs;

import android.content.Context;

import com.fenvifen.util.preference.DefaultPreferenceUtil;
import com.calvera.racing.listview.RankEntry;

import java.util.ArrayList;
import java.util.List;

public class RankStore {

	public static int rankSize = 0;
	public static boolean loaded = false;

	public static List<RankEntry> ranks = new ArrayList<RankEntry>();

	public static List<RankEntry> loadRanks(Context context) {

		// Also updates the static rankSize as a side effect.
		rankSize = DefaultPreferenceUtil.getInt(context, "rank_size", 0);

		List<RankEntry> ranks = new ArrayList<RankEntry>();

		// With no stored count, ten placeholder rows with rank and score 0 are returned.
		if (rankSize == 0) {
			for (int i = 0; i < 10; i++) {
				ranks.add(new RankEntry("未提交名字", 0, 0));
			}
			return ranks;
		}
		// A count of 15 reads name0 to name9; a negative count reads nothing and yields an empty
		// list.
		int count = (rankSize > 10 ? 10 : rankSize);

		for (int i = 0; i < count; i++) {
			String name = DefaultPreferenceUtil.getString(context, "name" + i,
					null);
			int rank = DefaultPreferenceUtil.getInt(context, "rank" + i, 0);
			int score = DefaultPreferenceUtil.getInt(context, "score" + i, 0);
			ranks.add(new RankEntry(name, rank, score));
		}
		return ranks;
	}
}
