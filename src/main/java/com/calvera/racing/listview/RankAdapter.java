/*
 * Feeds a list of RankEntry rows to a list view, reusing recycled row views and filling each one
 * with labelled name, rank and score text.
 */
package com.calvera.racing.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solbelor.racingcarcross.jd.R;

import java.util.List;

public class RankAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * May be null, in which case getCount reports zero and getItem returns null.
	 */
	private List<RankEntry> entries = null;

	public RankAdapter(Context context, List<RankEntry> entries) {
		inflater = LayoutInflater.from(context);
		this.entries = entries;
	}

	@Override
	public int getCount() {
		return entries == null ? 0 : entries.size();
	}

	@Override
	public Object getItem(int position) {
		return entries == null ? null : entries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;

		// A fresh row is inflated only when there is none to recycle; if inflation throws, no view
		// is returned.
		if (convertView == null) {
			try {
				view = inflater.inflate(R.layout.ranklistview, parent, false);
			} catch (Exception e) {
				return null;
			}
		}
		try {

			TextView name = (TextView) view.findViewById(R.id.name);
			TextView rank = (TextView) view.findViewById(R.id.rank);
			TextView score = (TextView) view.findViewById(R.id.score);
			RankEntry entry = entries.get(position);

			name.setText("姓名：     " + entry.name);
			// Rank and score share the rank TextView, kept apart by runs of spaces.
			rank.setText("排名：     " + entry.rank +"            得分：     "+entry.score);
		} catch (Exception e) {
			// do nothing
		}
		return view;
	}
}
