/*
 * Drives the rating screen end to end from its two entry points: a schedule row's state button and
 * the match screen's rate button. The shared helper rateFirstAndSend waits for RateActivity,
 * checks the first row, sets that player's rating to 8 and sends it, then returns the rated
 * member. attendee reads the match-detail API directly, so a test can compare the server's stored
 * counts before and after sending. Each test first needs startLoggedIn and a loaded schedule.
 */
package com.evvolio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SeekBar;

import com.evvolio.constants.Constants;
import com.evvolio.model.MemberItem;
import com.evvolio.model.ScheduleItem;
import com.evvolio.stub.Host;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class RateTest extends AppTest {

	/**
	 * Scans the match detail's "attend" array for the row whose member_id matches. If no row
	 * matches, it throws an AssertionError, so a missing attendee fails the test instead of
	 * yielding null.
	 */
	static JSONObject attendee(int matchId, int memberId) throws Exception {
		JSONArray attend = api(Constants.API.MATCH_DETAIL + matchId + "/en/2").getJSONObject("result").getJSONArray("attend");
		for (int i = 0; i < attend.length(); i++) {
			if (attend.getJSONObject(i).getInt("member_id") == memberId) return attend.getJSONObject(i);
		}
		throw new AssertionError("member " + memberId + " did not attend");
	}

	/** Sets the first player's rating to 8 and presses done. */
	static MemberItem rateFirstAndSend() {
		RateActivity rate = Host.waitFor(RateActivity.class);
		ListView list = (ListView) rate.findViewById(R.id.listView);
		// The list fills asynchronously. Until rows exist, getChildAt(0) below would return null.
		Host.waitUntil("the players", () -> list.getChildCount() > 0);
		ImageView photo = (ImageView) list.getChildAt(0).findViewById(R.id.imv_profile);
		assertEquals(R.drawable.setting_profile_photo_default, shadowOf(photo.getDrawable()).getCreatedFromResId());
		// a new row for a player rated 1 shows 1, though its bar starts where that rating sits
		((SeekBar) list.getChildAt(0).findViewById(R.id.sb)).setProgress(0);
		// getView with a null convertView builds a fresh row from the item. Ratings are seek-bar
		// progress plus one: progress 0 gives 1 here, and progress 7 gives the 8 checked below.
		assertEquals(1, ((RatingBar) list.getAdapter().getView(0, null, list).findViewById(R.id.rb)).getProgress());
		((SeekBar) list.getChildAt(0).findViewById(R.id.sb)).setProgress(7);
		MemberItem first = (MemberItem) list.getItemAtPosition(0);
		assertEquals(8f, first.getRating(), 0);
		shadowOf(rate).clickMenuItem(R.id.actionbar_done);
		// The test treats the activity's destruction as the send having finished, so callers can
		// query the server right after this returns.
		Host.waitUntil("the rating to be sent", () -> rate.isDestroyed());
		return first;
	}

	@Test
	public void ratingFromScheduleIsStoredAndRowShowsRate() throws Exception {
		MainActivity main = startLoggedIn();
		ListView list = scheduleList(main, 20);
		ScheduleItem recent = (ScheduleItem) list.getItemAtPosition(2);
		scheduleRow(list, recent.getMatchId()).findViewById(R.id.btn_state).performClick();
		Host.waitFor(RateActivity.class);
		// The snapshot is taken before sending, so the counts below measure exactly one new
		// rating.
		JSONObject before = attendee(recent.getMatchId(), 2);

		MemberItem first = rateFirstAndSend();
		assertEquals(2, first.getMemberId());
		JSONObject after = attendee(recent.getMatchId(), 2);
		assertEquals(before.getInt("rate_cnt") + 1, after.getInt("rate_cnt"));
		// optInt reads an absent rate_sum as 0. For example, a count of 0 with no sum should
		// become a count of 1 and a sum of 8.
		assertEquals(before.optInt("rate_sum") + 8, after.getInt("rate_sum"));

		// The schedule reloads after the send. Only once the item at position 2 reports isRate
		// does the row swap its button for the rating panel.
		Host.waitUntil("the reloaded schedule", () -> ((ScheduleItem) list.getItemAtPosition(2)).getIsRate());
		View row = scheduleRow(list, recent.getMatchId());
		assertEquals(View.VISIBLE, row.findViewById(R.id.lin_state).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.btn_state).getVisibility());
		// nobody has rated me in that match yet
		assertEquals("0.00", text(row, R.id.txv_rate));
	}

	@Test
	public void ratingFromMatchScreenShowsMyRatings() {
		MainActivity main = startLoggedIn();
		ListView list = scheduleList(main, 20);
		scheduleRow(list, ((ScheduleItem) list.getItemAtPosition(2)).getMatchId()).performClick();
		MatchActivity match = Host.waitFor(MatchActivity.class);
		// lin_rating becomes visible only after the match detail loads. Clicking btn_rating before
		// that could miss the rating screen.
		Host.waitUntil("the rate button", () -> match.findViewById(R.id.lin_rating).getVisibility() == View.VISIBLE);
		match.findViewById(R.id.btn_rating).performClick();
		rateFirstAndSend();

		View myRate = match.findViewById(R.id.lin_my_rate);
		Host.waitUntil("my ratings", () -> myRate.getVisibility() == View.VISIBLE && text(myRate, R.id.txv_my_rate).length() > 0);
		// After rating, the rate button's panel hides and this member's own rating panel takes its
		// place.
		assertEquals(View.GONE, match.findViewById(R.id.lin_rating).getVisibility());
		assertEquals("Alex Park", text(myRate, R.id.txv_my_name));
		assertEquals("0.00", text(myRate, R.id.txv_my_rate));
	}
}
