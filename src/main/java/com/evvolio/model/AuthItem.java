/*
 * Holds one signed-in account's team, member and user ids, login id, email, session key and login
 * flag as a mutable bean. setAuthItem fills every field at once, while the String overloads of the
 * id setters map a null reference or the text "null" to 0 before parsing.
 */
package com.evvolio.model;

public class AuthItem {
	String login_id;
	int team_id;
	int member_id;
	int user_id;
	String email;
	int is_login;
	String session_key;

	public AuthItem() {
		super();
	}

	/**
	 * Arguments come in a different order from the field declarations: the three int ids first,
	 * then login id, email, session key and the flag.
	 */
	public void setAuthItem(int team_id, int member_id, int user_id,
			String login_id, String email, String session_key, int is_login) {
		this.login_id = login_id;
		this.team_id = team_id;
		this.member_id = member_id;
		this.user_id = user_id;
		this.email = email;
		this.is_login = is_login;
		this.session_key = session_key;
	}

	public void setUserId(int user_id) {
		this.user_id = user_id;
	}

	public void setUserId(String user_id) {

		// For example, "17" gives 17 and "null" gives 0. Any other non-numeric text makes
		// Integer.parseInt throw NumberFormatException.
		if(user_id == null || user_id.equals("null")) {
			this.user_id = 0;
		} else {
			this.user_id = Integer.parseInt(user_id);
		}
	}

	public void setTeamId(int team_id) {
		this.team_id = team_id;
	}

	public void setTeamId(String team_id) {
		
		if(team_id == null || team_id.equals("null")) {
			this.team_id = 0;
		} else {
			this.team_id = Integer.parseInt(team_id);
		}
	}

	public void setIsLogin(int is_login) {
		this.is_login = is_login;
	}

	public int getUserId() {
		return this.user_id;
	}

	public String getLoginId() {
		return this.login_id;
	}

	public String getEmail() {
		return this.email;
	}

	public int getIsLogin() {
		return this.is_login;
	}

	public int getTeamId() {
		return this.team_id;
	}
	
	public String getSessionKey() {
		return this.session_key;
	}
	
	public int getMemberId() {
		return this.member_id;
	}
}
