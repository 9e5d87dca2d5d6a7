/*
 * Shows the top scores eight at a time, plus the player's best rank. Each load runs loadRankings
 * on a LoadTask background thread, which fetches one page starting at offset and hands the result
 * to the UI thread through handler: message 1 fills the rows, message 2 shows a retry button. Rows
 * live in adapterData as maps, and refreshAdapter sets a new RankAdapter over that list after
 * every change. The prev and next buttons move offset by eight and call reload, which clears the
 * rows and disables both buttons until the next result arrives.
 */
package com.calvera.highscore;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solbelor.api.score.ScoreClient;
import com.solbelor.api.score.model.GameInfo;
import com.solbelor.api.score.model.RankEntry;
import com.fenvifen.logger.LoggerFactory;
import com.fenvifen.util.preference.DefaultPreferenceUtil;
import com.calvera.hs.lazyload.ListImageActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HighScore extends ListImageActivity {

	/**
	 * Created on the main thread along with the activity, so its messages sent from the background
	 * load are handled on the UI thread, where the views may be touched.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				PersonalBest res = (PersonalBest) msg.obj;
				showResult(res);
				break;
			case 2:
				showRetry();
				break;
			}
		}
	};

	/**
	 * Score stays 0 when no positive high score is stored, and showResult then hides the best
	 * label and value.
	 */
	class PersonalBest {
		int rank = 0;
		int score = 0;
		String playerName;
	}

	private List<RankEntry> entries = null;
	TextView bestLabel;
	TextView bestValue;
	private Button nextButton;
	private Button prevButton;
	private Button retryButton;
	private TextView footerText;
	private ProgressBar footerProgress;
	private View footerView;
	private String packageName;
	private ArrayList<HashMap<String, Object>> adapterData = new ArrayList<HashMap<String, Object>>();
	/**
	 * Index of the first entry on the current page, always a multiple of 8 because paging moves it
	 * in steps of 8.
	 */
	private int offset = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Running out of memory during setup closes the activity instead of leaving it half built.
		try {
			setContentView(Res.LayoutIds.HIGHSCORE);
			
			this.packageName = PackageInfoHolder.fetchPackageName(this);
			
			GameBoxCache.ensureCacheDir();

			initViews();

			System.gc();
			System.gc();
		} catch (OutOfMemoryError e) {
			finish();
		}
	}

	private void initViews() {
		prevButton = (Button) findViewById(Res.ViewIds.PREV);
		nextButton = (Button) findViewById(Res.ViewIds.NEXT);
		prevButton.setEnabled(false);
		nextButton.setEnabled(false);
		bestLabel = (TextView) findViewById(Res.ViewIds.BEST_LABEL);
		bestValue = (TextView) findViewById(Res.ViewIds.BEST_VALUE);

		footerView = LayoutInflater.from(this).inflate(Res.LayoutIds.FOOTER,
				null);
		// The footer layout sits above the rows and holds the loading text, progress bar and retry
		// button shared by every load.
		getListView().addHeaderView(footerView);
		this.footerProgress = (ProgressBar) footerView
				.findViewById(Res.ViewIds.FOOTER_PROGRESS);
		this.footerText = (TextView) footerView
				.findViewById(Res.ViewIds.FOOTER_TEXT);
		this.retryButton = (Button) footerView.findViewById(Res.ViewIds.RETRY);
		this.retryButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				retryButton.setVisibility(View.GONE);
				footerText.setText(Res.StringIds.LOADING);
				footerProgress.setVisibility(View.VISIBLE);
				new LoadTask().execute(new Void[] { null });
			}
		});

		// Sets an adapter over the still-empty data so the header shows while the first load runs.
		refreshAdapter();
		new LoadTask().execute(new Void[] { null });

		prevButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// From offset 8 this gives 0; the clamp only matters if offset were below 8.
				offset = offset - 8;
				if (offset < 0) {
					offset = 0;
				}
				reload();
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// There is no upper bound here; showResult disables next when a page comes back
				// with fewer than 8 entries.
				offset = offset + 8;
				reload();
			}
		});
	}

	private void reload() {
		adapterData.clear();
		refreshAdapter();
		footerText.setVisibility(View.VISIBLE);
		footerText.setText(Res.StringIds.LOADING);
		footerProgress.setVisibility(View.VISIBLE);
		prevButton.setEnabled(false);
		nextButton.setEnabled(false);
		new LoadTask().execute(new Void[] { null });
	}

	/**
	 * Only moves loadRankings off the UI thread; its Integer result is always null, and results
	 * reach the screen through handler instead.
	 */
	class LoadTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			return load(params);
		}

		protected Integer load(Void... params) {
			loadRankings();

			return null;
		}
	}

	/**
	 * Static, so the game list is fetched once and kept for later instances of this activity.
	 */
	public static List<GameInfo> gameList = null;

	private void loadRankings() {
		try {
			// Asks for 8 entries starting at offset, the same page size that the paging buttons
			// and showResult assume.
			entries = ScoreClient.INSTANCE.getTopScores(packageName, 8, offset);
			int bestScore = DefaultPreferenceUtil.getInt(this,
					"high_score", 0);
			PersonalBest ret = new PersonalBest();
			// The rank lookup and the stored name are only needed when a positive high score was
			// saved locally.
			if (bestScore > 0) {
				ret.score = bestScore;
				ret.rank = ScoreClient.INSTANCE
						.getRank(packageName, bestScore);
				ret.playerName = DefaultPreferenceUtil.getString(this,
						"high_score_name", "");
			}
			if (gameList == null) {
				gameList = ScoreClient.INSTANCE.getGameList();
			}
			Message msg = handler.obtainMessage(1, ret);
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
			LoggerFactory.logger.error(getClass(), e.getMessage());
			postMessage(2);
		}
	}

	/**
	 * Decodes the default flag afresh from the raw resource on each call before building the
	 * adapter.
	 */
	private void refreshAdapter() {
		Resources r = getResources();
		BitmapDrawable defaultFlag = null;
		try {
			InputStream in = r
					.openRawResource(Res.DrawableIds.DEFAULT_FLAG);
			defaultFlag = new BitmapDrawable(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		// A new adapter is set on every refresh; defaultFlag stays null if decoding the flag runs out
		// of memory.
		setListAdapter(new RankAdapter(this, adapterData, defaultFlag, this));
	}

	/**
	 * Runs on the UI thread after message 1. Each row's rank is its index plus 1 plus offset, so
	 * with offset 16 the third entry shows rank 19.
	 */
	private void showResult(PersonalBest best) {
		for (int i = 0; i < entries.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("rank", (i + 1) + offset);
			map.put("name", entries.get(i).userName);
			map.put("score", entries.get(i).score);
			map.put("flag_link", entries.get(i).flagLink);
			adapterData.add(map);
		}
		if (best.score != 0) {
			bestLabel.setVisibility(View.VISIBLE);
			bestValue.setVisibility(View.VISIBLE);
			bestValue.setText(best.rank + "");
		} else {
			bestLabel.setVisibility(View.GONE);
			bestValue.setVisibility(View.GONE);
		}
		refreshAdapter();
		retryButton.setVisibility(View.GONE);
		footerText.setVisibility(View.GONE);
		footerProgress.setVisibility(View.GONE);

		if (offset == 0) {
			prevButton.setEnabled(false);
		} else {
			prevButton.setEnabled(true);
		}
		// A full page of 8 means more may follow; fewer marks the last page.
		if (entries.size() < 8) {
			nextButton.setEnabled(false);
		} else {
			nextButton.setEnabled(true);
		}
	}

	private void showRetry() {
		retryButton.setVisibility(View.VISIBLE);
		footerText.setText(Res.StringIds.RETRY_PROMPT);
		footerProgress.setVisibility(View.GONE);
	}

	/**
	 * Sends an empty message with only a what code to handler.
	 */
	private void postMessage(int what) {
		if (handler != null) {
			handler.sendEmptyMessage(what);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs the onExit hook before finishing and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onExit();
			finish();

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Empty hook called on back before finish; subclasses can override it.
	 */
	public void onExit() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		System.gc();
		System.gc();
		System.gc();
	}
}
