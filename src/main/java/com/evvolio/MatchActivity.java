/*
 * Shows one match or team event and the current member's ratings for it, driven by the match id
 * and flags in the launching Intent. onCreate binds the views and calls checkState, which sends up
 * to two independent Volley requests: the member's rating histogram when is_rate is set, and the
 * match detail. Each response fills shared lists (myRateList, or matchItem, attendList, goalList
 * and the public static memberList) and then calls setMyRate or setMatchDetail to render them. The
 * rating button opens RateActivity; an OK result sets is_rate, clears the lineup rows and runs
 * checkState again.
 */
package com.evvolio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.evvolio.application.AppController;
import com.evvolio.application.DatabaseHandler;
import com.evvolio.constants.Constants;
import com.evvolio.library.util.DateTimeFormat;
import com.evvolio.model.MatchItem;
import com.evvolio.model.MemberItem;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ValueFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchActivity extends ActionBarActivity {

    private Toolbar toolbar;
    private ActionBar nav;
    /**
     * Cover image height in pixels; the scroll listener compares it against mActionBarSize to
     * decide when the toolbar turns opaque.
     */
    private int mFlexibleSpaceImageHeight;
    private int mFlexibleSpaceShowFabOffset;
    private int mActionBarSize;
    private int mToolbarColor;
    private int mFabMargin;

    /**
     * Launch parameters read once from the Intent. is_rate also becomes true after RateActivity
     * returns OK, which switches the screen to the rated layout on the next render.
     */
    private int match_id;
    private boolean is_rate;
    private boolean is_attend;
    private boolean is_finished;
    /**
     * Must be supplied by the launcher, since setMatchDetail calls equals on it. "team" selects
     * the team header; any other value selects the match header.
     */
    private String type;

    MatchItem matchItem;
    /**
     * One entry per attending member, holding back number, name and rating count and sum. It is
     * rebuilt on each detail response and drawn as lineup rows.
     */
    List<MatchItem> attendList;
    /**
     * Histogram entries for rating values 1 to 10, filled by getMyRate and read by setMyRate.
     */
    List<MatchItem> myRateList;
    List<MatchItem> goalList;
    /**
     * Public and static, so the member list is reachable without this instance. It is rebuilt
     * alongside attendList, one MemberItem per attendee.
     */
    public static List<MemberItem> memberList;
    MemberItem memberItem;

    TextView txvHomeName;
    TextView txvAwayName;
    TextView txvHomeScore;
    TextView txvAwayScore;
    TextView txvResult;

    LinearLayout linTeam;
    TextView txvTeamSchedule;
    TextView txvTeamTitle;

    NetworkImageView imvCover;
    ScrollView scrollView;
    LinearLayout linMatch;
    TextView txvMatchSchedule;
    LinearLayout linMatchGoal;
    TextView txvMatchGoalMore;
    FrameLayout frmRating;
    LinearLayout linMyRate;
    LinearLayout linRating;

    BarChart barChart;
    TextView txvMyBackNo;
    TextView txvMyName;
    TextView txvMyRate;
    LinearLayout linLineUp;

    Button btnRating;

    RelativeLayout relMemo;
    TextView txvMemo;

    LinearLayout linMom;
    TextView txvMom;

    DatabaseHandler db;

    /**
     * Request code that onActivityResult uses to recognise the return from RateActivity.
     */
    private static final int REQUEST_RATE = 1;


    // *************************************************************************
    //      Override Methods
    // *************************************************************************
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The toolbar's Up arrow closes this screen. All other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }


    // *************************************************************************
    //      Activity Methods
    // *************************************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match);

        // A recreated instance finishes at once, so the screen is only ever built from a fresh
        // launch Intent and its extras.
        if(savedInstanceState != null) {
            finish();
        }else {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            nav = getSupportActionBar();
            nav.setDisplayHomeAsUpEnabled(true);
            nav.setDisplayShowTitleEnabled(false);

            mFlexibleSpaceImageHeight = getResources().getDimensionPixelSize(R.dimen.match_image_height);
            mFlexibleSpaceShowFabOffset = getResources().getDimensionPixelSize(R.dimen.match_image_height_2);
            mActionBarSize = getResources().getDimensionPixelSize(R.dimen.action_bar_height);
            mToolbarColor = getResources().getColor(R.color.background);

            // The toolbar starts transparent over the cover image; the scroll listener below makes
            // it opaque.
            toolbar.setBackgroundColor(Color.TRANSPARENT);

            Intent intent = getIntent();
            // Absent extras default to 0 for the id and false for each flag; type stays null when
            // absent.
            match_id = intent.getIntExtra("match_id", 0);
            is_rate = intent.getBooleanExtra("is_rate", false);
            is_attend = intent.getBooleanExtra("is_attend", false);
            is_finished = intent.getBooleanExtra("is_finished", false);
            type = intent.getStringExtra("type");

            db = AppController.getDatabase();
            // The signed-in member from the local database. It supplies the number and name in the
            // my-rate header and is used to leave that member out of the rated lineup.
            memberItem = db.getMember(db.getCurrentMemberId());
            matchItem = new MatchItem();
            attendList = new ArrayList<MatchItem>();
            myRateList = new ArrayList<MatchItem>();
            goalList = new ArrayList<MatchItem>();
            // Replaces the static list with a fresh one for this screen.
            memberList = new ArrayList<MemberItem>();

            imvCover = (NetworkImageView) findViewById(R.id.imv_cover);
            scrollView = (ScrollView) findViewById(R.id.scrollView);

            linTeam = (LinearLayout) findViewById(R.id.lin_team);
            txvTeamSchedule = (TextView) findViewById(R.id.txv_team_schedule);
            txvTeamTitle = (TextView) findViewById(R.id.txv_team_title);
            linMatch = (LinearLayout) findViewById(R.id.lin_match);
            txvMatchSchedule = (TextView) findViewById(R.id.txv_match_schedule);

            txvHomeScore = (TextView) findViewById(R.id.txv_home_score);
            txvResult = (TextView) findViewById(R.id.txv_result);
            txvAwayScore = (TextView) findViewById(R.id.txv_away_score);
            txvHomeName = (TextView) findViewById(R.id.txv_home_name);
            txvAwayName = (TextView) findViewById(R.id.txv_away_name);

            linMatchGoal = (LinearLayout) findViewById(R.id.lin_match_goal);
            txvMatchGoalMore = (TextView) findViewById(R.id.txv_match_goal_more);

            frmRating = (FrameLayout) findViewById(R.id.frm_rating);
            linMyRate = (LinearLayout) findViewById(R.id.lin_my_rate);
            barChart = (BarChart) findViewById(R.id.bar_chart);
            txvMyBackNo = (TextView) findViewById(R.id.txv_my_back_no);
            txvMyName = (TextView) findViewById(R.id.txv_my_name);
            txvMyRate = (TextView) findViewById(R.id.txv_my_rate);
            linLineUp = (LinearLayout) findViewById(R.id.lin_lineup);
            linRating = (LinearLayout) findViewById(R.id.lin_rating);
            btnRating = (Button) findViewById(R.id.btn_rating);

            relMemo = (RelativeLayout) findViewById(R.id.rel_memo);
            txvMemo = (TextView) findViewById(R.id.txv_memo);

            linMom = (LinearLayout) findViewById(R.id.lin_mom);
            txvMom = (TextView) findViewById(R.id.txv_mom);

            // The chart is display-only: no description or no-data text, no highlight, borders,
            // grid, legend, touch, drag or zoom.
            barChart.setDescription("");
            barChart.setHighlightEnabled(false);
            barChart.setNoDataTextDescription("");
            barChart.setNoDataText("");

            barChart.setDrawBorders(false);
            barChart.setDrawGridBackground(false);
            barChart.getLegend().setEnabled(false);
            barChart.setTouchEnabled(false);
            barChart.setDragEnabled(false);
            barChart.setScaleEnabled(false);
            barChart.setPinchZoom(false);

            scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    // Example: with a 200px cover and a 56px action bar, the toolbar becomes
                    // opaque once scrollY reaches 144, because -144 + 200 = 56 <= 56.
                    final int scrollY = scrollView.getScrollY();
                    // Toolbar turns opaque once the cover image has scrolled under it
                    if(-scrollY + mFlexibleSpaceImageHeight <= mActionBarSize) {
                        toolbar.setBackgroundColor(getResources().getColor(R.color.background));
                    } else{
                        toolbar.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            });

            btnRating.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the id stored in matchItem, which getMatchDetail fills from the
                    // server, rather than the Intent's match_id.
                    Intent i = new Intent(MatchActivity.this, RateActivity.class);
                    i.putExtra("match_id", matchItem.getMatchId());
                    startActivityForResult(i, REQUEST_RATE);
                }
            });

            checkState();
        }
    }


    // *************************************************************************
    //      Custom Methods
    // *************************************************************************

    public void checkState() {
        // The two requests run independently, so their responses can arrive in either order.
        // setMyRate and setMatchDetail write to separate views, so the order of arrival does not
        // matter for display.
        if(is_rate) {
            getMyRate();
        }
        getMatchDetail();
    }


    public void getMyRate() {
        // The rating endpoint plus the match id, followed by a fixed "/2" segment.
        String url = Constants.API.MATCH_MY_RATE + Integer.toString(match_id) + "/2";
        StringRequest req = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject o = new JSONObject(response);

                    Log.d("getMyRate", o.toString(4));

                    JSONObject result = o.getJSONObject("result");
                    boolean is_rate = result.getBoolean("is_rate");
                    JSONArray my_rating = result.getJSONArray("my_rating");

                    // One bar per rating value 1..10; missing ratings get a count of 0
                    float before_rating = 1;
                    // Index of the next unused server entry. It advances only when that entry's
                    // rating equals the current bar value, so entries must come sorted ascending
                    // with whole values from 1 to 10. Example: [{rating "3", cnt 2}, {rating "7",
                    // cnt 1}] gives bars 1 and 2 at zero, bar 3 at 2, bars 4 to 6 at zero, bar 7
                    // at 1 and bars 8 to 10 at zero. An entry that never matches a bar value
                    // leaves it and every later entry unused, so those bars show 0.
                    int real_cnt = 0;
                    for(int i = 0; i < 10; i++) {
                        MatchItem myRate = new MatchItem();

                        if(real_cnt < my_rating.length()) {
                            JSONObject c = my_rating.getJSONObject(real_cnt);
                            String rating = c.getString("rating");

                            float current_rating = Float.parseFloat(rating);

                            if(before_rating == current_rating) {
                                int count = c.getInt("cnt");

                                // setMyRate reads these back through getRateCnt as the bar height
                                // and getRateSum as the rating label.
                                myRate.setMyRate(count, current_rating);
                                real_cnt++;
                            }else{
                                myRate.setMyRate(0, before_rating);
                            }
                        }else{
                            myRate.setMyRate(0, before_rating);
                        }
                        myRateList.add(myRate);
                        before_rating++;
                    }
                    // The chart is drawn only after all ten bars are built. A JSON error skips
                    // this, and the chart keeps its empty state.
                    setMyRate();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Network errors are ignored, so the views keep their layout defaults.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        AppController.getInstance().addToRequestQueueLogin(req);
    }

    public void getMatchDetail() {
        // The URL also carries the device language code, such as "en", between the match id and
        // the trailing "/2".
        String url = Constants.API.MATCH_DETAIL + Integer.toString(match_id) + "/" + Locale.getDefault().getLanguage() + "/2";
        Log.d("url", url);
        StringRequest req = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject o = new JSONObject(response);

                    Log.d("getMatchDetail", o.toString(4));

                    JSONObject result = o.getJSONObject("result");
                    JSONObject match = result.getJSONObject("match");
                    JSONArray goal = result.getJSONArray("goal");
                    JSONArray attend = result.getJSONArray("attend");

                    // This match_id comes from the response and shadows the field. It is stored in
                    // matchItem and each attend item.
                    int match_id = match.getInt("match_id");
                    int team_id = match.getInt("team_id");
                    String ga = match.getString("ga");
                    String gf = match.getString("gf");
                    String memo = match.getString("memo");
                    String schedule = match.getString("schedule");
                    String title = match.getString("title");
                    String location = match.getString("location");
                    String type = match.getString("type");
                    String cover_pic = match.getString("cover_pic");
                    String team_nm = match.getString("team_nm");
                    String mom_back_no = match.getString("mom_back_no");
                    String mom_member_nm = match.getString("mom_member_nm");


                    matchItem.setMatchResult(match_id, team_id, ga, gf, memo, schedule, title, location, type, cover_pic, team_nm, mom_back_no, mom_member_nm);

                    // The lists are cleared before refilling so a second response, such as the one
                    // after rating, does not duplicate members. memberList is cleared with
                    // attendList because the loop below fills both together, keeping their sizes
                    // equal.
                    if(attendList.size() > 0) {
                        attendList.clear();
                        memberList.clear();
                    }

                    for(int i = 0; i < attend.length(); i++) {
                        JSONObject c = attend.getJSONObject(i);
                        MatchItem attendItem = new MatchItem();

                        int member_id = c.getInt("member_id");
                        String member_nm = c.getString("member_nm");
                        String back_no = c.getString("back_no");
                        String position_cd = c.getString("position");
                        String profile_pic = c.getString("profile_pic");
                        int rate_cnt = c.getInt("rate_cnt");
                        String r_sum = c.getString("rate_sum");

                        // The Android org.json getString returns a JSON null as the text "null".
                        // That case, like a null value, counts as a rating sum of 0; anything else
                        // must parse as a float.
                        float rate_sum = 0;
                        if(r_sum == null || r_sum.equals("null")) {
                            rate_sum = 0;
                        }else{
                            rate_sum = Float.parseFloat(r_sum);
                        }

                        attendItem.setAttend(match_id, member_id, team_id, member_nm, back_no, rate_cnt, rate_sum);
                        attendList.add(attendItem);

                        MemberItem m = new MemberItem();

                        m.setMemberItem(member_id, team_id, member_nm, AppController.getPositionName(position_cd), back_no, profile_pic);
                        // Each member in memberList starts with a rating of 5.
                        m.setRating(5);

                        memberList.add(m);
                    }

                    // Goals are cleared for the same reason as the attendees, so a repeated
                    // response replaces the list.
                    if(goalList.size() > 0) {
                        goalList.clear();
                    }
                    for(int i = 0; i < goal.length(); i++) {
                        JSONObject c = goal.getJSONObject(i);
                        // A goal type of 1 is drawn with scorer and assist names. Any other value
                        // shows the goal-against marker in setMatchDetail.
                        int goal_type = c.getInt("type");
                        String goal_member_nm = c.getString("goal_member_nm");
                        String as_member_nm = c.getString("as_member_nm");
                        String goal_time = c.getString("goal_time");

                        MatchItem goalItem = new MatchItem();
                        goalItem.setGoal(goal_type, goal_member_nm, as_member_nm, goal_time);

                        goalList.add(goalItem);
                    }

                    // Rendering happens only after matchItem and all three lists are filled. A
                    // JSON error anywhere above skips it entirely.
                    setMatchDetail();

                } catch(JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        AppController.getInstance().addToRequestQueue(req);
    }


    /**
     * Builds the histogram and the current member's average from myRateList. Each entry becomes an
     * x label (the rating value truncated to an int, e.g. "3") and a BarEntry whose height is its
     * count, placed at the entry's list index.
     */
    public void setMyRate() {

        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<BarEntry> vals = new ArrayList<BarEntry>();

        for(int i = 0; i < myRateList.size(); i++) {
            MatchItem m = myRateList.get(i);

            xVals.add(Integer.toString((int)m.getRateSum()));
            vals.add(new BarEntry(m.getRateCnt(), i));
        }

        BarDataSet set = new BarDataSet(vals, "dataSet 1");
        BarData data = new BarData(xVals, set);

        // The formatter blanks labels on empty bars, so only bars with votes show a number.
        set.setValueFormatter(new MyValueFormatter());
        set.setValueTextSize(12f);
        set.setValueTextColor(getResources().getColor(R.color.fontBA));
        set.setColor(getResources().getColor(R.color.white));
        // Half of each slot is left as gap between bars.
        set.setBarSpacePercent(50f);

        YAxis l = barChart.getAxisLeft();
        YAxis r = barChart.getAxisRight();
        XAxis x = barChart.getXAxis();

        x.setPosition(XAxis.XAxisPosition.BOTTOM);
        x.setDrawGridLines(false);
        x.setSpaceBetweenLabels(0);
        x.setDrawAxisLine(false);
        x.setTextSize(12f);
        x.setTextColor(getResources().getColor(R.color.fontWA));

        // Both y axes are hidden, so bar heights are read only from the value labels.
        l.setEnabled(false);
        r.setEnabled(false);

        barChart.setData(data);
        barChart.invalidate();

        // Weighted average of the ratings. With 2 votes of 3 and 1 vote of 7: sum = 3*2 + 7*1 =
        // 13, count = 3, average 13 / 3 = 4.33.
        int my_rate_cnt_sum = 0;
        float my_rate_sum = 0;

        for(int i = 0; i < myRateList.size(); i++) {
            MatchItem my = myRateList.get(i);
            my_rate_cnt_sum = my_rate_cnt_sum + my.getRateCnt();
            my_rate_sum = my_rate_sum + (my.getRateSum() * my.getRateCnt());
        }

        // With no ratings yet the average shows 0.00.
        float my_rate = my_rate_cnt_sum > 0 ? my_rate_sum / my_rate_cnt_sum : 0;

        String m_r = String.format("%.2f", my_rate);

        // The header shows the locally stored member's back number and name, not values from the
        // server.
        txvMyBackNo.setText(memberItem.getBackNo());
        txvMyName.setText(memberItem.getMemberName());
        txvMyRate.setText(m_r);
    }


    /**
     * Renders matchItem, attendList and goalList into the views. Visibility depends on type and
     * the flags from the Intent, or on the updated is_rate.
     */
    public void setMatchDetail() {


        if(type.equals("team")) {
            linTeam.setVisibility(View.VISIBLE);
            linMatch.setVisibility(View.GONE);
        }else{
            linTeam.setVisibility(View.GONE);
            linMatch.setVisibility(View.VISIBLE);
        }

        // For an attendee of a "match" there are three cases. If already rated, the my-rate block
        // shows. If not rated and finished, neither block shows. If not rated and not finished,
        // the rating button shows. For an attendee of any other type, the rating frame keeps its
        // layout visibility.
        if(is_attend) {
            if(type.equals("match")) {
                frmRating.setVisibility(View.VISIBLE);
                if(is_rate) {
                    linMyRate.setVisibility(View.VISIBLE);
                    linRating.setVisibility(View.GONE);
                }else{
                    if(is_finished) {
                        linMyRate.setVisibility(View.GONE);
                        linRating.setVisibility(View.GONE);
                    }else{
                        linMyRate.setVisibility(View.GONE);
                        linRating.setVisibility(View.VISIBLE);
                    }
                }
            }

        }else{
            // Non-attendees never see the rating frame. Their lineup section shows only when at
            // least one attendee was returned.
            frmRating.setVisibility(View.GONE);
            if(attendList.size() < 1) {
                linLineUp.setVisibility(View.GONE);
            }else{
                linLineUp.setVisibility(View.VISIBLE);
            }
        }
        ImageLoader imageLoader = AppController.getInstance().getImageLoader();
        // The cover URL is the CDN prefix joined directly to the cover_pic value from the
        // response.
        String url = Constants.API.EVVOLIO_CDN + matchItem.getCoverPic();
        imvCover.setImageUrl(url, imageLoader);

        // The "more" link appears only when there are goals. Tapping it hides the link and expands
        // the goal rows.
        if(goalList.size() > 0) {
            txvMatchGoalMore.setVisibility(View.VISIBLE);
        }else{
            txvMatchGoalMore.setVisibility(View.GONE);
        }

        // Set again on every render, replacing the previous listener. It reads goalList when
        // tapped, so it uses the latest response.
        txvMatchGoalMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                txvMatchGoalMore.setVisibility(View.GONE);
                findViewById(R.id.divider_match_goal).setVisibility(View.VISIBLE);
                // Goal rows from an earlier tap follow the divider; they are removed first.
                int first_row = linMatchGoal.indexOfChild(findViewById(R.id.divider_match_goal)) + 1;
                linMatchGoal.removeViews(first_row, linMatchGoal.getChildCount() - first_row);

                for(int i = 0; i < goalList.size(); i++) {
                    MatchItem goalItem = goalList.get(i);
                    // Each row is inflated without a parent, then appended after the divider by
                    // addView below.
                    View view = getLayoutInflater().inflate(R.layout.row_goal, null, false);

                    TextView txvGoalName = (TextView) view.findViewById(R.id.txv_goal_name);
                    TextView txvAsName = (TextView) view.findViewById(R.id.txv_assist_name);
                    TextView txvGoalAgainst = (TextView) view.findViewById(R.id.txv_goal_against);
                    TextView txvGoalTime = (TextView) view.findViewById(R.id.txv_goal_at);

                    // The goal time from the server is shown followed by a double-quote mark.
                    txvGoalTime.setText(goalItem.getGoalTime() + "\"");

                    if(goalItem.getGoalType() == 1) {
                        // Names are set only when present. A null, or the text "null" from
                        // org.json, leaves the row's layout default in place.
                        if(goalItem.getGoalMemberName() != null && !goalItem.getGoalMemberName().equals("null")) {
                            txvGoalName.setText(goalItem.getGoalMemberName());
                        }

                        if(goalItem.getAsMemberName() != null && !goalItem.getAsMemberName().equals("null")) {
                            txvAsName.setText(goalItem.getAsMemberName());
                        }
                    }else{
                        // Non-type-1 goals skip the names and reveal the goal-against label
                        // instead.
                        txvGoalAgainst.setVisibility(View.VISIBLE);
                    }

                    linMatchGoal.addView(view);
                }
            }
        });

        // Lineup rows are appended, not replaced, so callers that render again must empty
        // linLineUp first, as onActivityResult does.
        for(int i = 0; i < attendList.size(); i++) {
            Log.d("attend",  attendList.get(i).getMemberName());
            MatchItem attendItem = attendList.get(i);
            View view = getLayoutInflater().inflate(R.layout.row_lineup, null, false);

            // These locals shadow the header fields of the same names and point into the inflated
            // row, not the my-rate header.
            TextView txvMyBackNo = (TextView) view.findViewById(R.id.txv_my_back_no);
            TextView txvMyName = (TextView) view.findViewById(R.id.txv_my_name);
            TextView txvMyRate = (TextView) view.findViewById(R.id.txv_my_rate);
            txvMyBackNo.setText(attendItem.getBackNo());
            txvMyName.setText(attendItem.getMemberName());

            txvMyRate.setText(String.format("%.2f", attendItem.getRate()));

            // Before a finished match with no rating, rates are hidden and every attendee is
            // listed, including the current member. Otherwise rates are shown and the current
            // member's row is left out.
            if(!is_finished && !is_rate) {
                txvMyRate.setVisibility(View.GONE);
                linLineUp.addView(view);
            }else{
                txvMyRate.setVisibility(View.VISIBLE);
                if(attendItem.getMemberId() != memberItem.getMemberId()) {
                    linLineUp.addView(view);
                }
            }
        }

        DateTimeFormat dtf = new DateTimeFormat(getApplicationContext());
        // One string, the formatted date with weekday and time plus " / " and the location, is
        // used for both the match and the team schedule text.
        String schedule = dtf.getDateWithWeekDayAndTime(matchItem.getSchedule()) + " / " + matchItem.getLocation();
        txvMatchSchedule.setText(schedule);

        if(type.equals("team")) {
            txvTeamTitle.setText(matchItem.getTitle());
            txvTeamSchedule.setText(schedule);
        }else{
            // In match mode the team name is the home side and the event title the away side.
            txvHomeName.setText(matchItem.getTeamName());
            txvAwayName.setText(matchItem.getTitle());
        }

        // A missing goals-against value means no result yet, so "VS" is shown and the scores are
        // left untouched. Otherwise "FT" is shown with gf as the home score and ga as the away
        // score.
        if(matchItem.getGa() == null || matchItem.getGa().equals("null")) {
            txvResult.setText("VS");

        }else{
            txvResult.setText("FT");
            txvHomeScore.setText(matchItem.getGf());
            txvAwayScore.setText(matchItem.getGa());
        }

        // An empty memo or the text "null" hides the memo block.
        if(matchItem.getMemo().equals("") || matchItem.getMemo().equals("null")) {
            relMemo.setVisibility(View.GONE);
        }else{
            relMemo.setVisibility(View.VISIBLE);
            txvMemo.setText(matchItem.getMemo());
        }

        // The man-of-the-match row shows back number and name separated by a space, and is hidden
        // when the name is null or "null".
        if (matchItem.getMomMemberName() == null || matchItem.getMomMemberName().equals("null")) {
            linMom.setVisibility(View.GONE);
        }else{
            linMom.setVisibility(View.VISIBLE);
            txvMom.setText(matchItem.getMomBackNo() + " " + matchItem.getMomMemberName());
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK) {
            switch(requestCode) {
                case REQUEST_RATE:
                    is_rate = true;
                    // The lineup is emptied before checkState because setMatchDetail appends rows
                    // rather than replacing them.
                    linLineUp.removeAllViews();
                    checkState();
                    Intent i = new Intent();

                    // Passes an OK result on to whoever started this screen.
                    setResult(Activity.RESULT_OK, i);
                    break;
            }
        }
    }


    public List<MemberItem> getMemberList(){
        return memberList;
    }

    /**
     * Label formatter for the chart bars. A value below 1 prints as empty text; any other value is
     * truncated to an int, so 0 gives "" and 3.0 gives "3".
     */
    public class MyValueFormatter implements ValueFormatter {
        private DecimalFormat mFormat;

        public MyValueFormatter() {
            mFormat = new DecimalFormat("###,###,##0.0");
        }

        @Override
        public String getFormattedValue(float value) {

            String rVal = "";
            if(value < 1) {
                rVal = "";
            }else{
                rVal = Integer.toString((int)value);
            }
            return rVal;
        }
    }


}
