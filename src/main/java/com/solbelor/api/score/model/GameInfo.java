/*
 * Plain data holder with public fields and no behaviour; every field starts at its Java default.
 */
package com.solbelor.api.score.model;

/**
 * One game of the game list the score server offers.
 */
public class GameInfo {
	public String labelName;
	public String packageName;
	public String iconLink;
	public String downloadUrl;
	public String description;
	public boolean hot;
	public boolean own;
	public int downloadCount;
	public int clickCount;
}
