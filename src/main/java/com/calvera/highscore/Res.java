/*
 * Nothing here is computed: each constant copies one id from the app's generated R class. The ids
 * are grouped as layouts, views, strings and drawables, so a renamed resource needs a change only
 * in this class.
 */
package com.calvera.highscore;

import com.solbelor.racingcarcross.jd.R;

/**
 * The resources of the high-score screens and the score submission dialog, named once here.
 */
public class Res {

	public static class LayoutIds {
		public static final int HIGHSCORE = R.layout.highscore;
		public static final int FOOTER = R.layout.highscore_footer;
		public static final int ROW = R.layout.highscore_row;
		public static final int NAME_DIALOG = R.layout.highscore_name_dialog;
	}

	/**
	 * View ids to look up inside the inflated layouts listed above.
	 */
	public static class ViewIds {
		public static final int PREV = R.id.hs_prev;
		public static final int NEXT = R.id.hs_next;
		public static final int BEST_LABEL = R.id.hs_best_label;
		public static final int BEST_VALUE = R.id.hs_best_value;
		public static final int FOOTER_PROGRESS = R.id.hs_footer_progress;
		public static final int FOOTER_TEXT = R.id.hs_footer_text;
		public static final int RETRY = R.id.hs_retry;
		public static final int ICON = R.id.hs_icon;
		public static final int PROGRESS = R.id.hs_progress;
		public static final int NAME = R.id.hs_name;
		public static final int RANK = R.id.hs_rank;
		public static final int SCORE = R.id.hs_score;
		public static final int MEDAL = R.id.hs_medal;
		public static final int NAME_INPUT = R.id.hs_name_input;
	}

	/**
	 * String ids, resolved against the current Resources when shown, so the text follows the
	 * device locale.
	 */
	public static class StringIds {
		public static final int LOADING = R.string.hs_loading;
		public static final int RETRY_PROMPT = R.string.hs_retry_prompt;
		public static final int RANK_PREFIX = R.string.hs_rank_prefix;
		public static final int SCORE_PREFIX = R.string.hs_score_prefix;
		public static final int SUBMIT_TITLE = R.string.hs_submit_title;
		public static final int SAVE = R.string.hs_save;
		public static final int CANCEL = R.string.hs_cancel;
		public static final int NAME_REQUIRED = R.string.hs_name_required;
		public static final int NO_DEVICE_ID = R.string.hs_no_device_id;
		public static final int PROGRESS_TITLE = R.string.hs_progress_title;
		public static final int PROGRESS_MESSAGE = R.string.hs_progress_message;
	}

	/**
	 * Each medal has its own id, so the caller picks one per rank; no rank mapping is kept here.
	 */
	public static class DrawableIds {
		public static final int MEDAL_GOLD = R.drawable.hs_medal_gold;
		public static final int MEDAL_SILVER = R.drawable.hs_medal_silver;
		public static final int MEDAL_BRONZE = R.drawable.hs_medal_bronze;
		/** The flag shown for a row with no flag of its own; opened as a raw bitmap stream. */
		public static final int DEFAULT_FLAG = R.drawable.hs_flag_default;
	}
}
