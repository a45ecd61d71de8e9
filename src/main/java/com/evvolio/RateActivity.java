package com.evvolio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evvolio.adapter.RatingAdapter;
import com.evvolio.application.AppController;
import com.evvolio.application.DatabaseHandler;
import com.evvolio.constants.Constants;
import com.evvolio.model.MemberItem;
import com.evvolio.request.LoginRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rates the teammates of a match, each from 1 to 10. The players are MatchActivity.memberList,
 * or, when started from the schedule ("is_schedule"), those of the match detail. Done sends the
 * ratings and returns RESULT_OK.
 */
public class RateActivity extends ActionBarActivity {
	int match_id;
	List<MemberItem> memberList = new ArrayList<MemberItem>();
	RatingAdapter mAdapter;
	MemberItem memberItem;
	DatabaseHandler db;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_done, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			case R.id.actionbar_done:
				if (memberList.size() > 0) {
					item.setActionView(R.layout.view_actionbar_progress);
					done();
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rate);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		db = AppController.getDatabase();
		memberItem = db.getMember(db.getCurrentMemberId());
		Intent intent = getIntent();
		match_id = intent.getIntExtra("match_id", 0);

		mAdapter = new RatingAdapter(this, memberList);
		((ListView) findViewById(R.id.listView)).setAdapter(mAdapter);

		if (intent.getBooleanExtra("is_schedule", false)) {
			getMatchMembers();
		} else {
			setMembers(MatchActivity.memberList);
		}
	}

	/** Everyone but yourself, each starting at the base rate. */
	public void setMembers(List<MemberItem> members) {
		memberList.clear();
		for (MemberItem m : members) {
			if (m.getMemberId() != memberItem.getMemberId()) {
				m.setRating(Constants.BASE_RATE);
				memberList.add(m);
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	public void getMatchMembers() {
		String url = Constants.API.MATCH_DETAIL + match_id + "/" + Locale.getDefault().getLanguage() + "/2";
		StringRequest req = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject result = new JSONObject(response).getJSONObject("result");
					int team_id = result.getJSONObject("match").getInt("team_id");
					JSONArray attend = result.getJSONArray("attend");
					List<MemberItem> members = new ArrayList<MemberItem>();
					for (int i = 0; i < attend.length(); i++) {
						JSONObject c = attend.getJSONObject(i);
						MemberItem m = new MemberItem();
						m.setMemberItem(c.getInt("member_id"), team_id, c.getString("member_nm"),
								AppController.getPositionName(c.getString("position")), c.getString("back_no"),
								c.getString("profile_pic"));
						members.add(m);
					}
					setMembers(members);
				} catch (JSONException e) {
					e.printStackTrace();
					failedRate();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				failedRate();
			}
		});
		AppController.getInstance().addToRequestQueue(req);
	}

	public void done() {
		final JSONArray rates = new JSONArray();
		try {
			for (MemberItem m : mAdapter.getMemberItemList()) {
				rates.put(new JSONObject().put("member_id", m.getMemberId()).put("rating", (int) m.getRating()));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringRequest req = new StringRequest(Request.Method.POST, Constants.API.MATCH_RATE + match_id, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject o = new JSONObject(response);
					Log.d("rate", o.toString(4));
					int code = o.getInt("code");
					if (code == 0) {
						setResult(RESULT_OK, new Intent());
						finish();
					} else if (code == 500) {
						// no session: log in again by the stored session key, then send again
						LoginRequest login = new LoginRequest(getApplicationContext());
						login.setLoginListener(new LoginRequest.OnLoginListener() {
							@Override
							public void onLogin(boolean is_success, boolean is_team) {
								if (is_success) {
									done();
								} else {
									failedRate();
								}
							}
						});
						login.loginBySessionKey(db.getLoginAuthItem().getSessionKey());
					} else {
						failedRate();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					failedRate();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				failedRate();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("rate", rates.toString());
				return params;
			}
		};
		AppController.getInstance().addToRequestQueueLogin(req);
	}

	public void failedRate() {
		invalidateOptionsMenu();
		Toast.makeText(this, R.string.error_retry, Toast.LENGTH_SHORT).show();
	}
}
