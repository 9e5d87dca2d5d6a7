/*
 * Lists the stored leaderboard, loading the entries from preferences once at creation and handing
 * them to RankAdapter.
 */
package com.calvera.racing.listview;

import android.app.ListActivity;
import android.os.Bundle;

import com.calvera.racing.prefs.RankStore;

public class RankListView extends ListActivity {

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setListAdapter(new RankAdapter(this, RankStore.loadRanks(this)));
	}
}
