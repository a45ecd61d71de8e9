/*
 * Shows the signed-in member's profile screen: a header with name, overall rating and a small line
 * chart of recent ratings, above a two-page tab pager holding a schedule list and a record list.
 * onCreate wires the views and pager, then getMemberRecord posts a request whose reply fills
 * memberRecordItem and recentRatingList, hands the raw reply to the record page and calls setting
 * to update the header. Each page's list reports its scrolling back through onScroll, which slides
 * the header up, moves the name into the toolbar and allows pull-to-refresh only at the top.
 * Pull-to-refresh and a rating result both reload the record.
 */
package com.evvolio;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.flurry.android.FlurryAgent;
import com.evvolio.application.AppController;
import com.evvolio.application.DatabaseHandler;
import com.evvolio.constants.Constants;
import com.evvolio.fragment.RecordFragment;
import com.evvolio.fragment.ScheduleFragment;
import com.evvolio.model.MemberItem;
import com.evvolio.model.MemberRecordItem;
import com.evvolio.ui.CustomSwipeRefreshLayout;
import com.evvolio.ui.SlidingTabLayout;
import com.evvolio.utils.ScrollTabHolder;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the ScrollTabHolder for both pages, so the lists drive the shared header through
 * onScroll.
 */
public class MainActivity extends ActionBarActivity implements ScrollTabHolder {

    private PagerAdapter mPagerAdapter;
    private ScheduleFragment mScheduleFragment;
    private RecordFragment mRecordFragment;
    private View mHeader;
    /**
     * Matched in onActivityResult to catch a sign-out coming back from SettingActivity.
     */
    public static final int REQUEST_SETTING = 11;
    public static final int REQUEST_RATE = 21;
    private RectF mRect1 = new RectF();
    private RectF mRect2 = new RectF();
    DatabaseHandler db;
    MemberItem memberItem;
    MemberRecordItem memberRecordItem;
    LineChart graph;
    TextView txvNoData, txvName, txvRate, txvToolbarName;
    ImageView imvTeam, imvSetting;
    private SlidingTabLayout mSlidingLayout;
    private ViewPager mViewPager;
    /**
     * Index of the page last selected; onScroll uses it to choose which scroll field to update,
     * and a tab drag uses it to choose which page to align.
     */
    private int selected_position = 0;
    private int schedule_y = 0;
    private int player_detail_y = 0;
    /**
     * Curve intensity for the chart line, used only when settingGraph draws it as a curve (four or
     * more points).
     */
    private float cubic = 0.18f;
    private static final int SCHEDULE_POSITION = 0;
    private static final int PLAYER_DETAIL_POSITION = 1;
    /**
     * Most negative header translation, so the header can move up by at most min_header_height
     * minus action_bar_height; with 200 and 56 px it stops at -144.
     */
    private int mMinHeaderTranslation;
    private int mHeaderHeight;
    private int mMinHeaderHeight;
    private int mActionBarHeight;
    Toolbar toolbar;
    ActionBar nav;
    RatingBar ratingBar;
    CustomSwipeRefreshLayout sl;
    /**
     * One item per rated recent game; getMemberRecord refills it and setting reverses it in place
     * before drawing.
     */
    List<MemberRecordItem> recentRatingList;

    /**
     * Clears old ratings first; getMemberRecord clears them again when its reply arrives. The
     * spinner is stopped when the schedule page finishes refreshing, not when the record request
     * returns.
     */
    public void refresh() {
        recentRatingList.clear();
        getMemberRecord();
        mScheduleFragment.setOnRefreshListener(new ScheduleFragment.OnRefreshListener() {
            @Override
            public void onRefresh() {
                sl.setRefreshing(false);
            }
        });
        mScheduleFragment.refresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // A recreated activity is sent back through SplashActivity and finished instead of being
        // rebuilt, because the views, fragments and member are set up only in the else branch.
        if (savedInstanceState != null) {
            Intent i = new Intent(this, SplashActivity.class);
            startActivity(i);
            finish();
        } else {
            sl = (CustomSwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
            sl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refresh();
                }
            });

