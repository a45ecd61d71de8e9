/*
 * Carries a member's overall rating and recent rate as floats. Both are 0 until their setters run,
 * and only these two values are written or read through methods.
 */
package com.evvolio.model;

public class MemberRecordItem {
	private String season, title, schedule, location;
	private int mom, attend_cnt, not_attend_cnt, attend_win_cnt, not_attend_win_cnt;
	private int attend_gf, not_attend_gf, attend_ga, not_attend_ga;
	private float rate, recent_rate, max_rate, min_rate, rating;
	private int cnt_clean_sheet, gk_gf;
	private int goal_cnt;
	private String goal_season, assist_season;
	private int assist_cnt;
	
	public void setRating(float rating) {
		this.rating = rating;
	}
	
	public void setRecentRate(float recent_rate) {
		this.recent_rate = recent_rate;
	}
	
	public float getRating() {
		return this.rating;
	}
	
	public float getRecentRate() {
		return this.recent_rate;
	}
}
