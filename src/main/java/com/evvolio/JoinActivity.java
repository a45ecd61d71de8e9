/*
 * Implements a sign-up screen that checks an ID, an email, a password and its confirmation as the
 * user types, then posts them to the join API. Text watchers send each field through formCheck,
 * which decides locally or, for an alphanumeric ID, asks the server whether the ID is free.
 * formCorrect and formWrong set the shared *_correct flags, the icon tint and the hint text. The
 * done menu item sends the request only when all four flags are true. A successful reply is saved
 * through the database handler and the activity finishes with RESULT_OK, while failures show a
 * toast.
 */
package com.evvolio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evvolio.application.AppController;
import com.evvolio.application.DatabaseHandler;
import com.evvolio.constants.Constants;
import com.evvolio.model.AuthItem;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinActivity extends ActionBarActivity {

	ActionBar nav;
	DatabaseHandler db;
	/**
	 * Both come from intent extras in onCreate and may stay null; the token is forwarded with the
	 * join request only when present, and the email is prefilled and accepted without the pattern
	 * check.
	 */
	String access_token = null;
	String fb_email = null;

	/**
	 * Rejects an edit unless the whole inserted source is letters and digits: returning empty text
	 * drops it, returning null keeps it. A deletion passes an empty source, which fails the +
	 * pattern, but the empty result then still removes the text as intended.
	 */
	public InputFilter filterInputCheck = new InputFilter() {

		public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
				int dstart, int dend) {
			String result = "";
			Pattern ps = Pattern.compile("^[a-zA-Z0-9]+$");// 영어, 숫자만
			if (!ps.matcher(source).matches()) {
				return result;
			}
			return null;
		}
	};

	public final Pattern EMAIL_ADDRESS_PATTERN =
			Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

	/**
	 * 4 to 16 characters with at least one letter plus either a listed symbol or a digit: "abc1"
	 * passes, "abcd" and "1234" fail. Because edtPw's filter admits only letters and digits, typed
	 * input can meet this only through the digit branch.
	 */
	private static final String PASSWORD_PATTERN = "^(?=.*[a-zA-Z]+)(?=.*[!@#$%^*+=-]|.*[0-9]+).{4,16}$";


	EditText edtId;
	EditText edtEmail;
	EditText edtPw;
	EditText edtPwConfirm;

	ImageView imvId;
	ImageView imvEmail;
	ImageView imvPw;
	ImageView imvPwConfirm;

	TextView txvId;
	TextView txvEmail;
	TextView txvPw;
	TextView txvPwConfirm;

	private Matcher matcher;
	private Pattern pattern;

	/**
	 * Field codes passed to formCheck, formCorrect and formWrong; ID marks an ID that failed the
	 * local alphanumeric check, ID_D one that goes to the server duplicate check.
	 */
	private final int ID = 1;
	private final int ID_D = 2;
	private final int EMAIL = 3;
	private final int PW = 4;
	private final int PW_C = 5;

	/**
	 * Each flag is set only by formCorrect, formWrong, the empty-field branches and the
	 * duplicate-check callbacks; the done item acts only when all four are true.
	 */
	private boolean id_correct = false;
	private boolean email_correct = false;
	private boolean pw_correct = false;
	private boolean pw_confirm_correct = false;

	/**
	 * Either server message is treated as a duplicate email in join's response handler.
	 */
	private static final String DUP_TYPE_1 = "EMAIL DUPLIACTED";
	private static final String DUP_TYPE_2 = "EMAIL DUPLICATED";

	public static final int TOAST_DUP_ID = 1;
	public static final int TOAST_ID = 2;
	public static final int TOAST_EMPTY = 3;
	public static final int TOAST_EMAIL = 4;
	public static final int TOAST_PW = 5;
	public static final int TOAST_PW_CONFIRM = 6;

	/**
	 * Codes for failedJoin: TYPE_EMAIL_DUP picks the existing-email toast, anything else the
	 * generic sign-up failure toast.
	 */
	private static final int TYPE_EMAIL_DUP = 1;
	private static final int TYPE_ERROR = 2;
	/**
	 * Keeps the latest duplicate-ID request so that the next keystroke can cancel it before
	 * sending a new one.
	 */
	StringRequest checkIdReq = null;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_done, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.actionbar_done:
				// If any field is not yet valid the tap is consumed and nothing happens; otherwise
				// the progress view replaces the item until a join callback calls
				// invalidateOptionsMenu, which makes onCreateOptionsMenu inflate the menu again.
				if (id_correct && email_correct && pw_correct &&
						pw_confirm_correct) {
					item.setActionView(R.layout.view_actionbar_progress);
					done();
				}
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join);
		Intent intent = getIntent();
		access_token = intent.getStringExtra("access_token");
		fb_email = intent.getStringExtra("fb_email");
		if (fb_email == null) {
			Log.d("fb_email", "null");
		} else {
			Log.d("fb_email", fb_email);
		}
		if (access_token == null) {
			Log.d("access_token", "null");
		} else {
			Log.d("access_token", "not_null");
		}
		// The toolbar must be installed before getSupportActionBar, which the join callbacks later
		// use through nav.
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		nav = getSupportActionBar();

		nav.setDisplayHomeAsUpEnabled(true);

		db = AppController.getDatabase();

		edtId = (EditText) findViewById(R.id.edt_id);
		edtEmail = (EditText) findViewById(R.id.edt_email);
		edtPw = (EditText) findViewById(R.id.edt_pw);
		edtPwConfirm = (EditText) findViewById(R.id.edt_pw_confirm);

		imvId = (ImageView) findViewById(R.id.imv_id);
		imvEmail = (ImageView) findViewById(R.id.imv_email);
		imvPw = (ImageView) findViewById(R.id.imv_pw);
		imvPwConfirm = (ImageView) findViewById(R.id.imv_pw_confirm);

		txvId = (TextView) findViewById(R.id.txv_id);
		txvEmail = (TextView) findViewById(R.id.txv_email);
		txvPw = (TextView) findViewById(R.id.txv_pw);
		txvPwConfirm = (TextView) findViewById(R.id.txv_pw_confirm);


		// The ID and password fields share the letters-and-digits filter; the email field has
		// none, so its characters are checked only by EMAIL_ADDRESS_PATTERN.
		edtId.setFilters(new InputFilter[] {
				filterInputCheck});

		edtPw.setFilters(new InputFilter[] {
				filterInputCheck});

		// Must run after the views are looked up, since the listeners use them; it also prefills
		// fb_email after the email watcher is attached.
		setFilter();
	}

	public void done() {
		join();
	}

	/**
	 * Returns 0 for the text "null", which is what getString yields for a JSON null, and otherwise
	 * parses the text; non-numeric text throws NumberFormatException, which join's JSONException
	 * handler does not catch.
	 */
	public int checkNull(String s) {
		if (s.equals("null") || s == null)
			return 0;
		else
			return Integer.parseInt(s);
	}

	public void join() {
		String url = Constants.API.AUTH_JOIN;

		StringRequest req = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d("response", response);
				nav.invalidateOptionsMenu();
				try {
					JSONObject o = new JSONObject(response);
					Log.d("join", o.toString(4));
					int code = o.getInt("code");

					// Code 0 means success: the returned ids, login id, email and session key are
					// stored as an AuthItem, and the caller receives RESULT_OK.
					if (code == 0) {
						JSONObject user_info = o.getJSONObject("user_info");
						int member_id = checkNull(user_info.getString("member_id"));
						int team_id = checkNull(user_info.getString("team_id"));
						int user_id = checkNull(user_info.getString("user_id"));
						String login_id = user_info.getString("login_id");
						String email = user_info.getString("email");
						String session_key = user_info.getString("session_key");
						AuthItem authItem = new AuthItem();
						authItem.setAuthItem(team_id, member_id, user_id, login_id,
								email, session_key, 1);
						db.join(authItem);
						Intent intent = new Intent();
						setResult(RESULT_OK, intent);
						finish();

					} else {
						// Any non-zero code must carry a message; if it is absent, getString
						// throws and the catch below reports the generic failure.
						String message = o.getString("message");
						if (message.equals(DUP_TYPE_1) || message.equals(DUP_TYPE_2)) {
							failedJoin(TYPE_EMAIL_DUP);
						} else {
							failedJoin(TYPE_ERROR);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					failedJoin(TYPE_ERROR);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				nav.invalidateOptionsMenu();
				failedJoin(TYPE_ERROR);
			}
		}) {
			@Override
			public Map<String, String> getParams() {
				TelephonyManager tManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				String uuid = tManager.getDeviceId();
				Map<String, String> params = new HashMap<String, String>();
				params.put("id", edtId.getText().toString());
				params.put("pw", encryptPassword(edtPw.getText().toString()));
				params.put("email", edtEmail.getText().toString());
				params.put("device_type", "android");
				params.put("uuid", uuid);
				if (access_token != null) {
					Log.d("access_token", "not_null");
					params.put("access_token", access_token);
				}
				return params;
			}
		};
		AppController.getInstance().addToRequestQueueLogin(req);
	}

	public void failedJoin(int code) {
		if (code == TYPE_EMAIL_DUP) {
			Toast.makeText(this, R.string.exist_email, Toast.LENGTH_SHORT).show();
		} else if (code == TYPE_ERROR) {
			Toast.makeText(this, R.string.failed_signup, Toast.LENGTH_SHORT).show();
		} else
			Toast.makeText(this, R.string.failed_signup, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Hashes the UTF-8 bytes with SHA-1 and returns the 20-byte digest as 40 lowercase hex
	 * characters; if either exception is caught, the empty string is returned instead.
	 */
	static String encryptPassword(String password) {
		// 복호화가 불가능한 해시함수(SHA-1) 를 이용하여 암호화 한다.
		// String 타입은 사용할 수 없기때문에 byte[] 형으로 형변환 및 암호화 시도
		String sha1 = "";
		try {
			MessageDigest crypt = MessageDigest.getInstance("SHA-1");
			crypt.reset();
			crypt.update(password.getBytes("UTF-8"));
			sha1 = byteToHex(crypt.digest());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sha1;
	}

	private static String byteToHex(byte[] hash) {
		// hash 된 패스워드를 hex를 이용하여 변환
		Formatter formatter = new Formatter();
		for (byte b : hash) {
			// Formatter treats a negative byte as unsigned within 8 bits, so 10 becomes "0a" and
			// -1 becomes "ff", always two characters per byte.
			formatter.format("%02x", b);
		}
		String result = formatter.toString();
		formatter.close();
		return result;
	}

	/**
	 * True only when the whole string is one or more letters or digits, so the empty string gives
	 * false; the pattern is compiled anew on every call.
	 */
	public boolean checkFilter(String s) {
		boolean result;
		Pattern ps = Pattern.compile("^[a-zA-Z0-9]+$");// 영어, 숫자만
		result = ps.matcher(s).matches();
		return result;
	}

	private boolean checkEmail(String email) {
		return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
	}

	public void setFilter() {
		edtId.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// An emptied ID clears the tint and hint; alphanumeric text goes to the server
				// check (ID_D), and anything else is shown as the letters-only error (ID).
				if (s.length() == 0) {
					imvId.setColorFilter(null);
					txvId.setVisibility(View.GONE);
					id_correct = false;
				} else {
					if (checkFilter(s.toString())) {
						formCheck(ID_D, s.toString());
					} else {
						formCheck(ID, s.toString());
					}
				}
			}

		});
		edtEmail.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (fb_email != null) {
					Log.d("fb_email", "not_null");
					// Text exactly equal to the supplied email is accepted by setting the flag
					// alone, without touching the icon or hint; any other text, including after
					// editing away from it, goes through the pattern check.
					if (fb_email.equals(s.toString()))
						email_correct = true;
					else {
						formCheck(EMAIL, s.toString());
					}
				} else {
					Log.d("fb_email", "null");
					formCheck(EMAIL, s.toString());
				}
			}

		});

		edtPw.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				formCheck(PW, s.toString());
				// Re-checks the confirmation against the new password, so changing the password
				// after a match clears pw_confirm_correct again.
				formCheck(PW_C, edtPwConfirm.getText().toString());
			}

		});

		edtPwConfirm.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				formCheck(PW_C, s.toString());
			}

		});

		edtId.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// A focused field is tinted red; on leaving, a non-empty field whose flag is false
				// turns yellow, and a valid or empty one loses its tint.
				if (hasFocus) {
					imvId.setColorFilter(
							getResources().getColor(R.color.red));
				} else {
					if (!id_correct && edtId.getText().toString().length() != 0) {
						imvId.setColorFilter(
								getResources().getColor(R.color.yellow));
					} else {
						imvId.setColorFilter(null);
					}
				}
			}
		});

		edtEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					imvEmail.setColorFilter(
							getResources().getColor(R.color.red));
				} else {
					if (!email_correct && edtEmail.getText().toString().length() != 0) {
						imvEmail.setColorFilter(
								getResources().getColor(R.color.yellow));
					} else {
						imvEmail.setColorFilter(null);
					}
				}
			}
		});

		// Runs after the email watcher is attached, so setText fires afterTextChanged, which finds
		// the text equal to fb_email and sets email_correct to true.
		if (fb_email != null) {
			edtEmail.setText(fb_email);
		}

		edtPw.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					imvPw.setColorFilter(
							getResources().getColor(R.color.red));
				} else {
					if (!pw_correct && edtPw.getText().toString().length() != 0) {
						imvPw.setColorFilter(
								getResources().getColor(R.color.yellow));
					} else {
						imvPw.setColorFilter(null);
					}
				}
			}
		});

		edtPwConfirm.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					imvPwConfirm.setColorFilter(
							getResources().getColor(R.color.red));
				} else {
					if (!pw_confirm_correct && edtPwConfirm.getText().toString().length() != 0) {
						imvPwConfirm.setColorFilter(
								getResources().getColor(R.color.yellow));
					} else {
						imvPwConfirm.setColorFilter(null);
					}
				}
			}
		});
	}

	/**
	 * Dispatches on the field code; empty text resets that field's tint, hint and flag, and
	 * non-empty text is judged by the pattern, the password match or the server.
	 */
	public void formCheck(int type, String s) {
		if (type == EMAIL) {
			if (s.length() == 0) {
				Log.d("s", s);
				imvEmail.setColorFilter(null);
				txvEmail.setVisibility(View.GONE);
				email_correct = false;
			} else {
				if (checkEmail(s)) {
					formCorrect(type);
				} else {
					formWrong(type);
				}
			}
		} else if (type == PW) {
			if (s.length() == 0) {
				imvPw.setColorFilter(null);
				txvPw.setVisibility(View.GONE);
				pw_correct = false;
			} else {
				if (PasswordValidate(s)) {
					formCorrect(type);
				} else {
					formWrong(type);
				}
			}
		} else if (type == PW_C) {
			if (s.length() == 0) {
				imvPwConfirm.setColorFilter(null);
				txvPwConfirm.setVisibility(View.GONE);
				pw_confirm_correct = false;
			} else {
				// Compares with the password field's current text, so "abc1" against "abc1" passes
				// and "abc12" fails.
				if (s.equals(edtPw.getText().toString())) {
					formCorrect(type);
				} else {
					formWrong(type);
				}
			}
		} else if (type == ID) {
			if (s.length() == 0) {
				imvId.setColorFilter(null);
				txvId.setVisibility(View.GONE);
				id_correct = false;
			} else {
				formWrong(type);
			}
		} else if (type == ID_D) {
			if (s.length() == 0) {
				id_correct = false;
				imvId.setColorFilter(null);
				txvId.setVisibility(View.GONE);
			} else {
				// id_correct is not changed here; it keeps its earlier value until the server
				// answers or the request fails.
				checkDupId(s);
			}
		}
	}

	/**
	 * ID and ID_D both mark the ID valid; valid fields get the red tint and hide their hint.
	 */
	public void formCorrect(int type) {
		if (type == ID || type == ID_D) {
			id_correct = true;
			imvId.setColorFilter(
					getResources().getColor(R.color.red));
			txvId.setVisibility(View.GONE);
		} else if (type == EMAIL) {
			email_correct = true;
			imvEmail.setColorFilter(
					getResources().getColor(R.color.red));
			txvEmail.setVisibility(View.GONE);
		} else if (type == PW) {
			pw_correct = true;
			imvPw.setColorFilter(
					getResources().getColor(R.color.red));
			txvPw.setVisibility(View.GONE);
		} else if (type == PW_C) {
			pw_confirm_correct = true;
			imvPwConfirm.setColorFilter(
					getResources().getColor(R.color.red));
			txvPwConfirm.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets the field's flag to false, tints its icon yellow and shows the message for that code;
	 * ID and ID_D share the icon but differ in text.
	 */
	public void formWrong(int type) {
		if (type == ID) {
			id_correct = false;
			imvId.setColorFilter(
					getResources().getColor(R.color.yellow));
			txvId.setText(getResources().getText(R.string.id_only_english));
			txvId.setVisibility(View.VISIBLE);
		} else if (type == ID_D) {
			id_correct = false;
			imvId.setColorFilter(
					getResources().getColor(R.color.yellow));
			txvId.setText(getResources().getText(R.string.id_exist));
			txvId.setVisibility(View.VISIBLE);
		} else if (type == EMAIL) {
			email_correct = false;
			imvEmail.setColorFilter(
					getResources().getColor(R.color.yellow));
			txvEmail.setText(getResources().getText(R.string.email_form));
			txvEmail.setVisibility(View.VISIBLE);
		} else if (type == PW) {
			pw_correct = false;
			imvPw.setColorFilter(
					getResources().getColor(R.color.yellow));
			txvPw.setText(getResources().getText(R.string.password_form));
			txvPw.setVisibility(View.VISIBLE);
		} else if (type == PW_C) {
			pw_confirm_correct = false;
			imvPwConfirm.setColorFilter(
					getResources().getColor(R.color.yellow));
			txvPwConfirm.setText(getResources().getText(R.string.password_difference));
			txvPwConfirm.setVisibility(View.VISIBLE);
		}
	}

	public void checkDupId(final String id) {
		// Cancels the previous check through AppController so that an older request cannot send a
		// response for text the user has already changed.
		if (checkIdReq != null) {
			AppController.getInstance().cancelPendingRequests(checkIdReq);
		}
		String url = Constants.API.AUTH_DUP_ID;
		checkIdReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject o = new JSONObject(response);
					Log.d("check_dup_id", o.toString(4));
					int code = o.getInt("code");
					// Code 0 marks the ID as free; any other code shows the already-taken message.
					if (code == 0) {
						formCorrect(ID_D);
					} else {
						formWrong(ID_D);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Parse or network failures only clear the flag and leave the icon and hint as
					// they were.
					id_correct = false;
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				id_correct = false;
			}
		}) {
			@Override
			public Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("id", id);
				return params;
			}
		};
		AppController.getInstance().addToRequestQueue(checkIdReq);
	}


	/**
	 * Compiles PASSWORD_PATTERN on every call and keeps the pattern and matcher in fields that
	 * only this method uses.
	 */
	public boolean PasswordValidate(final String password) {
		pattern = Pattern.compile(PASSWORD_PATTERN);
		matcher = pattern.matcher(password);
		return matcher.matches();
	}


}
