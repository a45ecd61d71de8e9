/*
 * Loads the current member's team schedule page by page from the server and shows it in a
 * load-more list under a placeholder header. Tapping a row opens the rating screen or the match
 * screen. onCreate reads the member from the local database and fetches page 1 on first creation.
 * Reaching the list end fetches the next page, and refresh or an OK rating result starts again
 * from page 1. Each reply is parsed into ScheduleItems appended to the scheduleItemList the
 * adapter shows, and then page advances. A parse failure or network error triggers one session-key
 * login and a retry, and the OnRefreshListener is told when a load finishes or is given up.
 */
package com.evvolio.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evvolio.MainActivity;
import com.evvolio.MatchActivity;
import com.evvolio.R;
import com.evvolio.RateActivity;
import com.evvolio.adapter.ScheduleAdapter;
import com.evvolio.adapter.ScheduleAdapter.OnScheduleClickListener;
import com.evvolio.application.AppController;
import com.evvolio.application.DatabaseHandler;
import com.evvolio.constants.Constants;
import com.evvolio.model.AuthItem;
import com.evvolio.model.MemberItem;
import com.evvolio.model.ScheduleItem;
import com.evvolio.request.LoginRequest;
import com.evvolio.request.LoginRequest.OnLoginListener;
import com.evvolio.ui.LoadMoreListView;
import com.evvolio.ui.LoadMoreListView.OnLoadMoreListener;
import com.evvolio.utils.ScrollTabHolderFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleFragment extends ScrollTabHolderFragment {
	public interface OnRefreshListener {
		public void onRefresh();
	}

	LoadMoreListView mListView;
	ScheduleAdapter mAdapter;
	DatabaseHandler db;

	MemberItem memberItem;
	List<ScheduleItem> scheduleItemList;
	/**
	 * The next page to request, counted from 1; it only advances after a reply parses fully.
	 */
	int page = 1;

	int selected_position = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		db = AppController.getDatabase();
		memberItem = db.getMember(db.getCurrentMemberId());
		
		Log.d("onCreate", "!");
		// Only a fresh creation fetches; a restored fragment keeps whatever state it already
		// holds.
		if (savedInstanceState == null) {
			Log.d("savedInstance", "null");
			getSchedule();
		} else {
			Log.d("savedInstance", "not_null");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_schedule, container, false);

		// A recreated view keeps the pages already loaded, since page stays advanced.
		if (scheduleItemList == null) {
			scheduleItemList = new ArrayList<ScheduleItem>();
		}

		mListView = (LoadMoreListView) v.findViewById(R.id.listView);

		View placeHolderView = inflater.inflate(
				R.layout.view_header_placaholder, mListView, false);
		mListView.addHeaderView(placeHolderView);
		// Reaching the list end requests the current page value, which the last successful reply
		// has already advanced.
		mListView.setOnLoadMoreListener(new OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// Do the work to load more items at the end of list
				// here

				getSchedule();
			}
		});

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The adapter shares scheduleItemList, so rows added in onResponse appear once
		// notifyDataSetChanged runs.
		mAdapter = new ScheduleAdapter(getActivity(), scheduleItemList);
		mListView.setAdapter(mAdapter);

		mListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// nothing
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Passes 0 as the last argument, where RecordFragment passes 1.
				if (mScrollTabHolder != null)
					mScrollTabHolder.onScroll(view, firstVisibleItem,
							visibleItemCount, totalItemCount, 0);

			}
		});
		
		mAdapter.setOnScheduleClickListener(new OnScheduleClickListener() {
			
			@Override
			public void onClick(ScheduleItem scheduleItem, boolean is_rate) { 
				// A rating tap sends only the match id and an is_schedule flag, while a row tap
				// sends all the item's flags. Both requests go through the hosting activity under
				// REQUEST_RATE.
				if (is_rate) {
					Intent i = new Intent(ScheduleFragment.this.getActivity(),
							RateActivity.class);
					
					i.putExtra("match_id", scheduleItem.getMatchId());
					i.putExtra("is_schedule", true);
					getActivity().startActivityForResult(i, MainActivity.REQUEST_RATE);

				} else {
					Intent i = new Intent(ScheduleFragment.this.getActivity(),
							MatchActivity.class);
					
					i.putExtra("match_id", scheduleItem.getMatchId());
					i.putExtra("is_attend", scheduleItem.getIsAttend());
					i.putExtra("is_rate", scheduleItem.getIsRate());
					i.putExtra("is_finished", scheduleItem.getIsFinished());
					i.putExtra("type", scheduleItem.getType());
					
					getActivity().startActivityForResult(i, MainActivity.REQUEST_RATE);
				}
			}
		});
	}

	/**
	 * With page back at 1, the next reply clears the list before adding rows, so the list is
	 * replaced rather than extended.
	 */
	public void refresh() {
		page = 1;
		getSchedule();
	}
	
	public void getSchedule() {
		// For team 7 on page 2 this gives TEAM_SCHEDULE followed by "7/2/20/2".
		String url = Constants.API.TEAM_SCHEDULE
				+ Integer.toString(memberItem.getTeamId()) + "/"
				+ Integer.toString(page) + "/20/2";

		StringRequest req = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							Log.d("getSchedule", jsonObject.toString(4));

							// Checked when the reply arrives, not when it was sent. The list is
							// cleared before parsing, so a parse failure after this point leaves
							// it empty until a retry succeeds.
							if (scheduleItemList.size() > 0 && page == 1) {
								scheduleItemList.clear();
							}

							// The value is discarded, but a missing or non-numeric code throws
							// JSONException and sends control to login.
							jsonObject.getInt("code");

							JSONArray jsonArray = jsonObject
									.getJSONArray("result");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject scheduleObject = jsonArray
										.getJSONObject(i);

								int match_id = scheduleObject
										.getInt("match_id");
								String gf = scheduleObject.getString("gf");
								String ga = scheduleObject.getString("ga");
								String schedule = scheduleObject
										.getString("schedule");
								String title = scheduleObject
										.getString("title");
								String location = scheduleObject
										.getString("location");
								String type = scheduleObject.getString("type");

								int rate_cnt = scheduleObject
										.getInt("rate_cnt");

								// A literal "null" text keeps the sum at 0 instead of parsing it.
								String sum = scheduleObject.getString("rate_sum");
								float rate_sum = 0;
								if (sum != null && !sum.equals("null")) {
									rate_sum = Float.parseFloat(sum);
								}

								boolean is_rate = false;
								// Only 1 counts as true; any other number is false.
								int is_rate_i = scheduleObject.getInt("is_rate");
								if (is_rate_i == 1) {
									is_rate = true;
								}

								boolean is_attend = false;

								int is_attend_i = scheduleObject
										.getInt("is_attend");

								if (is_attend_i == 1) {
									is_attend = true;
								}

								boolean is_finished = false;

								// The schedule text must match this pattern; it is read in the
								// device's default time zone.
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
								Date date = null;
								try {
									date = sdf.parse(schedule);
								} catch (ParseException e) {
									e.printStackTrace();
								}
								long sch = date.getTime();

								// finished once more than a week has passed
								// since the match, or when not attending
								if (System.currentTimeMillis() - sch > 1000L * 60l * 60l
										* 24l * 7) {
									is_finished = true;

								}

								// A match the member does not attend counts as finished whatever
								// its date.
								if (!is_attend) {
									is_finished = true;
								}

								ScheduleItem scheduleItem = new ScheduleItem();
								scheduleItem.setSchedule(match_id, gf, ga,
										schedule, title, location, type,
										rate_cnt, rate_sum, is_rate, is_attend);
								scheduleItem.setIsFinished(is_finished);

								scheduleItemList.add(scheduleItem);
							}

							// After a full page parses, the list is redrawn, the load-more spinner
							// ends and the next page is queued. Clearing relogged means a later
							// failure gets a fresh re-login.
							mAdapter.notifyDataSetChanged();
							mListView.onLoadMoreComplete();
							page++;
							relogged = false;
							
							if (listener != null) {
								listener.onRefresh();
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
							
							// A reply that cannot be parsed is handled like a network error.
							login();
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						
						login();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				// The POST body carries the current member id as my_member_id, read from
				// memberItem at send time.
				params.put("my_member_id",
						Integer.toString(memberItem.getMemberId()));
				return params;
			}
		};

		AppController.getInstance().addToRequestQueueLogin(req);
	}

	@Override
	public void adjustScroll(int scrollHeight) {
		// Same early return as in RecordFragment.
		if (scrollHeight == 0 && mListView.getFirstVisiblePosition() >= 1) {
			return;
		}

		int tabsHeight = getResources().getDimensionPixelSize(
				R.dimen.tabs_height);
		int actionbarHeight = getResources().getDimensionPixelSize(
				R.dimen.action_bar_height);

		// A saved position of 1 wins over the height threshold; otherwise the list is pinned only
		// once scrollHeight exceeds tabs plus action bar plus 1.
		if (selected_position == 1) {
			mListView.setSelectionFromTop(selected_position, scrollHeight);
		} else if (scrollHeight > tabsHeight + actionbarHeight + 1) {
			mListView.setSelectionFromTop(1, scrollHeight);
		}

	}

	public void setSelectedPosition() {
		selected_position = mListView.getFirstVisiblePosition() + 1;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only an OK result for REQUEST_RATE reloads the list from page 1.
		if (resultCode == Activity.RESULT_OK && requestCode == MainActivity.REQUEST_RATE) {
			refresh();
		}
	}
	
	OnRefreshListener listener = null;
	public void setOnRefreshListener(OnRefreshListener l) {
		listener = l;
	}
	
	/** True while a re-login is answering a failed schedule reply. */
	boolean relogged = false;

	/**
	 * Trace: the first failure sets relogged and logs in, and success retries getSchedule. If that
	 * retry fails too, this call finds relogged true, resets it and notifies the listener without
	 * logging in again. A failed login also resets the flag and notifies.
	 */
	public void login() {
		// A reply that fails again after one re-login ends the attempt, as a failed login does.
		if (relogged) {
			relogged = false;
			if (listener != null) {
				listener.onRefresh();
			}
			return;
		}
		relogged = true;
		// The stored login supplies the session key used to log in again.
		AuthItem authItem = db.getLoginAuthItem();
		LoginRequest req = new LoginRequest(getActivity());
		req.setLoginListener(new OnLoginListener() {
			
			@Override
			public void onLogin(boolean is_success, boolean is_team) {
				if (is_success) {
					getSchedule();
				} else {
					relogged = false;
					if (listener != null) {
						listener.onRefresh();
					}
				}
			}
		});
		
		req.loginBySessionKey(authItem.getSessionKey());
	}
}
