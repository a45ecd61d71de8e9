/*
 * Signs in against the server by id and password, by stored session key or by a Facebook access
 * token. Each is a Volley POST that also sends the device type and the device id as uuid. Every
 * successful reply goes through login(), which saves the account to the local database. When the
 * account has a member id, login() first fetches and saves that member through getMemberDetail
 * before reporting. Results go to one listener: loginListener if it is set, otherwise
 * sessionLoginListener. If neither is set, data is still stored but no one is told.
 */
package com.evvolio.request;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evvolio.application.AppController;
import com.evvolio.constants.Constants;
import com.evvolio.application.DatabaseHandler;
import com.evvolio.model.AuthItem;
import com.evvolio.model.MemberItem;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest {
	private Context mContext;
	private DatabaseHandler db;
	private String uuid;
	/**
	 * Every branch checks this listener before sessionLoginListener, so when both are set only
	 * this one is notified.
	 */
	OnLoginListener loginListener = null;
	OnSessionLoginListener sessionLoginListener = null;
	/**
	 * Used only for the session-key request's retry policy.
	 */
	private static final int MY_SOCKET_TIMEOUT_MS = 5000;

	public interface OnLoginListener {
		public void onLogin(boolean is_login, boolean continue_process);
	}

	public interface OnSessionLoginListener {
		public void onSessionLogin(boolean is_login);
	}

	public LoginRequest(Context context) {
		this.mContext = context;
		db = AppController.getDatabase();

		TelephonyManager tManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Read once here, which needs the phone-state permission, and then sent as uuid with every
		// login request.
		uuid = tManager.getDeviceId();
	}

	public void loginById(final String id, final String pw) {

		String url = Constants.API.AUTH_LOGIN;

		StringRequest strReq = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						login(response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						failedLogin();
					}
				}) {

			@Override
			public Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("id", id);
				params.put("pw", pw);
				params.put("device_type", "android");
				params.put("uuid", uuid);

				return params;
			}

		};

		// Adding request to request queue
		AppController.getInstance().addToRequestQueueLogin(strReq);
	}

	public void loginBySessionKey(final String session_key) {

		String url = Constants.API.AUTH_SESSION_KEY_LOGIN;

		StringRequest strReq = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						login(response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						failedLogin();
					}
				}) {

			@Override
			public Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("session_key", session_key);
				params.put("device_type", "android");
				params.put("uuid", uuid);

				return params;
			}

		};

		// no retries for session login
		strReq.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		// Adding request to request queue
		AppController.getInstance().addToRequestQueueLogin(strReq);
	}

	public void loginByFacebook(final String access_token) {

		String url = Constants.API.AUTH_FB_LOGIN;

		StringRequest strReq = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						login(response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						failedLogin();
					}
				}) {

			@Override
			public Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("access_token", access_token);
				params.put("device_type", "android");
				params.put("uuid", uuid);

				return params;
			}

		};

		// Adding request to request queue
		AppController.getInstance().addToRequestQueueLogin(strReq);
	}

	/**
	 * Code 0 stores the account and reports success; when there is a member id, success is
	 * reported only after the member fetch. Code 404 with a session listener clears the stored
	 * login. Any other code, or malformed JSON, reports failure.
	 */
	public void login(String response) {
		try {
			JSONObject json = new JSONObject(response);

			int code = json.getInt("code");
			Log.d("login", "code: " + code);
			if (code == 0) {
				JSONObject user_info = json.getJSONObject("user_info");
				// checkNull turns "null" into 0, so a member_id of 0 below means the account has
				// no member and the detail fetch is skipped.
				int user_id = checkNull(user_info.getString("user_id"));
				int team_id = checkNull(user_info.getString("team_id"));
				int member_id = checkNull(user_info.getString("member_id"));
				String login_id = user_info.getString("login_id");
				String email = user_info.getString("email");
				String session_key = user_info.getString("session_key");

				AuthItem authItem = new AuthItem();
				authItem.setAuthItem(team_id, member_id, user_id, login_id,
						email, session_key, 1);

				// Saved before any listener runs, so listeners and getMemberDetail see the stored
				// login.
				db.login(authItem);

				if (loginListener != null) {
					if (member_id != 0) {
						// Records the current member before the detail request, so it is set even
						// if that request later fails.
						db.setCurrentMemberId(member_id);
						getMemberDetail(member_id);
					} else {
						// The second argument is false because no member record was loaded, unlike
						// the true sent after getMemberDetail succeeds.
						loginListener.onLogin(true, false);
					}
				} else if (sessionLoginListener != null) {
					if (member_id != 0) {
						db.setCurrentMemberId(member_id);
						getMemberDetail(member_id);
					} else {
						sessionLoginListener.onSessionLogin(true);
					}
				}
			} else if (code == 404 && sessionLoginListener != null) {
				db.logout();
				sessionLoginListener.onSessionLogin(false);
			} else {
				failedLogin();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			failedLogin();
		}
	}

	/**
	 * Sends onLogin(false, false) or onSessionLogin(false), following the same listener priority.
	 * With no listener set it does nothing.
	 */
	public void failedLogin() {
		if (loginListener != null) {
			loginListener.onLogin(false, false);
		} else if (sessionLoginListener != null) {
			sessionLoginListener.onSessionLogin(false);
		}
	}

	/**
	 * Requests the member in the device language, for example .../member/detail/en/42. It stores
	 * the member locally, then reports success with continue_process true. Any other code, a
	 * malformed reply or a network error reports failure.
	 */
	public void getMemberDetail(int member_id) {
		String url = Constants.API.MEMBER_DETAIL
				+ Locale.getDefault().getLanguage() + "/"
				+ member_id;

		// Goes to the general queue instead of the login queue and keeps Volley's default retry
		// policy.
		StringRequest strReq = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = new JSONObject(response);

							Log.d("getMemberDetail", json.toString(4));

							int code = json.getInt("code");

							if (code == 0) {
								JSONObject result = json
										.getJSONObject("result");

								// Uses the id from the reply, which shadows the method parameter
								// inside this callback.
								int member_id = result.getInt("member_id");
								int team_id = result.getInt("team_id");
								String member_nm = result
										.getString("member_nm");
								String position_nm = result
										.getString("position_nm");
								String back_no = result.getString("back_no");

								MemberItem member = new MemberItem();
								member.setMemberItem(member_id, team_id,
										member_nm, position_nm, back_no);

								// The member is stored before the listener is told, so the
								// listener can read it from the database.
								db.createMember(member);

								if (loginListener != null) {
									loginListener.onLogin(true, true);
								} else if (sessionLoginListener != null) {
									sessionLoginListener.onSessionLogin(true);
								}
							} else {
								failedLogin();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							failedLogin();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						failedLogin();
					}
				});

		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(strReq);
	}

	public void setLoginListener(OnLoginListener listener) {
		this.loginListener = listener;
	}

	public int checkNull(String string) {
		int result = 0;

		// For example "42" gives 42. Non-numeric text throws NumberFormatException, which login's
		// catch of JSONException does not handle.
		if (string.equals("null") || string == null) {
			result = 0;
		} else {
			result = Integer.parseInt(string);
		}

		return result;
	}

	public void setSessionLoginListener(OnSessionLoginListener listener) {
		this.sessionLoginListener = listener;
	}
}
