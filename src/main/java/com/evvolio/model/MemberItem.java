/*
 * Holds one team member's ids, name, position, back number, attendance figures, rating and profile
 * picture. Some fields are public and can be read directly as well as through getters.
 */
package com.evvolio.model;

public class MemberItem {
	public int member_id, team_id;
	private String position_nm, back_no;
	public String member_nm;
	/**
	 * Both rates start as empty strings, not null, and are stored exactly as the caller passes
	 * them.
	 */
	public String attend_rate = "", not_attend_rate = "";
	/**
	 * Stays 0 until setRating is called.
	 */
	float rating = 0;
	private boolean is_base_rate = false;
	public int user_id;
	private String profile_pic;

	public void setMemberItem(int member_id, int team_id, String member_nm,
			String position_nm, String back_no) {
		this.member_id = member_id;
		this.team_id = team_id;
		this.member_nm = member_nm;
		this.position_nm = position_nm;
		this.back_no = back_no;
	}
	
	/**
	 * The five-argument overload does not touch profile_pic, so after only that call getProfilePic
	 * returns null.
	 */
	public void setMemberItem(int member_id, int team_id, String member_nm,
			String position_nm, String back_no, String profile_pic) {
		this.member_id = member_id;
		this.team_id = team_id;
		this.member_nm = member_nm;
		this.position_nm = position_nm;
		this.back_no = back_no;
		this.profile_pic = profile_pic;
	}

	public void setMemberRecord(String attend_rate, String not_attend_rate) {
		this.attend_rate = attend_rate;
		this.not_attend_rate = not_attend_rate;
	}
	
	public void setIsBaseRate(int value) {
		// Any nonzero value counts as true, for example 2 gives true and 0 gives false.
		is_base_rate = value == 0 ? false : true;
	}
	
	public void setRating(float rating) {
		this.rating = rating;
	}
	
	public void setUserId(int user_id) {
		this.user_id = user_id;
	}

	public int getMemberId() {
		return this.member_id;
	}
	
	public int getUserId() {
		return this.user_id;
	}

	public int getTeamId() {
		return this.team_id;
	}

	public String getMemberName() {
		return this.member_nm;
	}

	public String getAttendRate() {
		return this.attend_rate;
	}

	public String getNotAttendRate() {
		return this.not_attend_rate;
	}

	public String getPositionName() {
		return this.position_nm;
	}

	public String getBackNo() {
		return this.back_no;
	}
	
	public boolean getIsBaseRate() {
		return this.is_base_rate;
	}
	
	public float getRating() {
		return this.rating;
	}
	
	public String getProfilePic() {
		return this.profile_pic;
	}
}