            sl.setEnabled(true);
            // The member comes from the local database by the current member id; this must run
            // before getMemberRecord at the end of onCreate, which reads memberItem.
            db = AppController.getDatabase();
            memberItem = db.getMember(db.getCurrentMemberId());
            mMinHeaderHeight = getResources().getDimensionPixelSize(R.dimen.min_header_height);
            mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.main_header_height);
            mActionBarHeight = getResources().getDimensionPixelSize(R.dimen.action_bar_height);
            // Derived once here and used as the clamp in onScroll.
            mMinHeaderTranslation = -mMinHeaderHeight + mActionBarHeight;

            toolbar = (Toolbar) findViewById(R.id.toolbar);

            setSupportActionBar(toolbar);
            nav = getSupportActionBar();
            nav.setBackgroundDrawable(null);
            nav.setDisplayShowTitleEnabled(false);
            mHeader = findViewById(R.id.header);

            // The activity keeps both fragments to call refresh and adjustScroll on them directly;
            // PagerAdapter.getItem hands out these same instances.
            mScheduleFragment = new ScheduleFragment();
            mRecordFragment = new RecordFragment();
            mSlidingLayout = (SlidingTabLayout) findViewById(R.id.tabs);
            mViewPager = (ViewPager) findViewById(R.id.pager);

            // With a limit above the page count of two, both pages stay alive, so adjustScroll on
            // the hidden page reaches a built list.
            mViewPager.setOffscreenPageLimit(4);
            mPagerAdapter = new PagerAdapter(getSupportFragmentManager());
            // Set before the adapter is attached, because getItem passes the listener to a
            // fragment only if it is already set.
            mPagerAdapter.setTabHolderScrollingContent(this);
            mViewPager.setAdapter(mPagerAdapter);
            mSlidingLayout.setCustomTabView(R.layout.tab_main, R.id.txv_title);
            mSlidingLayout.setDistributeEvenly(true);
            mSlidingLayout.setViewPager(mViewPager);
            mSlidingLayout.setSelectedIndicatorColors(getResources().getColor(R.color.row_background));
            mSlidingLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                    // Acts only when a drag starts: the page being left records its state, and the
                    // other page's list is aligned to the visible header height, height plus
                    // translation; a 300 px header translated by -120 gives 180.
                    if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                        if (selected_position == SCHEDULE_POSITION) {
                            mScheduleFragment.setSelectedPosition();
                            mRecordFragment.adjustScroll((int) (mHeader.getHeight() + ViewHelper.getTranslationY(mHeader)));
                        } else if (selected_position == PLAYER_DETAIL_POSITION) {
                            mRecordFragment.setSelectedPosition();
                            mScheduleFragment.adjustScroll((int) (mHeader.getHeight() + ViewHelper.getTranslationY(mHeader)));
                        }
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Aligns the newly shown page to the header's current offset as well, so a tab
                    // tap without a drag also lines up.
                    selected_position = position;
                    SparseArrayCompat<ScrollTabHolder> scrollTabHolders = mPagerAdapter.getScrollTabHolders();
                    ScrollTabHolder currentHolder = scrollTabHolders.valueAt(position);
                    currentHolder.adjustScroll((int) (mHeader.getHeight() + ViewHelper.getTranslationY(mHeader)));
                }
            });

            txvNoData = (TextView) findViewById(R.id.txv_nodata);
            txvName = (TextView) findViewById(R.id.txv_name);
            txvRate = (TextView) findViewById(R.id.txv_rate);
            imvTeam = (ImageView) findViewById(R.id.imv_team);
            imvSetting = (ImageView) findViewById(R.id.imv_setting);
            txvToolbarName = (TextView) findViewById(R.id.txv_toolbar_name);
            ratingBar = (RatingBar) findViewById(R.id.ratingBar);
            // Holds the overall rating only; the per-game ratings live in recentRatingList.
            memberRecordItem = new MemberRecordItem();
            recentRatingList = new ArrayList<MemberRecordItem>();
            imvTeam.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    DatabaseHandler db = AppController.getDatabase();
                    // Reads the member again at click time so the team id is the current one.
                    memberItem = db.getMember(db.getCurrentMemberId());
                    String url = "http://sportsapp.example/team/stats/" + memberItem.getTeamId() + "?without_cover";
                    Intent i = new Intent(MainActivity.this, WebViewActivity.class);
                    i.putExtra("title", getResources().getString(R.string.team_record));
                    i.putExtra("url", url);

                    startActivity(i);
                    overridePendingTransition(R.anim.push_left_in, R.anim.zoom_out_exit);
                }
            });

            imvSetting.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent i = new Intent(MainActivity.this, SettingActivity.class);
                    // The result is read in onActivityResult, where a sign-out flag returns to the
                    // splash screen.
                    startActivityForResult(i, REQUEST_SETTING);
                    overridePendingTransition(R.anim.push_left_in, R.anim.zoom_out_exit);
                }
            });

            // The chart is a display-only sparkline: no description, legend, borders, touch, drag
            // or zoom.
            graph = (LineChart) findViewById(R.id.graph);
            graph.setDescription("");
            graph.setHighlightEnabled(true);
            graph.setNoDataTextDescription("");
            graph.setNoDataText("");

            graph.setDrawBorders(false);
            graph.setDrawGridBackground(false);

            graph.getLegend().setEnabled(false);   // Hide the legend

            // disable touch gestures
            graph.setTouchEnabled(false);

            // disable scaling and dragging
            graph.setDragEnabled(false);
            graph.setScaleEnabled(false);

            // disable pinch zoom
            graph.setPinchZoom(false);

            // hidden until enough ratings are loaded
            graph.setVisibility(View.GONE);
            // First load of the member record; its reply decides whether the chart becomes
            // visible.
            getMemberRecord();
        }
    }

    /**
     * Posts to the member record endpoint with the member id and a fixed trailing segment; Volley
     * delivers the reply on the main thread, so the handler updates views directly. The error
     * listener does nothing, so on failure the screen keeps what it last showed.
     */
    public void getMemberRecord() {
        String url = Constants.API.MEMBER_RECORD + memberItem.getMemberId() + "/2";
        StringRequest req = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Kept in a static field so getResponse can hand the raw reply to other code;
                    // it outlives this activity instance.
                    recordResponse = response;
                    JSONObject o = new JSONObject(response);
                    Log.d("getMemberRecord", o.toString(4));
                    JSONObject result = o.getJSONObject("result");
                    // JSON null reads back as the text "null" and yields 0; "7.5" yields 7.5.
                    String ra = result.getString("rating");
                    float rating = 0;
                    if (ra != null && !ra.equals("null")) {
                        rating = Float.parseFloat(ra);
                    }
                    memberRecordItem.setRating(rating);
                    JSONArray recent_rating = result.getJSONArray("recent_rating");
                    // Cleared here too, so a reply to an earlier request that arrives late
                    // replaces the ratings rather than adding to them.
                    recentRatingList.clear();
                    for (int i = 0; i < recent_rating.length(); i++) {
                        JSONObject jsonObject = recent_rating.getJSONObject(i);
                        // A game nobody has rated yet comes with the text "null" and adds no point.
                        String rate = jsonObject.getString("rate");
                        if (rate.equals("null")) {
                            continue;
                        }
                        float recent_rate = Float.parseFloat(rate);
                        MemberRecordItem m = new MemberRecordItem();
                        m.setRecentRate(recent_rate);
                        recentRatingList.add(m);
                    }
                    // The record page parses the same raw reply before the header is updated.
                    mRecordFragment.setting(response);
                    setting();
                } catch (JSONException | NumberFormatException e) {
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

    public static String recordResponse = null;

    public static String getResponse() {
        return recordResponse;
    }

    /**
     * Fewer than two points cannot make a line, so the chart is hidden and the no-data text shown.
     * Otherwise the list is reversed in place, so a reply holding rates 8, 6, 7 is plotted 7, 6, 8
     * from left to right.
     */
    public void setting() {
        if (recentRatingList.size() < 2) {
            graph.setVisibility(View.GONE);
            txvNoData.setVisibility(View.VISIBLE);
        } else {
            Collections.reverse(recentRatingList);
            graph.setVisibility(View.VISIBLE);
            txvNoData.setVisibility(View.GONE);
            settingGraph();
        }

        txvName.setText(memberItem.getMemberName());
        txvToolbarName.setText(memberItem.getMemberName());
        // Overall rating shown with two decimals; the bar gets half of it, so 7.5 fills 3.75
        // stars.
        txvRate.setText(String.format("%.2f", memberRecordItem.getRating()));
        ratingBar.setRating(memberRecordItem.getRating() / 2);
    }

    /**
     * Plots each rate at x = its list index, with placeholder labels, and tracks the smallest and
     * largest rate. Starting min at 10 and max at 0 lets the first values replace them; values
     * outside that range still update them.
     */
    public void settingGraph() {
        ArrayList<String> xVals = new ArrayList<String>();

        ArrayList<Entry> vals1 = new ArrayList<Entry>();
        float max_val = 0;
        float min_val = 10;
        for (int i = 0; i < recentRatingList.size(); i++) {
            MemberRecordItem m = recentRatingList.get(i);
            float recent_rate = m.getRecentRate();
            xVals.add("x" + i);
            vals1.add(new Entry(recent_rate, i));
            if (recent_rate > max_val)
                max_val = recent_rate;
            if (recent_rate < min_val)
                min_val = recent_rate;
        }

        LineDataSet set1 = new LineDataSet(vals1, "DataSet 1");
        set1.setCubicIntensity(cubic);
        set1.setDrawCircles(false);
        set1.setLineWidth(3f);
        set1.setColor(getResources().getColor(R.color.yellow));

        // Fewer than four points are drawn as straight segments, four or more as a cubic curve.
        if (recentRatingList.size() < 4)
            set1.setDrawCubic(false);
        else
            set1.setDrawCubic(true);

        // create a data object with the datasets
        LineData data = new LineData(xVals, set1);
        data.setDrawValues(false);

        YAxis l = graph.getAxisLeft();
        YAxis r = graph.getAxisRight();
        XAxis x = graph.getXAxis();

        // All axes are hidden, but the left axis range still sets the vertical scale.
        l.setEnabled(false);
        r.setEnabled(false);
        x.setEnabled(false);
        // Pads the range by half a point each way so the line never touches the edges; rates 6, 8,
        // 7 give an axis from 5.5 to 8.5.
        min_val -= 0.5f;
        max_val += 0.5f;
        l.setStartAtZero(false);
        l.setAxisMinValue(min_val);
        l.setAxisMaxValue(max_val);

        // Zero offsets let the line fill the whole view.
        graph.setViewPortOffsets(0, 0, 0, 0);
        // set data
        graph.setData(data);
        graph.invalidate();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
        // Only the page on screen moves the header; the hidden page also reports scrolls when
        // adjustScroll aligns it, and those are ignored.
        if (mViewPager.getCurrentItem() == pagePosition) {
            int scrollY = getScrollY(view);
            if (selected_position == SCHEDULE_POSITION) {
                schedule_y = scrollY;
            } else if (selected_position == PLAYER_DETAIL_POSITION) {
                player_detail_y = scrollY;
            }

            // The header name counts as scrolled away once the list has moved by the action bar
            // height, for example 56 px.
            int action_bar_y = getResources().getDimensionPixelSize(R.dimen.action_bar_height);

            // show the name in the toolbar once the header name has scrolled away
            if (scrollY >= action_bar_y) {
                findViewById(R.id.txv_name).setVisibility(View.GONE);
                findViewById(R.id.txv_toolbar_name).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.txv_name).setVisibility(View.VISIBLE);
                findViewById(R.id.txv_toolbar_name).setVisibility(View.GONE);
            }

            // The header follows the list up but stops at mMinHeaderTranslation: a scroll of 50
            // gives -50, a scroll of 400 gives the clamp.
            ViewHelper.setTranslationY(mHeader, Math.max(-scrollY, mMinHeaderTranslation));
            // The toolbar gets a solid background once the scroll reaches the action bar height
            // and stays transparent above that.
            if (-scrollY + mActionBarHeight <= 0) {
                toolbar.setBackgroundColor(getResources().getColor(R.color.background));
            } else {
                toolbar.setBackgroundColor(Color.TRANSPARENT);
            }
            // Pull-to-refresh is enabled only at the very top, so a downward swipe inside a
            // scrolled list scrolls the list.
            if (scrollY <= 0) {
                sl.setEnabled(true);
            } else {
                sl.setEnabled(false);
            }
        }
    }

    @Override
    public void adjustScroll(int scrollHeight) {
    }

    /**
     * Estimates the list's scroll offset from its first visible child, treating every row as that
     * child's height and item 0 as header-tall once it has left the screen. With first position 3,
     * child height 100, top -20 and header 300: 20 + 300 + 300 = 620.
     */
    public int getScrollY(AbsListView view) {
        View c = view.getChildAt(0);

        // An empty list counts as not scrolled.
        if (c == null) {
            return 0;
        }

        int firstVisiblePosition = view.getFirstVisiblePosition();
        int top = c.getTop();

        int headerHeight = 0;
        if (firstVisiblePosition >= 1) {
            headerHeight = mHeaderHeight;
        }

        return -top + firstVisiblePosition * c.getHeight() + headerHeight;
    }

    /**
     * Serves the two fixed pages and records which ScrollTabHolder sits at each position.
     */
    public class PagerAdapter extends FragmentPagerAdapter {
        int NUM_ITEMS = 2;
        private SparseArrayCompat<ScrollTabHolder> mScrollTabHolders = new SparseArrayCompat<ScrollTabHolder>();
        ScrollTabHolder mListener;

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setTabHolderScrollingContent(ScrollTabHolder listener) {
            mListener = listener;
        }

        public CharSequence getPageTitle(int position) {
            String title = "";
            if (position == SCHEDULE_POSITION) {
                title = getResources().getString(R.string.schedule);
            } else if (position == PLAYER_DETAIL_POSITION) {
                title = getResources().getString(R.string.records);
            }
            return title;
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case SCHEDULE_POSITION:
                    // Registers each page as a holder when the FragmentPagerAdapter first asks for
                    // it, and passes the activity on as its scroll listener.
                    mScrollTabHolders.put(position, mScheduleFragment);
                    if (mListener != null) {
                        mScheduleFragment.setScrollTabHolder(mListener);
                    }
                    return mScheduleFragment;
                case PLAYER_DETAIL_POSITION:
                    mScrollTabHolders.put(position, mRecordFragment);
                    if (mListener != null) {
                        mRecordFragment.setScrollTabHolder(mListener);
                    }
                    return mRecordFragment;
            }
            return null;
        }

        public SparseArrayCompat<ScrollTabHolder> getScrollTabHolders() {
            return mScrollTabHolders;
        }
    }

    /**
     * Delegates sign-out to the local database.
     */
    public void logout() {
        db.logout();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only results marked OK are handled. A rating result clears the list and chart, reloads
        // the record and forwards the result to the schedule page.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_SETTING) {
                boolean is_signout = intent.getBooleanExtra("is_signout", false);
                if (is_signout) {
                    Intent i = new Intent(this, SplashActivity.class);
                    startActivity(i);
                    finish();
                }
            } else if (requestCode == REQUEST_RATE) {
                recentRatingList.clear();
                graph.clear();
                getMemberRecord();
                mScheduleFragment.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Analytics sessions are opened in onStart and closed in onStop, so each visible period of
        // the activity is one session.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}
