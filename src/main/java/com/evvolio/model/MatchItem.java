/*
 * Holds the data for one match and serves several views of it. setMatchResult fills the score,
 * schedule, cover and man-of-the-match fields, and setAttend fills one member's attendance with
 * rating totals. setMyRate replaces only those totals, and setGoal fills a single goal entry. A
 * setter leaves every field it does not name at its earlier value or Java default, so a caller
 * reads only the getters matching the setter it used.
 */
package com.evvolio.model;

public class MatchItem {

	/**
	 * match_id and team_id are written by both setMatchResult and setAttend, so the later call
	 * wins.
	 */
	private int team_id, match_id, member_id;
	private String schedule, location, title, ga, gf, back_no;
	private String type, memo;
	private String goal_member_nm;
	private String as_member_nm, goal_time;
	private int rate_cnt, goal_type;
	private float rate_sum;
	private String team_nm, mom_member_nm, mom_back_no;
	private String cover_pic, member_nm;
			
	public void setMatchResult(int match_id, int team_id, String ga, String gf,
			String memo, String schedule, String title, String location,
			String type, String cover_pic, String team_nm,
			String mom_back_no, String mom_member_nm) {

		this.match_id = match_id;
		this.team_id = team_id;
		this.ga = ga;
		this.gf = gf;
		this.memo = memo;
		this.schedule = schedule;
		this.title = title;
		this.location = location;
		this.type = type;
		this.cover_pic = cover_pic;
		this.team_nm = team_nm;
		this.mom_back_no = mom_back_no;
		this.mom_member_nm = mom_member_nm;
	}

	public void setAttend(int match_id, int member_id, int team_id,
			String member_nm, String back_no, int rate_cnt, float rate_sum) {

		this.match_id = match_id;
		this.member_id = member_id;
		this.team_id = team_id;
		this.member_nm = member_nm;
		this.back_no = back_no;
		this.rate_cnt = rate_cnt;
		this.rate_sum = rate_sum;
	}
	
	/**
	 * Replaces the count and sum instead of adding to them, so getRate reflects only the latest
	 * values.
	 */
	public void setMyRate(int rate_cnt, float rate_sum) {
		this.rate_cnt = rate_cnt;
		this.rate_sum = rate_sum;
	}
	
	public void setGoal(int goal_type, String goal_member_nm, String as_member_nm, String goal_time) {
		this.goal_type = goal_type;
		this.goal_member_nm = goal_member_nm;
		this.as_member_nm = as_member_nm;
		this.goal_time = goal_time;
	}
	
	public int getGoalType() {
		return this.goal_type;
	}
	
	public String getGoalMemberName() {
		return this.goal_member_nm;
	}
	
	public String getAsMemberName() {
		return this.as_member_nm;
	}
	
	public String getGoalTime() {
		return this.goal_time;
	}

	public int getMatchId() {
		return this.match_id;
	}

	public int getTeamId() {
		return this.team_id;
	}

	public String getGa() {
		return this.ga;
	}

	public String getGf() {
		return this.gf;
	}

	public String getMemo() {
		return this.memo;
	}

	public String getSchedule() {
		return this.schedule;
	}

	public String getTitle() {
		return this.title;
	}

	public String getLocation() {
		return this.location;
	}

	public String getType() {
		return this.type;
	}

	public String getCoverPic() {
		return this.cover_pic;
	}

	public String getTeamName() {
		return this.team_nm;
	}

	public String getMomBackNo() {
		return this.mom_back_no;
	}

	public String getMomMemberName() {
		return this.mom_member_nm;
	}
	
	public int getMemberId() {
		return this.member_id;
	}
	
	public String getMemberName() {
		return this.member_nm;
	}
	
	public String getBackNo() {
		return this.back_no;
	}
	
	public int getRateCnt() {
		return this.rate_cnt;
	}
	
	public float getRateSum() {
		return this.rate_sum;
	}	
	
	/**
	 * Float division, for example 9.0 over 2 gives 4.5. A zero count returns 0 instead of the NaN
	 * that 0/0 would give.
	 */
	public float getRate() {
		return this.rate_cnt == 0 ? 0 : this.rate_sum/this.rate_cnt;
	}
}
