/*
 * Binds ranking rows, held as maps with keys "rank", "name", "score" and "flag_link", to row
 * views, reusing inflated rows through a RowHolder stored as their tag. A flag is shown from the
 * GameBoxCache file when one exists; otherwise the default icon is shown and, for a non-empty
 * link, an ImageDownloader is handed the link, the row's icon and progress views and the same
 * cache folder. Ranks 1 to 3 also get a medal image.
 */
package com.calvera.highscore;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvifen.util.StringUtil;
import com.calvera.hs.lazyload.ImageDownloader;
import com.calvera.hs.lazyload.ImageLoadListener;

import java.util.ArrayList;
import java.util.HashMap;

public class RankAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * The constructor replaces this with the caller's list itself, so rows added to HighScore's
	 * adapterData appear here.
	 */
	private ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
	private Drawable defaultIcon;
	private LayoutInflater inflater;
	private ImageLoadListener imageCallback;

	public RankAdapter(Context context,
			ArrayList<HashMap<String, Object>> items, Drawable defaultIcon,
			ImageLoadListener imageCallback) {
		this.activity = (Activity) context;
		this.items = items;
		this.inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.defaultIcon = defaultIcon;
		this.imageCallback = imageCallback;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		RowHolder holder = null;
		try {
			HashMap<String, Object> map = items.get(position);
			// A recycled row already carries the RowHolder set as its tag when it was first
			// inflated.
			if (row != null) {
				holder = (RowHolder) row.getTag();
			} else {
				row = inflater.inflate(Res.LayoutIds.ROW, null);
				holder = new RowHolder();
				holder.icon = (ImageView) row.findViewById(Res.ViewIds.ICON);
				holder.progress = (ProgressBar) row
						.findViewById(Res.ViewIds.PROGRESS);
				holder.name = (TextView) row.findViewById(Res.ViewIds.NAME);
				holder.rank = (TextView) row.findViewById(Res.ViewIds.RANK);
				holder.score = (TextView) row.findViewById(Res.ViewIds.SCORE);
				holder.medal = (ImageView) row.findViewById(Res.ViewIds.MEDAL);
				row.setTag(holder);
			}

			String imageLink = (String) map.get("flag_link");

			// Use the cached flag if present, otherwise download it in the background.
			Drawable icon = GameBoxCache.loadCachedDrawable(imageLink);
			if (icon != null) {
				holder.icon.setImageDrawable(icon);
				holder.progress.setVisibility(View.GONE);
			} else {
				holder.icon.setImageDrawable(defaultIcon);
				// An empty link has nothing to download, so the progress bar is hidden and the
				// default icon stays.
				if (StringUtil.isEmpty(imageLink)) {
					holder.progress.setVisibility(View.GONE);
				} else {
					holder.progress.setVisibility(View.VISIBLE);
					new ImageDownloader(imageLink, imageCallback, holder.icon,
							defaultIcon, holder.progress, Environment.getExternalStorageDirectory() + "/.gamebox/");
				}
			}

			// HighScore stores rank and score as boxed Integers, so these casts unbox them.
			int rank = (Integer) map.get("rank");
			String name = (String) map.get("name");
			holder.name.setText(name);
			holder.rank
					.setText(activity.getString(Res.StringIds.RANK_PREFIX)
							+ rank);
			holder.score.setText(activity.getString(Res.StringIds.SCORE_PREFIX)
					+ ((Integer) map.get("score")).intValue());

			// Rank 2 shows the silver medal and rank 4 hides it; the hiding branch matters because
			// a recycled row may still show a medal from an earlier position.
			if (rank > 0 && rank <= 3) {
				holder.medal.setVisibility(View.VISIBLE);
				if (rank == 1) {
					holder.medal.setImageResource(Res.DrawableIds.MEDAL_GOLD);
				}
				if (rank == 2) {
					holder.medal.setImageResource(Res.DrawableIds.MEDAL_SILVER);
				}
				if (rank == 3) {
					holder.medal.setImageResource(Res.DrawableIds.MEDAL_BRONZE);
				}
			} else {
				holder.medal.setVisibility(View.GONE);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			activity.finish();
		}

		return row;
	}

	/**
	 * Caches a row's child views so getView skips findViewById when a row is reused.
	 */
	private static final class RowHolder {
		TextView rank;
		TextView name;
		TextView score;
		ImageView icon;
		ImageView medal;
		ProgressBar progress;
	}
}
