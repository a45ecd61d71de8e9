package com.evvolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evvolio.application.AppController;
import com.evvolio.constants.Constants;
import com.evvolio.fragment.ScheduleFragment;
import com.evvolio.model.AuthItem;
import com.evvolio.model.ScheduleItem;
import com.evvolio.stub.ApiServer;
import com.evvolio.stub.Host;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class MainScreenTest extends AppTest {

	static JSONObject record() throws Exception {
		return api(Constants.API.MEMBER_RECORD + "1/2").getJSONObject("result");
	}

	@Test
	public void headerShowsRatingAndRecentChart() throws Exception {
		MainActivity main = startLoggedIn();
		View header = main.findViewById(R.id.header);
		float rating = (float) record().getDouble("rating");
		assertEquals(String.format("%.2f", rating), text(header, R.id.txv_rate));
		assertEquals(rating / 2, ((android.widget.RatingBar) header.findViewById(R.id.ratingBar)).getRating(), 0.01);
		assertEquals(View.VISIBLE, header.findViewById(R.id.graph).getVisibility());
		assertEquals(View.GONE, header.findViewById(R.id.txv_nodata).getVisibility());
		// the newest match has no rate yet and adds no point
		JSONArray recent = record().getJSONArray("recent_rating");
		assertTrue(recent.getJSONObject(0).isNull("rate"));
		assertEquals(recent.length() - 1, main.recentRatingList.size());
	}

	@Test
	public void scheduleLoadsNextPageAtItsEndAndOpensMatch() {
		MainActivity main = startLoggedIn();
		ListView list = scheduleList(main, 20);
		assertEquals(21, list.getCount());
		list.setSelection(20);
		Host.waitUntil("the second page", () -> list.getCount() == 27);

		// the newest finished match is attended and not yet rated: its row offers the rate button
		ScheduleItem recent = (ScheduleItem) list.getItemAtPosition(2);
		View row = scheduleRow(list, recent.getMatchId());
		assertEquals(View.VISIBLE, row.findViewById(R.id.btn_state).getVisibility());
		row.performClick();
		MatchActivity match = Host.waitFor(MatchActivity.class);
		assertEquals(recent.getMatchId(), match.getIntent().getIntExtra("match_id", 0));
		assertTrue(match.getIntent().getBooleanExtra("is_attend", false));
		assertFalse(match.getIntent().getBooleanExtra("is_finished", true));
		assertEquals("match", match.getIntent().getStringExtra("type"));
	}

	@Test
	public void recordsTabShowsSeasonsAndTotals() throws Exception {
		MainActivity main = startLoggedIn();
		View row = recordRow(main);
		// the row bound again, as when recycled, holds each season once
		ListView list = (ListView) row.getParent();
		list.getAdapter().getView(1, row, list);
		JSONObject record = record();
		JSONArray stat = record.getJSONArray("stat");
		ViewGroup years = (ViewGroup) row.findViewById(R.id.lin_year);
		ViewGroup played = (ViewGroup) row.findViewById(R.id.lin_pld);
		assertEquals(stat.length() + 1, years.getChildCount());
		int total = 0;
		for (int i = 0; i < stat.length(); i++) {
			assertEquals(stat.getJSONObject(i).getString("season"), ((TextView) years.getChildAt(i)).getText().toString());
			total += stat.getJSONObject(i).getInt("attend_cnt");
		}
		assertEquals("Total", ((TextView) years.getChildAt(stat.length())).getText().toString());
		assertEquals(Integer.toString(total), ((TextView) played.getChildAt(stat.length())).getText().toString());
		JSONObject attending = record.getJSONObject("attending");
		int win = attending.getInt("attend_win_cnt") * 100 / attending.getInt("attend_cnt");
		assertEquals(win + "%", text(row, R.id.txv_avg_win));
		assertEquals(String.format("%.2f", record.getJSONObject("max_rating").getDouble("rate")), text(row, R.id.txv_best_game_rate));
	}

	@Test
	public void ratedMatchShowsScoreLineUpAndMyAverage() throws Exception {
		MainActivity main = startLoggedIn();
		ListView list = scheduleList(main, 20);
		ScheduleItem rated = null;
		for (int i = 1; i < list.getCount() && rated == null; i++) {
			ScheduleItem s = (ScheduleItem) list.getItemAtPosition(i);
			if (s.getIsRate()) rated = s;
		}
		scheduleRow(list, rated.getMatchId()).performClick();
		MatchActivity match = Host.waitFor(MatchActivity.class);
		View screen = match.getWindow().getDecorView();
		ViewGroup lineUp = (ViewGroup) match.findViewById(R.id.lin_lineup);
		Host.waitUntil("the line-up and my rate", () -> lineUp.getChildCount() > 0
				&& text(match.findViewById(R.id.lin_my_rate), R.id.txv_my_rate).length() > 0);

		JSONObject detail = api(Constants.API.MATCH_DETAIL + rated.getMatchId() + "/en/2").getJSONObject("result");
		assertEquals("FT", text(screen, R.id.txv_result));
		assertEquals(rated.getGf(), text(screen, R.id.txv_home_score));
		assertEquals(rated.getGa(), text(screen, R.id.txv_away_score));
		// everyone but me, as my own rate shows apart
		assertEquals(detail.getJSONArray("attend").length() - 1, lineUp.getChildCount());
		assertEquals(String.format("%.2f", rated.getRate()), text(match.findViewById(R.id.lin_my_rate), R.id.txv_my_rate));
		assertEquals(View.VISIBLE, match.findViewById(R.id.lin_my_rate).getVisibility());
	}

	@Test
	public void scheduleWithoutSessionLogsInAgainAndLoads() {
		MainActivity main = startLoggedIn();
		ListView list = scheduleList(main, 20);
		ApiServer.dropSessions();
		list.setSelection(20);
		Host.waitUntil("the second page after a new login", () -> list.getCount() == 27);
	}

	@Test
	public void scheduleStillFailingAfterNewLoginEndsRefresh() {
		MainActivity main = startLoggedIn();
		scheduleList(main, 20);
		ApiServer.failing.add("team/schedule");
		SwipeRefreshLayout sl = (SwipeRefreshLayout) main.findViewById(R.id.swipe_refresh_layout);
		sl.setRefreshing(true);
		main.refresh();
		Host.waitUntil("the refresh to end", () -> !sl.isRefreshing());

		// the server no longer knows the stored session key: the re-login's 404 ends the refresh too
		AuthItem a = AppController.getDatabase().getLoginAuthItem();
		AuthItem expired = new AuthItem();
		expired.setAuthItem(a.getTeamId(), a.getMemberId(), a.getUserId(), a.getLoginId(), a.getEmail(), "expired", 1);
		AppController.getDatabase().login(expired);
		sl.setRefreshing(true);
		main.refresh();
		Host.waitUntil("the refresh to end", () -> !sl.isRefreshing());
	}

	static int icon(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.imv_state)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void scheduleRowsShowEachState() {
		MainActivity main = startLoggedIn();
		ListView list = scheduleList(main, 20);
		for (int i = 1; i < list.getCount(); i++) {
			ScheduleItem s = (ScheduleItem) list.getItemAtPosition(i);
			View row = scheduleRow(list, s.getMatchId());
			if (s.getType().equals("team")) {
				assertEquals(R.drawable.schedule_ic_event, icon(row));
			} else if (s.getGa().equals("null")) {
				assertEquals(R.drawable.schedule_ic_match, icon(row));
				assertEquals(View.GONE, row.findViewById(R.id.txv_score).getVisibility());
			} else if (!s.getIsAttend()) {
				assertEquals(R.drawable.schedule_ic_fulltime, icon(row));
				assertEquals(s.getGf() + ":" + s.getGa(), text(row, R.id.txv_score));
			} else if (s.getIsRate()) {
				assertEquals(View.VISIBLE, row.findViewById(R.id.lin_state).getVisibility());
				assertEquals(s.getRate() / 2, ((RatingBar) row.findViewById(R.id.ratingBar)).getRating(), 0.01);
			}
		}
	}

	@Test
	public void pullToRefreshReloadsFirstPage() {
		MainActivity main = startLoggedIn();
		ListView list = scheduleList(main, 20);
		list.setSelection(20);
		Host.waitUntil("the second page", () -> list.getCount() == 27);
		// the page's view made anew still shows both pages
		ScheduleFragment page = fragment(main, ScheduleFragment.class);
		main.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
		main.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
		ListView shown = (ListView) page.getView().findViewById(R.id.listView);
		assertEquals(27, shown.getCount());
		// a pull is taken only at the list's top
		shown.setSelection(0);
		Host.step();
		SwipeRefreshLayout sl = (SwipeRefreshLayout) main.findViewById(R.id.swipe_refresh_layout);
		assertTrue(sl.isEnabled());
		sl.setRefreshing(true);
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(sl, "mListener").onRefresh();
		Host.waitUntil("the refresh", () -> !sl.isRefreshing());
		assertEquals(21, shown.getCount());
	}
}
