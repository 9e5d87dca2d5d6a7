/*
 * Public-field record; only flagLink starts with a non-default value, and the others start null or
 * zero.
 */
package com.solbelor.api.score.model;

/**
 * One row of a game's top scores. The server sends no flag image, so flagLink stays "" and the
 * list shows its default icon.
 */
public class RankEntry {
	public String userName;
	public String packageName;
	public int score;
	public long dateTime;
	public String locale;
	public String flagLink = "";
}
