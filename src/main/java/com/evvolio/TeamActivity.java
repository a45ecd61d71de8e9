package com.evvolio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evvolio.adapter.ChoiceMeAdapter;
import com.evvolio.application.AppController;
import com.evvolio.application.DatabaseHandler;
import com.evvolio.constants.Constants;
import com.evvolio.model.MemberItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Joins the account to its team: the team code lists the team's members, and choosing yourself
 * among the unclaimed ones links the account to that member, then opens the main screen.
 */
public class TeamActivity extends Activity {
	EditText edtCode;
	List<MemberItem> memberItemList = new ArrayList<MemberItem>();
	ChoiceMeAdapter mAdapter;
	DatabaseHandler db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team);
		db = AppController.getDatabase();

		edtCode = (EditText) findViewById(R.id.edt_code);
		mAdapter = new ChoiceMeAdapter(this, memberItemList);
		((ListView) findViewById(R.id.listView)).setAdapter(mAdapter);
		mAdapter.setOnChoiceMeListener(new ChoiceMeAdapter.OnChoiceMeListener() {
			@Override
			public void onClick(MemberItem item) {
				choiceMember(item);
			}
		});

		findViewById(R.id.btn_code).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getTeam(edtCode.getText().toString().trim());
			}
		});
	}

	public void getTeam(String code) {
		String url = Constants.API.TEAM_INSERT_CODE + code;
		StringRequest req = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject o = new JSONObject(response);
					Log.d("getTeam", o.toString(4));
					if (o.getInt("code") != 0) {
						failed();
						return;
					}
					JSONObject result = o.getJSONObject("result");
					int team_id = result.getInt("team_id");
					JSONArray members = result.getJSONArray("member");
					memberItemList.clear();
					for (int i = 0; i < members.length(); i++) {
						JSONObject c = members.getJSONObject(i);
						MemberItem m = new MemberItem();
						m.setMemberItem(c.getInt("member_id"), team_id, c.getString("member_nm"),
								AppController.getPositionName(c.getString("position")), c.getString("back_no"));
						m.setUserId(c.optInt("user_id", 0));
						memberItemList.add(m);
					}
					mAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
					failed();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				failed();
			}
		});
		AppController.getInstance().addToRequestQueue(req);
	}

	public void choiceMember(final MemberItem item) {
		StringRequest req = new StringRequest(Request.Method.POST, Constants.API.TEAM_CHOICE_MEMBER, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject o = new JSONObject(response);
					Log.d("choiceMember", o.toString(4));
					if (o.getInt("code") == 0) {
						db.updateTeamIdByUserId(item.getTeamId(), db.getLoginAuthItem().getUserId());
						db.createMember(item);
						startActivity(new Intent(TeamActivity.this, MainActivity.class));
						finish();
					} else {
						failed();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					failed();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				failed();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("team_id", Integer.toString(item.getTeamId()));
				params.put("member_id", Integer.toString(item.getMemberId()));
				return params;
			}
		};
		AppController.getInstance().addToRequestQueueLogin(req);
	}

	public void failed() {
		Toast.makeText(this, R.string.error_retry, Toast.LENGTH_SHORT).show();
	}
}
