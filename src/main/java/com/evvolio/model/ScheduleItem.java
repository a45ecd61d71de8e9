/*
 * Holds one scheduled match as seen by the current user: score strings, time, place, type, rating
 * totals and flags for rated, attended and finished. setSchedule fills everything except the
 * finished flag, which has its own setter. getRate derives the average rating from the stored
 * totals.
 */
package com.evvolio.model;

public class ScheduleItem {
	
	private String ga, gf, location, title;
	private String type, schedule;
	/**
	 * rate_cnt starts at 0, so getRate returns 0 before setSchedule has run.
	 */
	private int rate_cnt = 0, match_id;
	private float rate_sum;
	/**
	 * All three flags default to false. is_finished stays false unless setIsFinished is called,
	 * because setSchedule never sets it.
	 */
	private boolean is_rate = false, is_attend = false, is_finished = false;
	
	public void setSchedule(int match_id, String gf, String ga, String schedule, 
			String title, String location, String type, int rate_cnt, float rate_sum,
			boolean is_rate, boolean is_attend) {
		
		this.match_id = match_id;
		this.gf = gf;
		this.ga = ga;
		this.schedule = schedule;
		this.title = title;
		this.location = location;
		this.type = type;
		this.rate_cnt = rate_cnt;
		this.rate_sum = rate_sum;
		this.is_rate = is_rate;
		this.is_attend = is_attend;
	}
	
	public void setIsFinished(boolean is_finished) {
		this.is_finished = is_finished;
	}
	
	public boolean getIsFinished() {
		return this.is_finished;
	}
	
	public void setMatchId(int match_id) {
		this.match_id = match_id;
	}
	
	public String getTitle() {
		return this.title;
	}
			
	public int getMatchId() {
		return this.match_id;
	}
	
	public String getGf() {
		return this.gf;
	}
	
	public String getGa() {
		return this.ga;
	}
	
	public String getSchedule() {
		return this.schedule;
	}
	
	public String getLocation() {
		return this.location;
	}
	
	public String getType() {
		return this.type;
	}
	
	public int getRateCnt() {
		return this.rate_cnt;
	}
	
	public float getRateSum() {
		return this.rate_sum;
	}
	
	public boolean getIsRate() {
		return this.is_rate;
	}
	
	public boolean getIsAttend() {
		return this.is_attend;
	}
	
	/**
	 * Returns the average as sum over count; for example, 12 over 4 gives 3.0. With no ratings it
	 * is 0.
	 */
	public float getRate() {
		return this.rate_cnt == 0 ? 0 : this.rate_sum/this.rate_cnt;
	}
}
