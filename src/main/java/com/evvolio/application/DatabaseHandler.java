/*
 * Keeps login sessions and member records in a local SQLite database and mirrors the active member
 * id into shared preferences. The auth table is kept to at most one row with is_login = 1. login
 * and join first clear every flag through logout and then flag one row, and isLogin resets all
 * flags if it finds more than one. createMember either updates the existing row for a member_id or
 * inserts a new one. Neither table declares a key, so uniqueness depends on these existence
 * checks.
 */
package com.evvolio.application;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.evvolio.model.AuthItem;
import com.evvolio.model.MemberItem;

/**
 * SQLite store for login rows and cached member rows, plus the current member id kept in the
 * "evvolio" shared preferences.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
	// Database Version
	private static final int DATABASE_VERSION = 1;

	// Database Name
	private static final String DATABASE_NAME = "evvolio_player_db";

	// Field variables
	private Context mContext;
	/**
	 * Only the current_member_id key is read or written through it.
	 */
	SharedPreferences pref;
	SharedPreferences.Editor editor;

	// Table Names
	private static final String TABLE_AUTH = "table_auth";
	private static final String TABLE_MEMBER = "table_member";

	// Column Names - login table
	private static final String USER_ID = "user_id";
	private static final String TEAM_ID = "team_id";
	private static final String MEMBER_ID = "member_id";
	private static final String LOGIN_ID = "login_id";
	private static final String EMAIL = "email";
	private static final String SESSION_KEY = "session_key";
	private static final String IS_LOGIN = "is_login";

	// Column Names - member table
	private static final String MEMBER_NM = "member_nm";
	private static final String POSITION_NM = "position_nm";
	private static final String BACK_NO = "back_no";
	private static final String IS_BASE_RATE = "is_base_rate";

	// Create Tables
	private static final String CREATE_TABLE_AUTH = "CREATE TABLE "
			+ TABLE_AUTH + "(" + USER_ID + " INTEGER," + TEAM_ID + " INTEGER,"
			+ LOGIN_ID + " TEXT," + MEMBER_ID + " INTEGER,"
			+ EMAIL + " TEXT,"
			+ SESSION_KEY + " TEXT,"
			+ IS_LOGIN + " INTEGER)";

	private static final String CREATE_TABLE_MEMBER = "CREATE TABLE "
			+ TABLE_MEMBER + "(" + MEMBER_ID + " INTEGER," + TEAM_ID + " INTEGER,"
			+ MEMBER_NM + " TEXT," + POSITION_NM + " TEXT,"
			+ BACK_NO + " TEXT,"
			+ IS_BASE_RATE + " INTEGER" + ")";

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
		// This one editor is reused by every setCurrentMemberId call.
		pref = context.getSharedPreferences("evvolio", Context.MODE_PRIVATE);
		editor = pref.edit();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// creating required tables
		db.execSQL(CREATE_TABLE_AUTH);
		db.execSQL(CREATE_TABLE_MEMBER);
	}

	/**
	 * Runs when DATABASE_VERSION is raised above the stored version. It drops both tables and
	 * recreates them empty, so all login rows and cached members are lost and isLogin then reports
	 * no login.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// on upgrade drop older tables
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_AUTH);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MEMBER);

		// create new tables
		onCreate(db);
	}

	/**
	 * Clears every login flag, then inserts a new flagged row. member_id is not written, so that
	 * column stays NULL, and the current member id in preferences is left unchanged.
	 */
	public void join(AuthItem authItem){
		logout();

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues v = new ContentValues();
		v.put(USER_ID, authItem.getUserId());
		v.put(LOGIN_ID, authItem.getLoginId());
		v.put(TEAM_ID, authItem.getTeamId());
		v.put(SESSION_KEY, authItem.getSessionKey());
		v.put(EMAIL, authItem.getEmail());
		v.put(IS_LOGIN, 1);

		db.insert(TABLE_AUTH, null, v);
	}

	/**
	 * Acts as an upsert keyed on user_id. If a row exists, it clears all flags, rewrites that row
	 * with is_login = 1 and stores the member id in preferences; otherwise it falls through to
	 * join. If several rows shared one user_id, all of them would be updated and flagged.
	 */
	public void login(AuthItem authItem){
		if(isJoin(authItem.getUserId())){
			logout();

			SQLiteDatabase db = this.getWritableDatabase();

			ContentValues v = new ContentValues();
			v.put(USER_ID, authItem.getUserId());
			v.put(LOGIN_ID, authItem.getLoginId());
			v.put(TEAM_ID, authItem.getTeamId());
			v.put(MEMBER_ID, authItem.getMemberId());
			v.put(SESSION_KEY, authItem.getSessionKey());
			v.put(EMAIL, authItem.getEmail());
			v.put(IS_LOGIN, 1);

			db.update(TABLE_AUTH, v, USER_ID + " = ?",
					new String[] { String.valueOf(authItem.getUserId()) });

			setCurrentMemberId(authItem.getMemberId());
		}else{
			join(authItem);
		}
	}

	/**
	 * The update has no where clause, so every auth row is unflagged. The rows are kept, not
	 * deleted.
	 */
	public void logout(){
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues v = new ContentValues();
		v.put(IS_LOGIN, 0);

		db.update(TABLE_AUTH, v, null, null);
	}

	/**
	 * The returned item's login flag reports the outcome. With no flagged row, every field keeps
	 * its default and is_login is 0; with exactly one, that row's values are copied in. With two
	 * or more, all flags are reset: for example, two flagged rows give count 2, logout runs, and
	 * the item comes back with is_login 0. Callers must therefore check the flag before using the
	 * other fields.
	 */
	public AuthItem isLogin(){
		String countQuery = "SELECT * FROM " + TABLE_AUTH + " WHERE " + IS_LOGIN + " = 1";

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(countQuery, null);

		int count = c.getCount();
		int is_login = 0;
		int user_id = 0;
		int team_id = 0;
		int member_id = 0;
		String login_id = "";
		String email = "";
		String session_key = "";

		AuthItem authItem = new AuthItem();
		if(count > 1){
			logout();
		}else if(count == 1){
			if (c != null)
				c.moveToFirst();

			user_id = c.getInt(c.getColumnIndex(USER_ID));
			team_id = c.getInt(c.getColumnIndex(TEAM_ID));
			member_id = c.getInt(c.getColumnIndex(MEMBER_ID));
			login_id = c.getString(c.getColumnIndex(LOGIN_ID));
			email = c.getString(c.getColumnIndex(EMAIL));
			session_key = c.getString(c.getColumnIndex(SESSION_KEY));
			is_login = c.getInt(c.getColumnIndex(IS_LOGIN));

			authItem.setAuthItem(team_id, member_id, user_id, login_id, email, session_key, is_login);
			authItem.setTeamId(team_id);
			authItem.setUserId(user_id);
		}

		authItem.setIsLogin(is_login);

		c.close();

		return authItem;
	}

	/**
	 * True when at least one auth row has this user_id, whatever its login flag.
	 */
	public boolean isJoin(int user_id){
		String countQuery = "SELECT * FROM " + TABLE_AUTH + " WHERE " + USER_ID + " = " + user_id;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(countQuery, null);

		int count = c.getCount();

		c.close();

		boolean is_exist = false;
		if(count > 0){
			is_exist = true;
		}

		return is_exist;
	}

	/**
	 * Unlike isLogin, this assumes a flagged row exists. With none, moveToFirst leaves no current
	 * row and the column reads throw; with several, only the first row returned is used.
	 */
	public AuthItem getLoginAuthItem() {
		SQLiteDatabase db = this.getReadableDatabase();

		String selectQuery = "SELECT * FROM " + TABLE_AUTH + " WHERE " + IS_LOGIN + " = 1" ;

		Cursor c = db.rawQuery(selectQuery, null);

		if (c != null)
			c.moveToFirst();

		int user_id = c.getInt(c.getColumnIndex(USER_ID));
		int team_id = c.getInt(c.getColumnIndex(TEAM_ID));
		int member_id = c.getInt(c.getColumnIndex(MEMBER_ID));
		String login_id = c.getString(c.getColumnIndex(LOGIN_ID));
		String session_key = c.getString(c.getColumnIndex(SESSION_KEY));
		String email = c.getString(c.getColumnIndex(EMAIL));
		int is_login = c.getInt(c.getColumnIndex(IS_LOGIN));

		AuthItem authItem = new AuthItem();
		authItem.setAuthItem(team_id, member_id, user_id, login_id, email, session_key, is_login);
		authItem.setUserId(user_id);
		authItem.setTeamId(team_id);

		c.close();

		return authItem;
	}

	//Update team_id by user_id
	public void updateTeamIdByUserId(int team_id, int user_id){
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues v = new ContentValues();
		v.put(TEAM_ID, team_id);

		db.update(TABLE_AUTH, v, USER_ID + " = ?",
				new String[] { String.valueOf(user_id) });
	}

	//Set Member Item
	public void createMember(MemberItem memberItem){
		if(isExistMemberItem(memberItem.getMemberId())){
			Log.d("createMember", Integer.toString(memberItem.getTeamId()));
			updateMemberItem(memberItem);
		}else{
			Log.d("updateMember", Integer.toString(memberItem.getTeamId()));
			SQLiteDatabase db = this.getWritableDatabase();

			ContentValues v = new ContentValues();
			v.put(MEMBER_ID, memberItem.getMemberId());
			v.put(TEAM_ID, memberItem.getTeamId());
			v.put(MEMBER_NM, memberItem.getMemberName());
			v.put(POSITION_NM, memberItem.getPositionName());
			v.put(BACK_NO, memberItem.getBackNo());
			v.put(IS_BASE_RATE, 0);

			db.insert(TABLE_MEMBER, null, v);

			setCurrentMemberId(memberItem.getMemberId());
		}
	}

	public void updateMemberItem(MemberItem memberItem){
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues v = new ContentValues();
		v.put(MEMBER_ID, memberItem.getMemberId());
		v.put(TEAM_ID, memberItem.getTeamId());
		v.put(MEMBER_NM, memberItem.getMemberName());
		v.put(POSITION_NM, memberItem.getPositionName());
		v.put(BACK_NO, memberItem.getBackNo());
		v.put(IS_BASE_RATE, memberItem.getIsBaseRate());

		db.update(TABLE_MEMBER, v, MEMBER_ID + " = ?",
				new String[] { String.valueOf(memberItem.getMemberId()) });

		setCurrentMemberId(memberItem.getMemberId());
	}

	public boolean isExistMemberItem(int member_id){
		String countQuery = "SELECT * FROM " + TABLE_MEMBER + " WHERE " + MEMBER_ID + " = " + member_id;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(countQuery, null);

		int count = c.getCount();

		c.close();

		boolean is_exist = false;
		if(count > 0){
			is_exist = true;
		}

		return is_exist;
	}

	/**
	 * Has the same precondition as getLoginAuthItem, so the member_id row must exist. The passed
	 * id, not one read from the row, goes into the result.
	 */
	public MemberItem getMember(int member_id){
		SQLiteDatabase db = this.getReadableDatabase();

		String selectQuery = "SELECT * FROM " + TABLE_MEMBER + " WHERE " + MEMBER_ID + " = " + member_id ;

		Cursor c = db.rawQuery(selectQuery, null);

		if (c != null)
			c.moveToFirst();

		MemberItem memberItem = new MemberItem();

		int team_id = c.getInt(c.getColumnIndex(TEAM_ID));
		String member_nm = c.getString(c.getColumnIndex(MEMBER_NM));
		String position_nm = c.getString(c.getColumnIndex(POSITION_NM));
		String back_no = c.getString(c.getColumnIndex(BACK_NO));
		int is_base_rate = c.getInt(c.getColumnIndex(IS_BASE_RATE));
		c.close();

		memberItem.setMemberItem(member_id, team_id, member_nm, position_nm, back_no);
		memberItem.setIsBaseRate(is_base_rate);

		return memberItem;
	}

	/**
	 * Maps true to 1 and false to 0 for the INTEGER column. Unlike the other member writes, it
	 * leaves the current member id unchanged.
	 */
	public void setIsBaseRate(int member_id, boolean is_base_rate){
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues v = new ContentValues();

		int is_base = 0;
		if(is_base_rate){
			is_base = 1;
		}

		v.put(IS_BASE_RATE, is_base);

		db.update(TABLE_MEMBER, v, MEMBER_ID + " = ?",
				new String[] { String.valueOf(member_id) });
	}

	/**
	 * commit writes synchronously on the calling thread before returning.
	 */
	public void setCurrentMemberId(int member_id){
		editor.putInt("current_member_id", member_id);
		editor.commit();
	}

	/**
	 * Returns 0 when no member id has ever been stored.
	 */
	public int getCurrentMemberId(){
		return pref.getInt("current_member_id",0);
	}
}
