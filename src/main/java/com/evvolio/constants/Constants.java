/*
 * Holds fixed values the app shares: two info page addresses, a default rating value, storage
 * folder names and the server endpoints used by the request code. Most endpoints are built at
 * compile time by appending a path to one of two bases, so changing a base moves every endpoint
 * built from it. Entries ending in a slash expect callers to append ids or paging parts after
 * them.
 */
package com.evvolio.constants;

public class Constants {
	public static final String ABOUT_CODE = "http://player.sportsapp.example/code";
	public static final String ABOUT_EVVOLIO = "http://sportsapp.example";
	
	public static final float BASE_RATE = 5f;

	public static class EVVOLIO {
		public static final String DEFAULT_FOLDER = "Evvolio";
		/**
		 * The temporary folder sits inside the default folder, so both share one relative root.
		 */
		public static final String FOLDER_TEMP = DEFAULT_FOLDER + "/.temp";
	}

	public static class API {
		public final static String EVVOLIO_CDN = "http://cdn.sportsapp.example";
		/**
		 * The base already ends in a slash, so each path appended to it below starts without one.
		 */
		public final static String EVVOLIO = "https://player.sportsapp.example/api/";

		public final static String AUTH_JOIN = EVVOLIO + "auth/join";
		public final static String AUTH_FB_LOGIN = EVVOLIO + "auth/login_fb";
		public final static String AUTH_MODIFY = EVVOLIO + "user/modify";
		public final static String AUTH_LOGIN = EVVOLIO + "auth/login";
		public final static String AUTH_LOGOUT = EVVOLIO + "auth/logout";
		public final static String AUTH_DUP_ID = EVVOLIO + "auth/dup_id_chk";
		public final static String AUTH_SESSION_KEY_LOGIN = EVVOLIO
				+ "auth/login_sess";
		public final static String AUTH_MODIFY_PW = EVVOLIO + "user/modify_pw";
		public final static String AUTH_SEND_PW = EVVOLIO + "auth/send_passwd";

		/**
		 * Written out in full rather than built from a base, so changing MANAGER or EVVOLIO leaves
		 * it unchanged.
		 */
		public final static String MATCH_DETAIL = "https://sportsapp.example/api/match/detail/";
		public final static String MATCH_MY_RATE = EVVOLIO + "match/my_rate/";
		public final static String MATCH_RATE = EVVOLIO + "match/rate/";

		// team
		public final static String TEAM_DETAIL = EVVOLIO + "team/detail/";
		public final static String TEAM_INSERT_CODE = EVVOLIO
				+ "team/get_team_by_code/";
		/**
		 * ScheduleFragment appends the team id, the page number and two more fixed segments to
		 * this address.
		 */
		public final static String TEAM_SCHEDULE = EVVOLIO + "team/schedule/";
		public final static String TEAM_RECORD = EVVOLIO + "team/record/";
		public final static String TEAM_CHOICE_MEMBER = EVVOLIO
				+ "team/ask_join/";
		public final static String TEAM_RATE = EVVOLIO + "team/member_rate/";

		// member
		public final static String MEMBER_RECORD = EVVOLIO + "member/record/";
		public final static String MEMBER_DETAIL = EVVOLIO + "member/detail/";

		/**
		 * Second base; only the entries below that name it are built from it.
		 */
		public final static String MANAGER = "https://sportsapp.example/api/";

		public final static String COMMON_POSITION = MANAGER
				+ "common/position_code/";

		public final static String MEMBER_ALL = MANAGER + "member/all/";

		public final static String COMMON_UPLOAD = MANAGER
				+ "common/file_upload";
	}
}
