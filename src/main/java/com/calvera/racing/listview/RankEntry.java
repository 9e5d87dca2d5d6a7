/*
 * Plain holder for one leaderboard row: name, rank and score.
 */
package com.calvera.racing.listview;

public class RankEntry {

	public String name;
	public int score = 0;
	public int rank = 0;

	public RankEntry(String name, int rank, int score) {
		this.name = name;
		this.rank = rank;
		this.score = score;
	}
}
